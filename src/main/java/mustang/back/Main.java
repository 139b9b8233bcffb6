/*
 * Abstract server bootstrap. run picks log4j when the logProperties property is set, otherwise the
 * standard logger with trace and debug off, and then calls start. start reads time zone and locale
 * properties and builds one XmlContext, shared as "context" and in BackKit.context. It then
 * registers the fixed ports on a PortService, parses every file in loadXmls and registers
 * monitorXmls with FileMonitor. After that it calls initServer and initClientServer and finally
 * starts the monitor timer. Later, change reloads a modified or created file: the log properties
 * file reconfigures log4j, and any other file is parsed into the context again.
 */
package mustang.back;

import java.util.Locale;
import java.util.TimeZone;

import mustang.event.ChangeAdapter;
import mustang.log.LogFactory;
import mustang.log.Logger;
import mustang.log.StandardLogFactory;
import mustang.log.StandardLogger;
import mustang.log.log4j.Log4jFactory;
import mustang.net.PortService;
import mustang.net.expand.AttributePort;
import mustang.net.expand.CPort;
import mustang.net.expand.DataAccessHandler;
import mustang.net.expand.EchoPort;
import mustang.net.expand.FilePort;
import mustang.net.expand.PingPort;
import mustang.net.expand.TimePort;
import mustang.text.TextKit;
import mustang.util.FileMonitor;
import mustang.xml.parser.ClassNameXmlContext;
import mustang.xml.parser.ContextTranslator;
import mustang.xml.parser.XmlContext;

import org.apache.log4j.PropertyConfigurator;

/**
 * 后台配置
 */
public abstract class Main extends ChangeAdapter implements Runnable {
	/**
	 * Fetched before logging is configured; run fetches it again afterwards so later messages use
	 * the chosen factory.
	 */
	private Logger log = LogFactory.getLogger(Main.class);
	/**
	 * 子类重载执行其他操作
	 */
	public abstract void initClientServer(XmlContext context);
	/**
	 * 子类重载执行其他操作
	 */
	public abstract void initServer(XmlContext context);
	@Override
	public void run() {
		String s = System.getProperty("logProperties");
		if (s != null) {
			PropertyConfigurator.configure(s);
			Log4jFactory.configure();
		} else {
			StandardLogFactory.configure();
			StandardLogger.trace = false;
			StandardLogger.debug = false;
		}
		log = LogFactory.getLogger(Main.class);
		try {
			start();
		} catch(Throwable e) {
			if (log.isWarnEnabled()) {
				log.warn("run error, ", e);
			}
			// Any startup failure ends the process with exit code 1.
			System.exit(1);
		}
	}
	/**
	 * 初始化,开启端口服务
	 */
	public void start() {
		/***时区***/
		String s = System.getProperty("timeZoneID");
		if (s != null) {
			TimeZone.setDefault(TimeZone.getTimeZone(s));
		}
		/***国际化***/
		Locale locale = null;
		String lang = System.getProperty("Locale.language");
		String coun = System.getProperty("Locale.country");
		String va = System.getProperty("Locale.variant");
		// Language alone is enough; a country without a language is ignored, and a variant is used
		// only with a country, e.g. "zh" with "CN" gives zh_CN.
		if (lang != null) {
			if (coun != null) {
				if (va != null) {
					locale = new Locale(lang, coun, va);
				} else {
					locale = new Locale(lang, coun);
				}
			} else {
				locale = new Locale(lang);
			}
		}
		if (locale != null) {
			Locale.setDefault(locale);
		}
		/***后台上下文***/
		XmlContext context = new ClassNameXmlContext(null);
		// Uses the subclass's class loader so class names in the parsed XML resolve against the
		// concrete server's classes.
		context.setClassLoader(getClass().getClassLoader());
		context.set("context", context);
		BackKit.context = context;
		ContextTranslator translator = new ContextTranslator(null, context);
		translator.configure();
		PortService service = new PortService();
		/***端口服务***/
		service.setPort(PortService.ECHO_PORT, new EchoPort());
		service.setPort(PortService.PING_PORT, new PingPort());
		DataAccessHandler dao = DataAccessHandler.getInstance();
		service.setPort(
			dao.getAccessReturnPort(),
			dao
		);
		service.setPort(PortService.TIME_PORT, new TimePort());
		service.setPort(PortService.ATTRIBUTE_PORT, new AttributePort());
		service.setPort(PortService.FILE_PORT, new FilePort());
		// A second FilePort instance, marked authorized, is served on the authorized file port
		// next to the plain one.
		FilePort fp = new FilePort();
		fp.setAuthorized(true);
		service.setPort(PortService.AUTHORIZED_FILE_PORT, fp);
		CPort port = new CPort();
		s = System.getProperty("cCode");
		if (s != null) {
			port.setCode(s);
		}
		service.setPort(CPort.PORT, port);
		port.setXmlContext(context);
		context.set("service", service);
		/***xml加载与监视***/
		s = System.getProperty("loadXmls");
		// The loadXmls property is required; the exception ends in run's catch and exits the
		// process.
		if (s == null)
			throw new IllegalArgumentException(
				getClass().getName() +
				" start, null loadXML property"
			);
		// Paths are colon-separated and parsed in order, e.g. "a.xml:b.xml" parses a.xml, then
		// b.xml.
		String[] files =
		TextKit.split(s, ':');
		int i;
		for (i = 0; i < files.length; i++) {
			if (log.isInfoEnabled()) {
				log.info("start, parse file=" + files[i]);
			}
			context.parse(files[i]);
		}
		s = System.getProperty("monitorXmls");
		if (s != null) {
			files = TextKit.split(s, ':');
			for (i = 0; i < files.length; i++) {
				// This object is the listener, so changes to these files arrive in change.
				FileMonitor.add(files[i], this);
			}
		}
		/***子类重载***/
		initServer(context);
		/***客户端***/
		initClientServer(context);
		// Started last, so file-change reloads only begin once both init hooks have run.
		FileMonitor.getInstance().timerStart();
   }
	@Override
	public void change(Object source, int type, Object parameter) {
		if (source == FileMonitor.getInstance()) {
			// 文件监视器的变更事件
			if (type == FileMonitor.MODIFIED ||
					type == FileMonitor.CREATED) {
				String s = System.getProperty("logProperties");
				// The path must equal the logProperties value exactly as a string to count as the
				// log file.
				if (s != null && s.equals(parameter)) {
					PropertyConfigurator.configure(s);
				} else {
					load((String) parameter);
				}
			}
		}
	}
	/**
	 * 加载或重新加载配置文件
	 */
	public void load(String path) {
		if (log.isInfoEnabled()) {
			log.info("load, file=" + path);
		}
		// A failed parse is only logged and does not propagate back to the file monitor.
		try{
			((XmlContext) BackKit.context).parse(path);
		} catch(Exception e) {
			if (log.isWarnEnabled()) {
				log.warn("load error, file=" + path, e);
			}
		}
	}
}
