package mustang.log;

/** 标准日志工厂，写到 System.err */
public class StandardLogFactory extends LogFactory
{
	public static void configure() {setFactory(new StandardLogFactory());}

	/**
	 * Returns a new logger on every call; all of them share the static level switches.
	 */
	public Logger getInstance(String name) {return new StandardLogger(name);}
}
