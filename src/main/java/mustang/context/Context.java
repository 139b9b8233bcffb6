package mustang.context;

/** 上下文，按名称存取对象 */
public interface Context
{
	/**
	 * This is a lookup by name; the result for a name never set depends on the implementation.
	 */
	public Object get(String name);
	public void set(String name, Object value);
}
