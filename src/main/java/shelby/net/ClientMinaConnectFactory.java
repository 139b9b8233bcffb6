/*
 * Client-side connect factory built on Apache MINA. init builds a NIO connector that decodes with
 * ByteBufferWithClientCodecFactory and passes session events to a DataHandle. getInstance reuses a
 * live cached connection to the same endpoint or opens and caches a new one. loop calls run every
 * runTime milliseconds on its own thread; run pings active connections every pingTime and drops
 * dead or expired ones every collateTime. connectArray is shared between getInstance callers and
 * the loop thread, and init must precede openInstance.
 */
package shelby.net;

import java.net.InetSocketAddress;

import mustang.io.ByteKit;
import mustang.log.LogFactory;
import mustang.log.Logger;
import mustang.net.Connect;
import mustang.net.ConnectArray;
import mustang.net.PortService;
import mustang.net.TransmitHandler;
import mustang.net.URL;
import mustang.net.expand.ConnectFactory;
import mustang.set.ArrayThreadLocal;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

import shelby.serverOnMina.DataHandle;
import shelby.serverOnMina.server.ByteBufferWithClientCodecFactory;

public class ClientMinaConnectFactory extends ConnectFactory {
	
    /**
     * Sleep between loop iterations, in milliseconds.
     */
    public static final int RUN_TIME = 10;
    public static final int PING_TIME = 20000;
    /**
     * Collate interval in milliseconds, also used by init as the connect timeout.
     */
    public static final int COLLATE_TIME = 30000;
    private static final Logger log = LogFactory.getLogger(ClientMinaConnectFactory.class);
    IoConnector connector;
    TransmitHandler handler;
    ConnectArray connectArray = new ConnectArray();
    int runTime = RUN_TIME;
    int pingTime = PING_TIME;
    int collateTime = COLLATE_TIME;
    /**
     * Both timestamps start at zero, so the first run pings and collates at once.
     */
    long lastPingTime;
    long lastCollateTime;

    public static void configure() {
        factory = new ClientMinaConnectFactory();
    }

    /**
     * Always null; transmission is handled by the session handler.
     */
    public TransmitHandler getTransmitHandler() {
        return null;
    }

    /**
     * Ignored; transmission is handled by the session handler.
     */
    public void setTransmitHandler(TransmitHandler handler) {
    }

    public void init(DataHandle dataHandle) {
        connector = new NioSocketConnector();
        // This reads the constant, not the collateTime field, so changing the field leaves the
        // timeout unchanged.
        connector.setConnectTimeoutMillis(COLLATE_TIME);
        connector.setHandler(dataHandle);
        connector.getFilterChain().addLast( "codec", new ProtocolCodecFilter(new ByteBufferWithClientCodecFactory()));
    }

    public void run() {
        long time = System.currentTimeMillis();
        // A non-positive interval disables the task. For example, with pingTime 20000 and the last
        // ping at 1000, the next ping fires on the first run after 21000.
        if (pingTime > 0 && time - lastPingTime > pingTime) {
            ping(time);
            lastPingTime = time;
        }
        if (collateTime > 0 && time - lastCollateTime > collateTime) {
            collate(time);
            lastCollateTime = time;
        }
    }

    public void loop() {
        if (log.isInfoEnabled()) {
            log.info("loop, " + this);
        }
        while (true) {
            this.run();
            try {
                // Interruption is swallowed, so this loop never exits.
                Thread.sleep(runTime);
            } catch (InterruptedException e) {
            }
        }
    }

    public int size() {
        return connectArray.size();
    }

    public Connect[] getConnects() {
        return connectArray.getArray();
    }

    public Connect checkInstance(URL url) {
        Connect c;
        Connect[] array = connectArray.getArray();
        // Dead connections met during the scan are removed as a side effect. A match needs equal
        // protocol, host and port, and for http also an equal file path, so two http URLs on one
        // host and port with different paths get separate connections.
        for (int i = array.length - 1; i >= 0; i--) {
        	c = array[i];
            if (!c.isActive()) {
                connectArray.remove(c);
                if (log.isDebugEnabled()) {
                    log.debug("checkInstance, connect close, " + c);
                }
            } else {
                URL u = c.getURL();
                if (u.getProtocol().equals(url.getProtocol()) && u.getHost().equals(url.getHost())
                        && u.getPort() == url.getPort()) {
                    if ("http".equals(u.getProtocol())) {
                        if (u.getFilePath().equals(url.getFilePath())) {
                            return c;
                        }
                    } else {
                        return c;
                    }
                }
            }
        }
        return null;
    }
    
    public Connect getInstance(URL url) {
        Connect c = checkInstance(url);
        if (c == null) {
            c = openInstance(url);
            connectArray.add(c);
        }
        return c;
    }

    public Connect openInstance(URL url) {
        // Blocks until the connect attempt finishes or times out. It then expects the session to
        // carry a Connect under the attribute "connect".
        ConnectFuture future = connector.connect(new InetSocketAddress(url.getHost(), url.getPort()));
        future.awaitUninterruptibly();
        return (Connect) future.getSession().getAttribute("connect");
    }

    public void ping(long time) {
        // The code is the low 32 bits of the current milliseconds. It is stored on each connection
        // with the time so that its echo can be matched.
        int code = (int) time;
        // One 8-byte packet is built and sent unchanged to every active connection.
        byte bb[] = ArrayThreadLocal.getByteArray(8);
        writePing(bb, code);
        Connect c;
        Connect[] array = connectArray.getArray();
        for (int i = array.length - 1; i >= 0; i--) {
        	c = array[i];
            if (c.isActive()) {
                c.setPingCodeTime(code, time);
                c.send(bb);
            }
        }
    }

    public void writePing(byte bb[], int code) {
        // Bytes 0 to 1 hold ECHO_PORT, bytes 2 to 3 PING_PORT, and bytes 4 to 7 the code.
        ByteKit.writeShort((short) PortService.ECHO_PORT, bb, 0);
        ByteKit.writeShort((short) PortService.PING_PORT, bb, 2);
        ByteKit.writeInt(code, bb, 4);
    }

    public void collate(long time) {
    	Connect c;
        Connect[] array = connectArray.getArray();
        for (int i = array.length - 1; i >= 0; i--) {
        	c = array[i];
            if (c.isActive()) {
                // A live connection is kept while time is below activeTime plus timeout. For
                // example, activeTime 1000 and timeout 30000 keep it until time reaches 31000.
                if (time < c.getTimeout() + c.getActiveTime()) {
                    continue;
                }
                c.close();
            }
            // Both inactive connections and those just closed for expiry reach this point and are
            // removed.
            if (log.isDebugEnabled()) {
                log.debug("collate, connect timeout, " + c);
            }
            connectArray.remove(c);
        }
    }

    public void close() {
        Connect[] array = connectArray.getArray();
        // The array is cleared before closing, so other threads stop finding these connections in
        // it.
        connectArray.clear();
        for (int i = array.length - 1; i >= 0; i--) {
            array[i].close();
        }
        if (log.isInfoEnabled()) {
            log.info("close, size=" + array.length + " " + this);
        }
    }
}
