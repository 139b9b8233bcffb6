/*
 * Routes each incoming packet to a handler chosen by its leading two-byte port number. Per-port
 * handlers sit in a table indexed directly by port, and any packet whose port has no handler goes
 * to a single default handler. Both setters store the new handler and then fire a change event to
 * registered listeners, carrying the new and the old value. Handler exceptions during dispatch are
 * logged and not passed back to the caller, and close does nothing.
 */
package mustang.net;

import mustang.event.ChangeListenerList;
import mustang.io.ByteBuffer;
import mustang.log.LogFactory;
import mustang.log.Logger;

public class PortService extends ChangeListenerList implements ConnectService,
        TransmitHandler {
    public final static int HANDLER_CHANGED = 0;
    public final static int PORT_CHANGED = 1;

    /**
     * Named port numbers for registering handlers with setPort; the dispatch code itself reads
     * none of them.
     */
    public final static int ECHO_PORT = 1;
    public final static int PING_PORT = 2;
    public final static int SN_PORT = 3;
    public final static int ACCESS_RETURN_PORT = 4;
    public final static int ATTRIBUTE_PORT = 11;
    public final static int TIME_PORT = 6;
    public final static int FILE_PORT = 21;
    public final static int AUTHORIZED_FILE_PORT = 22;

    public final static int DC_LOGIN_PORT = 111;
    public final static int DC_LOAD_PORT = 112;
    public final static int DC_SAVE_PORT = 113;
    public final static int DC_GET_PORT = 121;
    public final static int DC_UPDATE_PORT = 131;

    public final static int CC_CERTIFY_PORT = 101;
    public final static int CC_LOAD_PORT = 102;
    public final static int CC_ACTIVE_PORT = 103;
    public final static int CC_EXIT_PORT = 104;

    public final static int LOGIN_PORT = 211;
    public final static int LOAD_PORT = 212;
    public final static int EXIT_PORT = 213;
    public final static int CLL_PORT = 214;
    public final static int CERTIFY_CODE_PORT = 201;
    public final static int CERTIFY_PROXY_PORT = 202;

    public final static int ADVISE_OFFLINE_PORT = 701;
    public final static int SERVER_LIST_PORT = 801;
    public final static int CONNECT_REGISTER_PORT = 601;
    // proxy
    public final static int PROXY_ECHO_PORT = 301;
    public final static int PROXY_PING_PORT = 302;
    public final static int PROXY_TIME_PORT = 306;
    public final static int PROXY_LOGIN_PORT = 402;
    public final static int PROXY_EXIT_PORT = 404;
    public final static int PROXY_STATE_PORT = 310;

    private static final Logger log = LogFactory.getLogger(PortService.class);
    /**
     * Fallback handler for packets whose port slot is empty; null means such packets are dropped.
     */
    TransmitHandler transmitHandler;
    // one slot for every unsigned short port value
    TransmitHandler[] handlers = new TransmitHandler[65536];

    public PortService() {
    }

    @Override
    public TransmitHandler getTransmitHandler() {
        return transmitHandler;
    }

    @Override
    public void setTransmitHandler(TransmitHandler handler) {
        TransmitHandler old = transmitHandler;
        transmitHandler = handler;
        if (log.isInfoEnabled()) {
            log.info("setTransmitHandler, " + handler);
        }
        // Listeners get the new handler first, then the previous one, which may be null.
        change(this, HANDLER_CHANGED, handler, old);
    }

    /**
     * Throws ArrayIndexOutOfBoundsException for a port outside 0 to 65535.
     */
    public TransmitHandler getPort(int port) {
        return handlers[port];
    }

    public void setPort(int port, TransmitHandler handler) {
        TransmitHandler old = handlers[port];
        handlers[port] = handler;
        if (log.isInfoEnabled()) {
            log.info("setPort, port=" + port + " " + handler);
        }
        // The port travels as a boxed Integer between the new and old handler, so listeners can
        // tell which slot changed.
        change(this, PORT_CHANGED, handler, new Integer(port), old);
    }

    @Override
    public void transmit(Connect c, ByteBuffer data) {
        // Reads the port as an unsigned value, so it always lands in 0 to 65535 and indexes
        // handlers without overflow; the buffer offset moves past the two port bytes.
        int port = data.readUnsignedShort();
        TransmitHandler handler = getPort(port);
        if (log.isDebugEnabled()) {
            log.debug("transmit, port=" + port + " " + handler);
        }
        if (handler != null) {
            // Any Throwable, Errors included, is only logged, so one failing handler cannot break
            // the caller's dispatch.
            try {
                handler.transmit(c, data);
            } catch (Throwable t) {
                if (log.isWarnEnabled()) {
                    log.warn("transmit error, port=" + port + ", " + c + ", "
                            + handler, t);
                }
            }
        } else {
            // no port handler: rewind the port and hand the whole packet to the default handler
            data.setOffset(data.offset() - 2);
            // Example: the port starts at offset 10, the read moves to 12, the rewind returns to
            // 10, and the default handler sees the port as well as the payload.
            handler = getTransmitHandler();
            if (handler != null) {
                try {
                    handler.transmit(c, data);
                } catch (Throwable t) {
                    if (log.isWarnEnabled()) {
                        log.warn("default transmit error, port=" + port + ", "
                                + c + ", " + handler, t);
                    }
                }
            } else {
                // With neither a port handler nor a default handler, the packet is discarded and
                // only an info line is written.
                if (log.isInfoEnabled()) {
                    log.info("default transmit error, no handler, port=" + port
                            + ", " + c, null);
                }
            }
        }
    }

    /**
     * Holds no resources, so there is nothing to release.
     */
    @Override
    public void close() {
    }
}
