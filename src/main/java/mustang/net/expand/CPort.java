package mustang.net.expand;

import java.io.StringReader;

import mustang.io.ByteBuffer;
import mustang.net.Connect;
import mustang.net.TransmitHandler;
import mustang.timer.TimerEvent;
import mustang.timer.TimerListener;
import mustang.xml.Element;
import mustang.xml.XmlReader;
import mustang.xml.ZXmlReader;
import mustang.xml.parser.XmlContext;
import mustang.xml.parser.XmlRun;

/**
 * c port. 可以远程提供xml代码段，交给xml上下文解析执行。
 * 
 */
public class CPort implements TransmitHandler, TimerListener {
	// port
	/**
	 * port
	 */
	public static final int PORT = 9;

	// context
	XmlContext context;

	// code; while none is set, no command is taken
	String code;

	// constructor
	/**
	 * constructor
	 */
	public CPort() {

	}

	// properties
	/**
	 * get code.
	 * 
	 * @return the code.
	 */
	public String getCode() {
		return code;
	}

	/**
	 * set code.
	 * 
	 * @param code
	 *            the code to set.
	 */
	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * get xml context.
	 * 
	 * @return xml context.
	 */
	public XmlContext getXmlContext() {
		return context;
	}

	/**
	 * set xml context.
	 * 
	 * @param context
	 *            xml context.
	 */
	public void setXmlContext(XmlContext context) {
		this.context = context;
	}

	// methods
	/**
	 * override
	 * 
	 * @see mustang.net.TransmitHandler#transmit(mustang.net.Connect,
	 *      mustang.io.ByteBuffer)
	 */
	public void transmit(Connect connect, ByteBuffer up) {
		String code = up.readUTF();
		if (code == null || !code.equals(this.code))
			return;
		code = up.readUTF();
		XmlReader xmlReader = new ZXmlReader();
		xmlReader.setInput(new StringReader(code));
		xmlReader.nextToken();
		Element element = new Element();
		element.read(xmlReader);
		context.parse(element);
	}

	/**
	 * 可以通过timer来定期执行。
	 * 
	 * @see mustang.timer.TimerListener#onTimer(mustang.timer.TimerEvent)
	 */
	public void onTimer(TimerEvent event) {
		Object obj = event.getParameter();
		if (!(obj instanceof XmlRun))
			return;
		((XmlRun) obj).run();
	}
}
