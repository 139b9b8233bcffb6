package mustang.event;

/** 动作事件 */
public class ActionEvent
{
	/** 事件源 */
	public Object source;
	/** 动作名 */
	public Object action;
	/** 类型 */
	public int type;
	/** 参数 */
	public Object parameter;

	public ActionEvent(Object source, Object action, int type, Object parameter)
	{
		this.source = source;
		this.action = action;
		this.type = type;
		this.parameter = parameter;
	}

	public String toString()
	{
		// The source is left out of the text; action and parameter print through their own
		// toString.
		return super.toString()+"[action="+action+", type="+type+", parameter="+parameter+"]";
	}
}
