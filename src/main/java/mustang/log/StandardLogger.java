package mustang.log;

/**
 * 标准日志记录器，写到 System.err，各级别由静态开关控制。
 */
public class StandardLogger implements Logger
{
	/**
	 * These switches are static and shared by every StandardLogger, so turning one off silences
	 * that level for all names.
	 */
	public static boolean trace = true;
	public static boolean debug = true;
	public static boolean info = true;
	public static boolean warn = true;
	public static boolean error = true;

	String name;

	public StandardLogger(String name) {this.name = name;}

	public boolean isTraceEnabled() {return trace;}
	public boolean isDebugEnabled() {return debug;}
	public boolean isInfoEnabled() {return info;}
	public boolean isWarnEnabled() {return warn;}
	public boolean isErrorEnabled() {return error;}

	void log(boolean on, String level, Object message, Throwable t)
	{
		if(!on) return;
		// Holding the System.err lock keeps one call's line and stack trace together, without
		// other threads' output in between.
		synchronized(System.err)
		{
			// java.sql.Timestamp prints local time with fractional seconds.
			System.err.println(new java.sql.Timestamp(System.currentTimeMillis())+" "+level+" "+name+" - "+message);
			if(t != null) t.printStackTrace();
		}
	}

	public void trace(Object message) {log(trace, "TRACE", message, null);}
	public void trace(Object message, Throwable t) {log(trace, "TRACE", message, t);}
	public void debug(Object message) {log(debug, "DEBUG", message, null);}
	public void debug(Object message, Throwable t) {log(debug, "DEBUG", message, t);}
	public void info(Object message) {log(info, "INFO", message, null);}
	public void info(Object message, Throwable t) {log(info, "INFO", message, t);}
	public void warn(Object message) {log(warn, "WARN", message, null);}
	public void warn(Object message, Throwable t) {log(warn, "WARN", message, t);}
	public void error(Object message) {log(error, "ERROR", message, null);}
	public void error(Object message, Throwable t) {log(error, "ERROR", message, t);}
}
