package shelby.ds;

import mustang.io.ByteBuffer;
import mustang.io.BytesReader;
import mustang.io.BytesWriter;

/**
 * A user's data kept as the bytes the data server sent: read copies them out of the buffer,
 * write puts them back as they were.
 */
public class DataBytes implements BytesReader, BytesWriter {

	public Object bytesRead(ByteBuffer data) {
		return data.toArray();
	}

	/**
	 * obj must be the byte[] that bytesRead returned; all of it is written.
	 */
	public void bytesWrite(Object obj, ByteBuffer data) {
		byte[] b = (byte[]) obj;
		data.write(b, 0, b.length);
	}
}
