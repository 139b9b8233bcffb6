/*
 * Samples are prototypes that a shared SampleFactory stores by sid. bytesReadSample reads a
 * two-byte unsigned sid, asks the factory for a clone of that prototype and then lets the clone
 * fill its own fields through bytesRead, which subclasses override. bytesWrite writes only the
 * sid. The uid is a separate value carried by the bytesWriteUid/bytesReadUid pair. clone passes
 * the shallow copy through copy so subclasses can adjust it.
 */
package mustang.util;

import mustang.io.ByteBuffer;
import mustang.io.BytesReader;
import mustang.io.BytesWritable;

/**
 * sample id both be <code>unsigned short</code>
 * 
 */
public class Sample implements Cloneable, BytesReader, BytesWritable {
	
	static SampleFactory factory;
	
	public static SampleFactory getFactory() {
		return factory;
	}
	
	public static void setFactory(SampleFactory newFactory) {
		factory = newFactory;
	}
	
	/**
	 * @return <code>null</code> if the read sid is zero
	 */
	public static Sample bytesReadSample(ByteBuffer data) {
		// setFactory must run before any reading; otherwise this fails before a byte is consumed.
		if (factory == null) {
			throw new IllegalStateException(Sample.class.getName()
					+ " bytesReadSample"
					+ ", null factory");
		}
		int sid = data.readUnsignedShort();
		Sample s;
		// Zero marks an absent sample, so nothing after the two id bytes is read.
		if (sid == 0) {
			s = null;
		} else {
			s = factory.newSample(sid);
			if (s == null) {
				throw new IllegalArgumentException(Sample.class.getName()
						+ " bytesReadSample"
						+ ", invalid sid:"
						+ sid);
			}
			s.bytesRead(data);
		}
		return s;
	}
	
	int sid;
	int uid;
	Object source;
	
	protected Sample() {
	}
	
	/**
	 * @return uid if not zero, else sid
	 */
	public int getId() {
		// For example, sid 5 with no uid gives 5, and after bindUid(900) it gives 900.
		return uid != 0 ? uid : getSid();
	}
	
	public int getSid() {
		return sid;
	}
	
	protected void setSid(int sid) {
		this.sid = sid;
	}
	
	public Object getSource() {
		return source;
	}
	
	public void setSource(Object source) {
		this.source = source;
	}
	
	/**
	 * bind unique id, it can not be repeated
	 * @return <code>true</code> if success
	 */
	public boolean bindUid(int uid) {
		// Only the first nonzero uid sticks; binding 0 leaves the sample unbound, so a later bind
		// still succeeds.
		if(this.uid != 0) return false;
		this.uid = uid;
		return true;
	}
	
	public Object bytesRead(ByteBuffer data) {
		return this;
	}
	
	public Object bytesReadUid(ByteBuffer data) {
		uid = data.readInt();
		return this;
	}
	
	public void bytesWrite(ByteBuffer data) {
		// This matches the readUnsignedShort in bytesReadSample.
		data.writeShort(sid);
	}
	
	public void bytesWriteUid(ByteBuffer data) {
		data.writeInt(uid);
	}
	
	public Object copy(Object obj) {
		return obj;
	}
	
	public Object clone() {
		try {
			return copy(super.clone());
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(getClass().getName()
					+ " clone"
					+ ", sid="
					+ sid, e);
		}
	}
	
	public String toString() {
		return super.toString() 
		+ "[sid=" + sid 
		+ ", uid=" + uid 
		+ "]";
	}
	
}
