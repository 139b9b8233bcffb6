package shelby.dcstub;

import mustang.io.ByteBuffer;
import mustang.net.AccessPort;
import mustang.net.Connect;
import shelby.dc.GameDBAccess;
import shelby.dc.GameDataHandleImp;

/**
 * Stand-in for the game data server, which is not in this tree: the ports that
 * shelby.ds.DirectDSAccess calls. kind "login" (111) takes [int id][UTF sid][UTF ip]; "load" (112)
 * takes [int id] and answers the user's data bytes, read through the GameDataHandleImp (cache, else
 * the GameDBAccess table); "save" (113) takes [int id][bool exit][bool hasData][bytes] and keeps the
 * bytes in the table, through the GameDataHandleImp, and in the cache.
 */
public class DataPort extends AccessPort {
	String kind;
	GameDataHandleImp handle;
	GameDBAccess store;
	MapMemCache cache;

	public void setKind(String kind) {
		this.kind = kind;
	}

	public void setHandle(GameDataHandleImp handle) {
		this.handle = handle;
	}

	public void setStore(GameDBAccess store) {
		this.store = store;
	}

	public void setCache(MapMemCache cache) {
		this.cache = cache;
	}

	public ByteBuffer access(Connect connect, ByteBuffer data) {
		String id = String.valueOf(data.readInt());
		if ("load".equals(kind)) {
			byte[] b = (byte[]) handle.load(id, store, cache);
			data.clear();
			if (b != null) {
				data.write(b, 0, b.length);
			}
			return data;
		}
		if ("save".equals(kind)) {
			data.readBoolean();
			if (data.readBoolean()) {
				byte[] b = data.toArray();
				handle.save(store, new Object[] {id, b});
				cache.save(id, b);
			}
		}
		data.clear();
		return data;
	}
}
