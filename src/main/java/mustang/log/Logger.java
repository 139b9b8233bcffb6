package mustang.log;

/** 日志记录器 */
public interface Logger
{
	/**
	 * Check these before building costly messages. The levels run from trace, the most detailed,
	 * to error.
	 */
	public boolean isTraceEnabled();
	public boolean isDebugEnabled();
	public boolean isInfoEnabled();
	public boolean isWarnEnabled();
	public boolean isErrorEnabled();

	/**
	 * Each level takes a message and, optionally, a throwable whose stack trace is logged too.
	 */
	public void trace(Object message);
	public void trace(Object message, Throwable t);
	public void debug(Object message);
	public void debug(Object message, Throwable t);
	public void info(Object message);
	public void info(Object message, Throwable t);
	public void warn(Object message);
	public void warn(Object message, Throwable t);
	public void error(Object message);
	public void error(Object message, Throwable t);
}
