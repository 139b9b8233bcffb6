package mustang.set;

/** 选择器，返回值由遍历方解释 */
public interface Selector
{
	public int select(Object obj);
}
