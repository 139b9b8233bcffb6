/*
 * Declares per-id data access: an availability check, login with a sid and address, load, save
 * with an exit flag, and update taking and returning buffers.
 */
package shelby.ds;

import mustang.io.ByteBuffer;

public interface DSAccess {
	public boolean canAccess();

	public void login(int id, String sid, String address);

	public void save(int id, boolean exit, ByteBuffer data);

	public ByteBuffer update(int id, ByteBuffer args, ByteBuffer data);

	public Object load(int id);
}
