/*
 * Reacts to a connection opening by checking its host against an allow-list and then binding it to
 * a Session keyed by that host. When a SessionContainer is set, the session for a known host is
 * reused and its earlier connection is closed. Otherwise a new session is added, so each host
 * keeps one live connection.
 */
package mustang.back;

import mustang.event.ChangeAdapter;
import mustang.net.Connect;
import mustang.net.DataAccessException;
import mustang.net.Session;

/**
 * 连接建立后为其创建会话
 */
public class ConnectOpenAdapter extends ChangeAdapter {
	private static final String err = ConnectOpenAdapter.class.getName() +
	" change, invalid address";
	String[] addresses;
	public String[] getAddresses() {
		return addresses;
	}
	/**
	 * Cuts each entry at its first '*', editing the given array in place, e.g. "192.168.*" becomes
	 * "192.168.", which isAddress then treats as a prefix.
	 */
	public void setAddresses(String[] as) {
		int idx;
		for (int i = as.length - 1; i >= 0; i--) {
			idx = as[i].indexOf('*');
			if (idx >= 0) {
				as[i] = as[i].substring(0, idx);
			}
		}
		addresses = as;
	}
	/**
	 * 检查是否允许的IP地址,
	 * 返回true,地址有效
	 */
	public boolean isAddress(String address) {
		// A null address is always rejected, while a null or empty list allows every address.
		if (address == null) {
			return false;
		}
		if (addresses == null || addresses.length == 0) {
			return true;
		}
		String[] as = addresses;
		for (int i = as.length - 1; i >= 0; i--) {
			if (as[i] == null) {
				continue;
			}
			if (as[i].length() == 0 ||
					as[i].charAt(as[i].length() - 1) == '.') {
				if (address.startsWith(as[i])) {
					return true;
				}
			} else {
				if (address.equals(as[i])) {
					return true;
				}
			}
		}
		return false;
	}
	SessionContainer container;
	public SessionContainer getSessionContainer() {
		return container;
	}
	public void setSessionContainer(SessionContainer con) {
		container = con;
	}
	/**
	 * 连接建立后为其创建会话
	 */
    @Override
	public void change(Object source, int type) {
    	// Only OPEN_CHANGED events whose source is a Connect are handled; all others are ignored.
    	if (type == Connect.OPEN_CHANGED &&
    			source instanceof Connect) {
    		Connect c = (Connect) source;
    		Session session;
    		String id = c.getURL().getHost();
    		// A refused host gets error code 560 and no session.
    		if (!isAddress(id)) {
    			// 560: 拒绝服务
    			throw new DataAccessException(
    				560, err);
    		}
    		if (container == null) {
    			session = new Session(id);
    		} else {
    			session = container.get(id);
    			if (session == null) {
    				session = new Session(id);
    				container.add(session);
    			} else {
    				Connect con = session.getConnect();
    				// The session's previous connection is closed unless it is this same one.
    				if (con != null && con != c) {
    					con.close();
    				}
    			}
    		}
    		// Links session and connection both ways, so either can be reached from the other.
    		session.setConnect(c);
    		c.setSource(session);
    	}
	}
}
