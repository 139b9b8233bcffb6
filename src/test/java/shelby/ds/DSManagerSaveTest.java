package shelby.ds;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import mustang.io.ByteBuffer;
import mustang.net.Session;
import org.junit.Test;

public class DSManagerSaveTest {

  @Test
  public void saveSendsDataOnlyWhenItChanged() {
    List<ByteBuffer> saved = new ArrayList<>();
    DSManager m = new DSManager();
    m.setDCBytesWriter(new DataBytes());
    m.setDSAccess(new DSAccess() {
      public boolean canAccess() { return true; }
      public void login(int id, String sid, String ip) {}
      public void save(int id, boolean exit, ByteBuffer bb) { saved.add(bb); }
      public ByteBuffer update(int id, ByteBuffer bb, ByteBuffer tmp) { return null; }
      public Object load(int id) { return null; }
    });
    Session s = new Session("7");
    s.setSource(new byte[] {1, 2});
    // The loaded bytes become the baseline against which later saves detect change.
    m.setSession(s, s.getSource(), new ByteBuffer());
    // Save is called even for unchanged data, but with a null buffer.
    assertNull(m.saveSession(s, false, new ByteBuffer()));
    s.setSource(new byte[] {1, 3});
    assertNull(m.saveSession(s, false, new ByteBuffer()));
    assertNull(m.saveSession(s, true, new ByteBuffer()));
    // Three calls: null, then the 2 changed bytes, then null on exit, as nothing changed since the
    // last save.
    assertEquals(3, saved.size());
    assertNull(saved.get(0));
    assertEquals(2, saved.get(1).length());
    assertNull(saved.get(2));
  }
}
