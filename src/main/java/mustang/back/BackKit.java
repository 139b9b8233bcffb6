/*
 * Static helpers that read and set the TEMP and MOBILE type flags on a Session, and hold the
 * shared back-end XmlContext.
 */
package mustang.back;

import mustang.context.Context;
import mustang.net.Session;

/**
 * 后台工具
 */
public final class BackKit {
	public static final String toString = BackKit.class.getName();
	public static final int TEMP = 1;
	public static final int MOBILE = 2;
	private BackKit() {
	}
	/**
	 * Package-private so Main.start can assign it; null until start has run.
	 */
	static Context context;
	public static Context getContext() {
		return context;
	}
	public static boolean isTemp(Session session) {
		return session.isType(TEMP);
	}
	public static void setTemp(Session session, boolean tmp) {
		session.setType(TEMP, tmp);
	}
	public static boolean isMobile(Session session) {
		return session.isType(MOBILE);
	}
	public static void setMobile(Session session, boolean mobile) {
		session.setType(MOBILE, mobile);
	}
}
