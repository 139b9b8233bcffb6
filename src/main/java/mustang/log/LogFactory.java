package mustang.log;

/**
 * 日志工厂，由 configure 设置所用的工厂，未设置时用标准日志。
 */
public abstract class LogFactory
{
	/**
	 * The standard factory is used until setFactory replaces it; loggers obtained earlier keep the
	 * old factory.
	 */
	private static LogFactory factory = new StandardLogFactory();

	public static LogFactory getFactory() {return factory;}

	public static void setFactory(LogFactory f) {factory = f;}

	public static Logger getLogger(Class c) {return factory.getInstance(c.getName());}

	public static Logger getLogger(String name) {return factory.getInstance(name);}

	/** 得到指定名称的记录器 */
	public abstract Logger getInstance(String name);
}
