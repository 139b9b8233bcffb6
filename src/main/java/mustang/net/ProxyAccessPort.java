/*
 * Serves access requests by forwarding them over a connection obtained from a ConnectProducer to a
 * configured port, via the shared DataAccessHandler. When no active connection is available, or
 * the forwarded call fails, the caller receives a DataAccessException with code 500 and one of two
 * configurable messages.
 */
package mustang.net;

import mustang.io.ByteBuffer;
import mustang.log.LogFactory;
import mustang.log.Logger;
import mustang.net.expand.DataAccessHandler;

public class ProxyAccessPort extends AccessPort {
    private static final Logger log = LogFactory
            .getLogger(ProxyAccessPort.class);
    ConnectProducer connectProducer;
    /**
     * Target port on the proxy connection; it stays 0 until setPort is called.
     */
    int port;
    /**
     * Default messages start with the class name so they can be traced to this class.
     */
    String connectError = ProxyAccessPort.class.getName()
            + " access, connect fail";
    String accessError = ProxyAccessPort.class.getName()
            + " accessProxy, access fail";

    public ConnectProducer getConnectProducer() {
        return connectProducer;
    }

    public void setConnectProducer(ConnectProducer cp) {
        connectProducer = cp;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getConnectError() {
        return connectError;
    }

    public void setConnectError(String ce) {
        connectError = ce;
    }

    public String getAccessError() {
        return accessError;
    }

    public void setAccessError(String accessError) {
        this.accessError = accessError;
    }

    @Override
    public ByteBuffer access(Connect sender, ByteBuffer data) {
        // The field is read once into a local, so a concurrent setConnectProducer cannot swap it
        // between the null check and its use.
        ConnectProducer cp = connectProducer;
        Connect c = cp != null ? cp.getConnect() : null;
        if (c != null && c.isActive()) {
            return accessProxy(c, sender, data);
        }

        if (log.isWarnEnabled()) {
            log.warn("access error, url="
                    + (c != null ? c.getURL() : null) + ", " + sender, null);
        }
        // A null producer, a null connection and an inactive connection all end here with the same
        // 500 error.
        throw new DataAccessException(500, connectError);
    }

    public ByteBuffer accessProxy(Connect proxy, Connect sender, ByteBuffer data) {
        try {
            return DataAccessHandler.getInstance().access(proxy, port, data);
        } catch (DataAccessException e) {
            if (log.isWarnEnabled()) {
                log.warn("accessProxy error, proxy=" + proxy + ", port=" + port
                        + ", " + sender, e);
            }
            // Rethrown unchanged to keep the code and message from the remote side.
            throw e;
        } catch (Exception e) {
            if (log.isWarnEnabled()) {
                log.warn("accessProxy error, proxy=" + proxy + ", port=" + port
                        + ", " + sender, e);
            }
            // Other failures lose their original cause in the thrown exception; the cause appears
            // only in the warning log.
            throw new DataAccessException(500, accessError);
        }
    }
}
