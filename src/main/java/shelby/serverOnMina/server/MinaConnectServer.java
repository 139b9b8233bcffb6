/*
 * Configures and binds a MINA NIO TCP acceptor. Callers set the handler and the filter entries
 * first, then call start. start checks the port and filters, adds the filters to the chain in
 * array order, installs the handler and binds; close unbinds.
 */
package shelby.serverOnMina.server;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.IoAcceptor;
import org.apache.mina.core.service.IoHandler;
import org.apache.mina.transport.socket.DefaultSocketSessionConfig;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

import shelby.serverOnMina.FilterEntry;

public class MinaConnectServer {

	IoAcceptor acceptor;

	private int port;

	private FilterEntry[] filter;

	IoHandler handler;

	public void setHandler(IoHandler handler) {
		this.handler = handler;
	}

	/**
	 * Holds the port from the last start call that passed the argument checks; it is 0 before
	 * then.
	 */
	public int getPort() {
		return this.port;
	}

	public FilterEntry[] getFilters() {
		return filter;
	}

	public void setFilters(FilterEntry[] filters) {
		this.filter = filters;
	}

	public void start(String host, int port) {
		if (port <= 0) {
			throw new IllegalArgumentException("port error");
		}
		if (filter == null || filter.length <= 0) {
			throw new IllegalArgumentException("filter null");
		}
		this.port = port;
		acceptor = new NioSocketAcceptor();
		// This is a global MINA setting: buffers allocated after this are heap buffers, which the
		// buffer.array() calls in ByteBufferContext rely on.
		IoBuffer.setUseDirectBuffer(false);
		DefaultSocketSessionConfig cfg = (DefaultSocketSessionConfig) acceptor.getSessionConfig();
		cfg.setTcpNoDelay(true);
		cfg.setReuseAddress(true);
		((NioSocketAcceptor) acceptor).setReuseAddress(true);
		for (int i = 0; i < filter.length; i++) {
			acceptor.getFilterChain().addLast(filter[i].name, filter[i].filter);
		}
		acceptor.setHandler(handler);
		SocketAddress address;

		// A null host binds to localhost only, not to all interfaces.
		if (host == null || host == "") {
			host = "localhost";
		}
		address = new InetSocketAddress(host, port);

		// A bind failure prints the stack trace and ends the whole process with exit status 0.
		try {
			acceptor.bind(address);
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(0);
		}
	}

	/**
	 * Requires start to have created the acceptor.
	 */
	public void close() {
		acceptor.unbind();
	}

}
