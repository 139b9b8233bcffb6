/*
 * Connects the transmit path to the access callback: the rest of the request goes to access, and
 * either its result or its error is written back on the same connection.
 */
package mustang.net;

import mustang.io.ByteBuffer;

/** 实现了数据访问端口，将输入数据交给数据访问方法处理并回送结果。 */
public abstract class AccessPort extends AccessTransmitPort implements AccessHandler{

  public void transmit(Connect con, int service, int command, ByteBuffer data){
    try{
      // The reply is skipped if the connection closed during access; on error, the input buffer is
      // reused to carry the error reply.
      ByteBuffer r = access(con, data);
      if (con.isActive())
        send(con, service, command, r);
    }catch(DataAccessException e){
      if (con.isActive())
        send(con, service, command, data, e);
    }
  }
  
  /**
   * 访问数据。
   * @param con 连接
   * @param data 输入数据
   * @return ByteBuffer 输出数据
   */
  public abstract ByteBuffer access(Connect con, ByteBuffer data);
}
