/*
 * Server-side port that answers a load request with DSManager's result for the connection's
 * session.
 */
package shelby.ds;

import mustang.io.ByteBuffer;
import mustang.net.AccessPort;
import mustang.net.Connect;
import mustang.net.Session;

public final class LoadPort extends AccessPort {
    DSManager manager;

    public DSManager getDSManager() {
        return manager;
    }

    public void setDSManager(DSManager manager) {
        this.manager = manager;
    }

    /**
     * A connection with no source has no session yet, so it is closed without a reply.
     */
    public void transmit(Connect connect, ByteBuffer data) {
        if (connect.getSource() != null) {
            super.transmit(connect, data);
        } else {
            connect.close();
        }
    }

    public ByteBuffer access(Connect connect, ByteBuffer data) {
        Session session = (Session) connect.getSource();
        // The request buffer is emptied before it goes to the manager, whose return value becomes
        // the reply.
        data.clear();
        return manager.load(session, data);
    }
}
