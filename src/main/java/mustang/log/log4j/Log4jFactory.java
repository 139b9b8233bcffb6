package mustang.log.log4j;

import org.apache.log4j.Level;

import mustang.log.LogFactory;
import mustang.log.Logger;

/** 基于 log4j 1.2 的日志工厂 */
public class Log4jFactory extends LogFactory
{
	/**
	 * Call once at startup so that later getLogger calls go to log4j.
	 */
	public static void configure() {setFactory(new Log4jFactory());}

	/**
	 * Wraps the log4j logger for this name; log4j returns the same underlying logger for the same
	 * name.
	 */
	public Logger getInstance(String name) {return new Log4jLogger(org.apache.log4j.Logger.getLogger(name));}

	static final class Log4jLogger implements Logger
	{
		final org.apache.log4j.Logger log;

		Log4jLogger(org.apache.log4j.Logger log) {this.log = log;}

		public boolean isTraceEnabled() {return log.isTraceEnabled();}
		public boolean isDebugEnabled() {return log.isDebugEnabled();}
		public boolean isInfoEnabled() {return log.isInfoEnabled();}
		/**
		 * log4j 1.2 has no isWarnEnabled or isErrorEnabled, so these ask isEnabledFor with the
		 * level.
		 */
		public boolean isWarnEnabled() {return log.isEnabledFor(Level.WARN);}
		public boolean isErrorEnabled() {return log.isEnabledFor(Level.ERROR);}

		public void trace(Object message) {log.trace(message);}
		public void trace(Object message, Throwable t) {log.trace(message, t);}
		public void debug(Object message) {log.debug(message);}
		public void debug(Object message, Throwable t) {log.debug(message, t);}
		public void info(Object message) {log.info(message);}
		public void info(Object message, Throwable t) {log.info(message, t);}
		public void warn(Object message) {log.warn(message);}
		public void warn(Object message, Throwable t) {log.warn(message, t);}
		public void error(Object message) {log.error(message);}
		public void error(Object message, Throwable t) {log.error(message, t);}
	}
}
