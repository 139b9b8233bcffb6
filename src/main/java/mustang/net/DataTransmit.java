/*
 * Declares a callback that receives a data buffer addressed by a URL.
 */
package mustang.net;

import mustang.io.ByteBuffer;

public interface DataTransmit{

  void transmit(URL con, ByteBuffer data);
}
