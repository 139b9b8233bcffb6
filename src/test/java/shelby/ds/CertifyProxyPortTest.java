package shelby.ds;

import static org.junit.Assert.*;

import mustang.io.ByteBuffer;
import org.junit.Test;

public class CertifyProxyPortTest {

  @Test
  public void decodeUndoesTheClientsEncodingOnlyWithItsCode() {
    CertifyProxyPort p = new CertifyProxyPort();
    String s = p.encode("tom:secret", 12345, new ByteBuffer());
    assertEquals("tom:secret", p.decode(s, 12345, new ByteBuffer()));
    String other;
    // A wrong code may throw or return other text. Either passes, provided the plaintext is not
    // recovered.
    try {
      other = p.decode(s, 54321, new ByteBuffer());
    } catch(RuntimeException e) {
      other = null;
    }
    assertNotEquals("tom:secret", other);
  }
}
