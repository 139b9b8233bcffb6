package shelby.ds;

import mustang.io.ByteBuffer;

public interface DSAccess {
	public boolean canAccess();

	public void login(int sdId, String ost, String shjNo);

	public void save(int cid, boolean asyn, ByteBuffer bb);

	public ByteBuffer update(int cid, ByteBuffer bb, ByteBuffer tmpbb);

	public Object load(int cid);
}
