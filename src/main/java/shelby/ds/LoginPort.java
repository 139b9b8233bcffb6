/*
 * Server-side login port. It reads a session id and an optional renew flag, then lets DSManager
 * bind the connection.
 */
package shelby.ds;

import mustang.io.ByteBuffer;
import mustang.net.AccessPort;
import mustang.net.Connect;

public final class LoginPort extends AccessPort {
    DSManager manager;

    public DSManager getDSManager() {
        return manager;
    }

    public void setDSManager(DSManager manager) {
        this.manager = manager;
    }

    /**
     * Only active connections that have no source yet are processed. If the connection still has
     * no source afterwards, the login did not bind it and it is closed.
     */
    public void transmit(Connect connect, ByteBuffer data) {
        if (connect.getSource() == null && connect.isActive()) {
            super.transmit(connect, data);
            if (connect.getSource() == null) {
                connect.close();
            }
        }
    }

    public ByteBuffer access(Connect connect, ByteBuffer data) {
        String sid = data.readUTF();
        boolean renew = false;
        // The renew flag is optional: it is read only if bytes remain after the sid, and defaults
        // to false.
        if (data.length() > 0) {
            renew = data.readBoolean();
        }
        manager.login(sid, renew, connect);
        return null;
    }
}
