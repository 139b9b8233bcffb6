package shelby.cc;

import java.security.SecureRandom;
import java.util.HexFormat;

import mustang.io.ByteBuffer;

/**
 * Makes session ids: 16 random bytes in hex, so a sid says nothing of the account it stands for.
 */
public class SidEncoder {
  SecureRandom random = new SecureRandom();

  /**
   * id and data are unused: each call gives a fresh 32-character lowercase hex string.
   */
  public String createSid(String id, ByteBuffer data) {
    byte[] b = new byte[16];
    random.nextBytes(b);
    return HexFormat.of().formatHex(b);
  }
}
