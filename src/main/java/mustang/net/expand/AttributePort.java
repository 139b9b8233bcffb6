package mustang.net.expand;

import mustang.io.ByteBuffer;
import mustang.net.AccessPort;
import mustang.net.Connect;
import mustang.set.AttributeList;

/**
 * attribute list.
 * 
 */
public final class AttributePort extends AccessPort {
	// constructor
	/**
	 * constructor
	 */
	public AttributePort() {
	}

	// attributes
	AttributeList attributes;

	/**
	 * Returns the attributes.
	 * 
	 * @return the attributes.
	 */
	public AttributeList getAttributes() {
		return attributes;
	}

	/**
	 * Sets the attributes.
	 * 
	 * @param attributes
	 *            the attributes to set.
	 */
	public void setAttributes(AttributeList attributes) {
		this.attributes = attributes;
	}

	// methods
	/**
	 * override
	 * 
	 * @see mustang.net.AccessPort#access(mustang.net.Connect,
	 *      mustang.io.ByteBuffer)
	 */
	public ByteBuffer access(Connect connect, ByteBuffer up) {
		up.clear();
		String[] array;
		if (attributes != null) {
			array = attributes.getArray();
		} else {
			array = AttributeList.NULL;
		}
		up.writeShort(array.length);
		for (int i = 0; i < array.length; i++) {
			up.writeUTF(array[i]);
		}
		up.writeLong(System.currentTimeMillis());
		return up;
	}
}
