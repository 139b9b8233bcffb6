package mustang.event;

/** 变化监听器的空实现 */
public class ChangeAdapter implements ChangeListener
{
	/**
	 * Every method does nothing; a subclass overrides only the variants it needs.
	 */
	public void change(Object source, int type) {}
	public void change(Object source, int type, Object parameter) {}
	public void change(Object source, int type, Object parameter1, Object parameter2) {}
	public void change(Object source, int type, Object parameter1, Object parameter2, Object parameter3) {}
}
