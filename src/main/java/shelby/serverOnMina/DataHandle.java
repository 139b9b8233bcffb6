/*
 * Connects MINA session events to one MinaTcpConnect per session. sessionCreated builds a
 * connection from the handler, executor and listener list held here, opens it with the peer's host
 * and port, and stores it as a session attribute. It also stores a fresh ByteBufferContext and a
 * serial number of 0, which ByteBufferDecoder reads later. Each decoded ByteBuffer that reaches
 * messageReceived is pushed into that session's connection. sessionClosed removes the connection
 * and closes it.
 */
package shelby.serverOnMina;

import java.net.InetSocketAddress;
import java.util.concurrent.Executor;

import mustang.event.ChangeListener;
import mustang.event.ChangeListenerList;
import mustang.io.ByteBuffer;
import mustang.net.TransmitHandler;
import mustang.net.URL;
import mustang.thread.RunExecutor;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import shelby.net.MinaTcpConnect;
import shelby.serverOnMina.server.ByteBufferContext;
import shelby.serverOnMina.server.ByteBufferDecoder;

public class DataHandle extends IoHandlerAdapter {

	public static final String CONNECT = "connect", PROTOCOL = "tcp";

	private static final Logger log = LoggerFactory.getLogger(DataHandle.class);

	/**
	 * Each connection gets this value when its session is created, so set it before sessions
	 * arrive; a later change affects only new sessions.
	 */
	TransmitHandler handler;

	Executor executor = new RunExecutor();
	
	/**
	 * The same list object is handed to every connection, so adding or removing a listener here
	 * affects all sessions, including existing ones.
	 */
	ChangeListenerList listeners = new ChangeListenerList();

	public void setExecutor(Executor executor) {
		this.executor = executor;
	}

	public void setTransmitHandler(TransmitHandler handler) {
		this.handler = handler;
	}

	public void addListener(ChangeListener listener){
		if(listener != null){
			listeners.addListener(listener);
		}
	}
	
	public void removeListener(ChangeListener listener){
		listeners.removeListener(listener);
	}

	/**
	 * Only logs, and only at debug level; the session stays open.
	 */
	public void exceptionCaught(IoSession session, Throwable th)throws Exception {
		if (log.isDebugEnabled()) {
			log.debug("connect error:", th);
		}
	}

	public void messageReceived(IoSession session, Object data)throws Exception {
		// The cast relies on sessionCreated having stored the connection, and on the decoder
		// emitting mustang ByteBuffers.
		MinaTcpConnect c = (MinaTcpConnect) session.getAttribute(CONNECT);
		c.pushData((ByteBuffer) data);
	}

	@Override
	public void sessionClosed(IoSession session)throws Exception {
		// Assumes sessionCreated stored the connection; removing the per-session attributes
		// releases any partly decoded frame.
		MinaTcpConnect c = (MinaTcpConnect) session.removeAttribute(CONNECT);
		c.makeClose();
		session.removeAttribute(ByteBufferDecoder.SERIAL_NUM);
		session.removeAttribute(ByteBufferContext.BUFFER_CONTEXT_KEY);
		session.close(true);
	}
	

	public void sessionCreated(IoSession session) throws Exception {
		MinaTcpConnect c = new MinaTcpConnect();
		c.setChangeListener(listeners);
		c.setExecutor(executor);
		c.setIoSession(session);
		c.setTransmitHandler(handler);
		InetSocketAddress address = (InetSocketAddress) session.getRemoteAddress();
		c.open(new URL(PROTOCOL, address.getHostString(), address.getPort(), null));
		// These attributes must be in place before data arrives, because the decoder looks up the
		// context on every read.
		session.setAttribute(CONNECT, c);
		session.setAttribute(ByteBufferContext.BUFFER_CONTEXT_KEY, new ByteBufferContext());
		session.setAttribute(ByteBufferDecoder.SERIAL_NUM, 0);
	}

	@Override
	public void sessionIdle(IoSession session, IdleStatus status)throws Exception {
	}

	@Override
	public void sessionOpened(IoSession session) throws Exception {
	}

}
