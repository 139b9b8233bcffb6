/*
 * Client side of a data-server protocol. Each request writes its arguments into the calling
 * thread's shared ByteBuffer and sends it through DataAccessHandler to a configurable port number,
 * over the connection supplied by the ConnectProducer. login, load, save and update all call
 * getConnect first, so a missing producer or an inactive connection raises DataAccessException
 * with code 420 before any bytes are written. canAccess probes the attribute port and reports
 * false instead of throwing. The four port fields default to PortService constants.
 */
package shelby.ds;

import mustang.io.ByteBuffer;
import mustang.io.ByteBufferThreadLocal;
import mustang.log.LogFactory;
import mustang.log.Logger;
import mustang.net.Connect;
import mustang.net.ConnectProducer;
import mustang.net.DataAccessException;
import mustang.net.PortService;
import mustang.net.expand.DataAccessHandler;
import mustang.set.ArrayList;

public class DirectDSAccess implements DSAccess {
    public static final String err = DirectDSAccess.class.getName() + " getConnect, connect fail";
    private static final Logger log = LogFactory.getLogger(DirectDSAccess.class);
    ConnectProducer connectProducer;
    int loginPort = PortService.DC_LOGIN_PORT;
    int loadPort = PortService.DC_LOAD_PORT;
    int savePort = PortService.DC_SAVE_PORT;
    int updatePort = PortService.DC_UPDATE_PORT;
    ArrayList list = new ArrayList();

    /** @return the connectProducer */
    public ConnectProducer getConnectProducer() {
        return this.connectProducer;
    }

    /** @param cp the cp to set */
    public void setConnectProducer(ConnectProducer cp) {
        this.connectProducer = cp;
    }

    /** @return the loginPort */
    public int getLoginPort() {
        return this.loginPort;
    }

    /** @param port the login port to set */
    public void setLoginPort(int port) {
        this.loginPort = port;
    }

    /** @return the loadPort */
    public int getLoadPort() {
        return this.loadPort;
    }

    /** @param port the load port to set */
    public void setLoadPort(int port) {
        this.loadPort = port;
    }

    /** @return the savePort */
    public int getSavePort() {
        return this.savePort;
    }

    /** @param port the save port to set */
    public void setSavePort(int port) {
        this.savePort = port;
    }

    /** @return the updatePort */
    public int getUpdatePort() {
        return this.updatePort;
    }

    /** @param port the updatePort to set */
    public void setUpdatePort(int port) {
        this.updatePort = port;
    }

    /**
     * The producer is asked for a connection on every call. This throws code 420 if no producer is
     * set, if the producer returns null, or if the connection is no longer active.
     */
    public Connect getConnect() {
        ConnectProducer cp = this.connectProducer;
        Connect c = null;
        if (cp != null) {
            c = cp.getConnect();
        }
        if (c == null || !c.isActive()) {
            throw new DataAccessException(420, err);
        }
        return c;
    }

    /**
     * Returns true only when a round trip to ATTRIBUTE_PORT with no payload completes without an
     * exception. Failures, and a missing or inactive connection, are logged at warn level and
     * reported as false.
     */
    public boolean canAccess() {
        boolean b = false;
        ConnectProducer cp = this.connectProducer;
        Connect c = null;
        if (cp != null) {
            c = cp.getConnect();
        }
        if (c != null && c.isActive()) {
            try {
                DataAccessHandler.getInstance().access(c, PortService.ATTRIBUTE_PORT, null);
                b = true;
            } catch (Exception e) {
                if (log.isWarnEnabled()) {
                    log.warn("canAccess error, connect=" + c, e);
                }
            }
        } else {
            if (log.isWarnEnabled()) {
                log.warn("canAccess error, connect=" + c, null);
            }
        }
        return b;
    }

    public void login(int id, String sid, String address) {
        Connect c = getConnect();
        // The buffer is per thread and reused by every request on that thread. Clearing it
        // discards whatever an earlier call left, so no stale bytes precede the id.
        ByteBuffer bb = ByteBufferThreadLocal.getByteBuffer();
        bb.clear();
        bb.writeInt(id);
        bb.writeUTF(sid);
        bb.writeUTF(address);
        // Any reply to login is discarded.
        DataAccessHandler.getInstance().access(c, loginPort, bb);
    }

    public ByteBuffer load(int id) {
        Connect c = getConnect();
        ByteBuffer bb = ByteBufferThreadLocal.getByteBuffer();
        bb.clear();
        bb.writeInt(id);
        // The handler's reply buffer is returned to the caller unchanged.
        return DataAccessHandler.getInstance().access(c, loadPort, bb);
    }

    public void save(int id, boolean exit, ByteBuffer data) {
        Connect c = getConnect();
        ByteBuffer bb = ByteBufferThreadLocal.getByteBuffer();
        bb.clear();
        bb.writeInt(id);
        // Layout is int id, boolean exit, then a presence flag and the raw bytes of data with no
        // length written. For example, id 7, exit true and null data gives the int 7, true, false.
        bb.writeBoolean(exit);
        if (data != null) {
            bb.writeBoolean(true);
            bb.write(data.getArray(), data.offset(), data.length());
        } else {
            bb.writeBoolean(false);
        }

        DataAccessHandler.getInstance().access(c, savePort, bb);
    }

    public ByteBuffer update(int id, ByteBuffer args, ByteBuffer data) {
        Connect c = getConnect();
        ByteBuffer bb = ByteBufferThreadLocal.getByteBuffer();
        bb.clear();
        bb.writeInt(id);
        // Unlike save, args and data are both dereferenced, so neither may be null. args goes
        // through writeData while data is appended with write.
        bb.writeData(args.getArray(), args.offset(), args.length());
        bb.write(data.getArray(), data.offset(), data.length());
        return DataAccessHandler.getInstance().access(c, updatePort, bb);
    }
}
