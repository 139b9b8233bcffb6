/*
 * Implements DSCAccess by calling a local CCManager directly, with null as its last argument,
 * instead of going over a connection. canAccess only checks that a manager has been set.
 */
package shelby.ds;

import mustang.field.IntField;
import mustang.io.ByteBuffer;
import mustang.net.Session;

import shelby.cc.CCManager;

public class DirectDSCAccess implements DSCAccess {
    public static final String err = DirectDSCAccess.class.getName() + " getConnect, connect fail";
    CCManager manager;

    public void setCCManager(CCManager manager) {
        this.manager = manager;
    }

    public CCManager getManager() {
        return this.manager;
    }

    public boolean canAccess() {
        return manager != null;
    }

    /**
     * Reads the leading int from the session's reference buffer, then restores the offset so later
     * readers still see that int. Returns the session id as name and the int as value.
     */
    public IntField load(String sid, String address) {
        Session s = manager.load(sid, address, null);
        ByteBuffer bb = (ByteBuffer) s.getReference();
        int offset = bb.offset();
        IntField sf = new IntField();
        sf.name = s.getId();
        sf.value = bb.readInt();
        bb.setOffset(offset);
        return sf;
    }

    public void active(String sid) {
        manager.active(sid, null);
    }

    public void exit(String sid) {
        manager.exit(sid, null);
    }
}
