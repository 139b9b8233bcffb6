/*
 * Parses requests and frames replies. Incoming data begins with an unsigned short service and an
 * int command. Both are read off before the remaining bytes go to the subclass transmit. Replies
 * echo service and command, followed by a short status.
 */
package mustang.net;

import mustang.io.ByteBuffer;
import mustang.io.ByteBufferThreadLocal;

public abstract class AccessTransmitPort implements TransmitHandler{
  
  public static final void send(Connect con, int service, int command, ByteBuffer data){
    // Success replies use the buffer from ByteBufferThreadLocal, cleared first, with status 200
    // and the payload copied after the header.
    ByteBuffer bb = ByteBufferThreadLocal.getByteBuffer();
    bb.clear();
    bb.writeShort(service);
    bb.writeInt(command);
    bb.writeShort(200);
    if (data != null && data.length() > 0)
      bb.write(data.getArray(), data.offset(), data.length());
    con.send(bb);
  }
  public static final void send(Connect con, int service, int command, ByteBuffer data, DataAccessException e){
    // Error replies overwrite the caller's buffer. The status is the exception type, followed by
    // its message and a one-byte count of variables, written as zero when there are none.
    data.clear();
    data.writeShort(service);
    data.writeInt(command);
    data.writeShort(e.getType());
    data.writeUTF(e.getMessage());
    String[] strs = e.getVariables();
    if (strs != null){
      int n = strs.length;
      data.writeByte(n);
      for(int i = 0; i < n; i++)
        data.writeUTF(strs[i]);
    }else{
      data.writeByte(0);
    }
    con.send(data);
  }

  public void transmit(Connect con, ByteBuffer data){
    int service = data.readUnsignedShort();
    int command = data.readInt();
    transmit(con, service, command, data);
  }
  
  public abstract void transmit(Connect con, int service, int command, ByteBuffer data);
}
