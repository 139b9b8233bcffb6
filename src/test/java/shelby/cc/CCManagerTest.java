package shelby.cc;

import static org.junit.Assert.*;

import mustang.io.ByteBuffer;
import mustang.net.DataAccessException;
import mustang.net.Session;
import org.junit.Test;

public class CCManagerTest {

  @Test
  public void sidFindsTheCertifiedSessionAndResetDropsTheOldSid() {
    CCManager m = new CCManager();
    // The stub accepts every account and answers with the int 7.
    m.setCCAccess((id, pw, address) -> {
      ByteBuffer b = new ByteBuffer();
      b.writeInt(7);
      return b;
    });
    Session s = m.certify("tom:pw", "127.0.0.1", null);
    String sid = (String) s.getSource();
    assertSame(s, m.load(sid, "127.0.0.1", null));
    // Each certify issues a new sid.
    assertNotEquals(sid, m.certify("ann:pw", "127.0.0.1", null).getSource());
    try {
      m.load("nosuchsid", "127.0.0.1", null);
      fail();
    } catch(DataAccessException e) {
      // An unknown sid fails with 560.
      assertEquals(560, e.getType());
    }
    // Resetting gives tom a new sid and unmaps the old one. An unknown sid is ignored without an
    // exception.
    m.resetSessionId(sid, "tom");
    assertNull(m.getSidSessionMap().getBySid(sid));
    assertNotNull(m.getSidSessionMap().get("tom").getSource());
    m.resetSessionId("nosuchsid", "tom");
  }
}
