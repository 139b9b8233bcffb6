/*
 * Declares a callback that turns a connection's input buffer into an output buffer.
 */
package mustang.net;

import mustang.io.ByteBuffer;

public interface AccessHandler{
  
  ByteBuffer access(Connect con, ByteBuffer data);
}
