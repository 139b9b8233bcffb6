/*
 * Server-side port that passes an exit request to DSManager for the connection's session and
 * replies with an emptied buffer. The connection is closed afterwards in every case.
 */
package shelby.ds;

import mustang.io.ByteBuffer;
import mustang.net.AccessPort;
import mustang.net.Connect;
import mustang.net.Session;

public final class ExitPort extends AccessPort {
    DSManager manager;

    public DSManager getDSManager() {
        return manager;
    }

    public void setDSManager(DSManager manager) {
        this.manager = manager;
    }

    /**
     * A reply is sent only while the connection still has a source and is active, but close runs
     * either way.
     */
    public void transmit(Connect connect, ByteBuffer data) {
        if (connect.getSource() != null && connect.isActive()) {
            super.transmit(connect, data);
        }
        connect.close();
    }

    public ByteBuffer access(Connect connect, ByteBuffer data) {
        manager.exit((Session) connect.getSource(), data);
        data.clear();
        return data;
    }
}
