package mustang.net.expand;

import mustang.net.Connect;
import mustang.net.ConnectService;
import mustang.net.TransmitHandler;
import mustang.net.URL;

/**
 * 连接工厂. A subclass's configure() sets the shared factory; getConnect goes through it.
 */
public abstract class ConnectFactory implements ConnectService {
	/**
	 * Set by a subclass's configure. getConnect uses it and has no default.
	 */
	protected static ConnectFactory factory;
	TransmitHandler handler;
	public static ConnectFactory getFactory() {
		return factory;
	}
	public static Connect getConnect(URL url) {
		return factory.getInstance(url);
	}
	/** an active connection to the address, opened when none is held */
	public abstract Connect getInstance(URL url);
	public TransmitHandler getTransmitHandler() {
		return handler;
	}
	public void setTransmitHandler(TransmitHandler h) {
		handler = h;
	}
	/**
	 * Does nothing here; subclasses that hold connections override it.
	 */
	public void close() {
	}
}
