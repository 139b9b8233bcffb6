package shelby.ds;

import static org.junit.Assert.*;

import java.io.*;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import mustang.back.BackKit;
import mustang.context.Context;
import java.net.SocketTimeoutException;
import java.util.concurrent.Callable;

import mustang.io.ByteBuffer;
import mustang.net.DataAccessException;
import mustang.net.NBConnectProducer;
import mustang.net.PortService;
import mustang.orm.ConnectionManager;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import shelby.back.MinaMain;
import shelby.cc.DBCCAccess;

/** The game server from conf/gameserver.xml, the data server stand-in from conf/dataserver.xml, MariaDB (users, user_data). */
public class GameServerTest {
  /**
   * Fixed ports: 19190 for this server and 19110 for the data server must both be free.
   */
  static final int PORT = 19190;
  static Process dataServer;
  static Context context;
  /**
   * Index 0 is unused. Entries 1..5 hold the user_id of servertest1..5.
   */
  static int[] userIds = new int[6];

  @BeforeClass
  public static void start() throws Exception {
    try(Connection c = db()) {
      for(int i = 1; i < userIds.length; i++) {
        // The old row is deleted so each run inserts it afresh and reads its new user_id.
        PreparedStatement d = c.prepareStatement("DELETE FROM users WHERE id=?");
        d.setString(1, "servertest" + i);
        d.executeUpdate();
        PreparedStatement p = c.prepareStatement("INSERT INTO users (id, password) VALUES (?, ?)");
        p.setString(1, "servertest" + i);
        p.setString(2, "pw" + i);
        p.executeUpdate();
        PreparedStatement q = c.prepareStatement("SELECT user_id FROM users WHERE id=?");
        q.setString(1, "servertest" + i);
        ResultSet rs = q.executeQuery();
        rs.next();
        userIds[i] = rs.getInt(1);
      }
    }
    Path dir = Files.createTempDirectory("dataserver");
    // The data server runs in a separate JVM on the same classpath, in a temp dir that also takes
    // its log.
    dataServer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
        "-DloadXmls=" + new File("conf/dataserver.xml").getAbsolutePath(), "-DserverPort=19110", "shelby.back.MinaMain")
        .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("log").toFile()).start();
    // Waits until the data server accepts connections, giving up after about 20 s.
    for(int i = 0; ; i++) {
      try(Socket s = new Socket("127.0.0.1", 19110)) {
        break;
      } catch(IOException e) {
        if(i > 100) throw e;
        Thread.sleep(200);
      }
    }
    System.setProperty("loadXmls", "conf/gameserver.xml");
    System.setProperty("serverPort", String.valueOf(PORT));
    new MinaMain().start();
    context = BackKit.getContext();
    DSManager m = (DSManager) context.get("dsManager");
    ((NBConnectProducer) context.get("dataServer")).collate(0);
    for(int i = 0; !m.getDSAccess().canAccess(); i++) {
      assertTrue(i < 100);
      Thread.sleep(200);
    }
  }

  @AfterClass
  public static void stop() {
    if(dataServer != null) dataServer.destroy();
  }

  @Test
  public void certifyGivesSidAndUserId() throws Exception {
    try(Client c = new Client()) {
      String[] r = c.certify("servertest1", "pw1");
      // The sid is 32 characters. The second field is the user_id as text.
      assertEquals(32, r[0].length());
      assertEquals(String.valueOf(userIds[1]), r[1]);
    }
    try(Client c = new Client()) {
      // A wrong password fails with 560.
      assertEquals(560, c.error(() -> c.certify("servertest1", "wrong")));
    }
    try(Client c = new Client()) {
      // 551 for proxy text sent without first asking for a code.
      assertEquals(551, c.error(() -> c.call(PortService.CERTIFY_PROXY_PORT, Client.utf("x"))));
    }
  }

  @Test
  public void certifyOnAConfiguredTableSetsItsLoginTime() throws Exception {
    try(Connection c = db(); Statement st = c.createStatement()) {
      // login_time defaults to 0, so a positive value afterwards proves that valid() set it.
      st.executeUpdate("CREATE TABLE IF NOT EXISTS servertest_accounts (name VARCHAR(64) NOT NULL PRIMARY KEY, "
          + "pass VARCHAR(64) NOT NULL, num INT NOT NULL, login_time INT NOT NULL DEFAULT 0)");
      st.executeUpdate("REPLACE INTO servertest_accounts (name, pass, num) VALUES ('servertest6', 'pw6', 6)");
    }
    DBCCAccess a = new DBCCAccess();
    a.setConnectionManager((ConnectionManager) context.get("accountDB"));
    a.setTable("servertest_accounts");
    a.setIdColumn("name");
    a.setPwColumn("pass");
    // The value of num, here 6, is what valid() returns.
    a.setNameColumn("num");
    assertEquals(6, a.valid("servertest6", "pw6", "127.0.0.1").readInt());
    try(Connection c = db(); PreparedStatement p = c.prepareStatement("SELECT login_time FROM servertest_accounts WHERE name=?")) {
      p.setString(1, "servertest6");
      ResultSet rs = p.executeQuery();
      assertTrue(rs.next());
      assertTrue(rs.getInt(1) > 0);
    }
  }

  @Test
  public void loginLoadExitAndLoginAgain() throws Exception {
    // The row is written before login, so the load must return it.
    setData(userIds[2], "ship:3");
    String sid;
    try(Client c = new Client()) {
      sid = c.certify("servertest2", "pw2")[0];
      c.call(PortService.LOGIN_PORT, Client.utf(sid));
      assertEquals("ship:3", text(c.call(PortService.LOAD_PORT, new ByteBuffer())));
      try(Client c2 = new Client()) {
        // A second login with the same sid closes the first connection.
        c2.call(PortService.LOGIN_PORT, Client.utf(sid));
        assertTrue(c.closed());
        assertEquals("ship:3", text(c2.call(PortService.LOAD_PORT, new ByteBuffer())));
        c2.call(PortService.EXIT_PORT, new ByteBuffer());
        assertTrue(c2.closed());
      }
    }
    // The sid stays usable after an exit.
    try(Client c = new Client()) {
      c.call(PortService.LOGIN_PORT, Client.utf(sid));
      assertEquals("ship:3", text(c.call(PortService.LOAD_PORT, new ByteBuffer())));
    }
  }

  @Test
  public void collateClosesIdleConnectionAndHeartbeatKeepsActiveOne() throws Exception {
    CSAdapter a = (CSAdapter) context.get("csAdapter");
    try(Client idle = new Client(); Client active = new Client()) {
      idle.call(PortService.LOGIN_PORT, Client.utf(idle.certify("servertest4", "pw4")[0]));
      active.call(PortService.LOGIN_PORT, Client.utf(active.certify("servertest5", "pw5")[0]));
      // 1 s timeout. Collates come 600 ms apart, and only active answers the pings between them.
      a.setTimeout(1000);
      for(int i = 0; i < 3; i++) {
        a.collate(System.currentTimeMillis());
        active.answerPing();
        Thread.sleep(600);
      }
      // By now idle has gone unanswered for about 1.8 s, past the 1 s timeout.
      a.collate(System.currentTimeMillis());
      assertTrue(idle.closed());
      active.answerPing();
      DSManager m = (DSManager) context.get("dsManager");
      // Collates 700 ms short of the DS timeout. User 4, whose connection was closed, must be
      // gone, while user 5 is kept.
      m.collate(System.currentTimeMillis() + m.getTimeout() - 700);
      assertNull(m.getSessionMap().get(String.valueOf(userIds[4])));
      assertNotNull(m.getSessionMap().get(String.valueOf(userIds[5])));
    } finally {
      // The context is shared by all tests, so the default timeout is restored.
      a.setTimeout(CSAdapter.TIMEOUT);
    }
  }

  @Test
  public void exitSavesToTheTableAndSecondLoadComesFromTheCache() throws Exception {
    setData(userIds[3], "gold:10");
    try(Client c = new Client()) {
      c.call(PortService.LOGIN_PORT, Client.utf(c.certify("servertest3", "pw3")[0]));
      assertEquals("gold:10", text(c.call(PortService.LOAD_PORT, new ByteBuffer())));
      DSManager m = (DSManager) context.get("dsManager");
      // the game changes the loaded data (gold:10 to gold:90), so the exit saves it
      ((byte[]) m.getSessionMap().get(String.valueOf(userIds[3])).getSource())[5] = '9';
      c.call(PortService.EXIT_PORT, new ByteBuffer());
    }
    try(Connection c = db(); PreparedStatement p = c.prepareStatement("SELECT data FROM user_data WHERE user_id=?")) {
      p.setInt(1, userIds[3]);
      ResultSet rs = p.executeQuery();
      assertTrue(rs.next());
      assertEquals("gold:90", new String(rs.getBytes(1)));
    }
    // The table is set back to gold:0, so a load that returns gold:90 came from the cache.
    setData(userIds[3], "gold:0");
    try(Client c = new Client()) {
      c.call(PortService.LOGIN_PORT, Client.utf(c.certify("servertest3", "pw3")[0]));
      assertEquals("gold:90", text(c.call(PortService.LOAD_PORT, new ByteBuffer())));
    }
  }

  static Connection db() throws Exception {
    return DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/fleetcraft", "fleetcraft", "fleetcraft");
  }

  static void setData(int userId, String data) throws Exception {
    try(Connection c = db(); PreparedStatement p = c.prepareStatement("REPLACE INTO user_data (user_id, data) VALUES (?, ?)")) {
      p.setInt(1, userId);
      p.setBytes(2, data.getBytes());
      p.executeUpdate();
    }
  }

  static String text(ByteBuffer b) {
    return new String(b.toArray());
  }

  /** A plain socket speaking the server's frames: [int sn][int len][u16 port][u16 reply port][int request][body]. */
  static class Client implements Closeable {
    Socket s = new Socket("127.0.0.1", PORT);
    DataInputStream in = new DataInputStream(s.getInputStream());
    DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
    int request;

    Client() throws IOException {
      // The 5 s read timeout keeps a missing reply from hanging the test. closed() also relies on
      // it.
      s.setSoTimeout(5000);
    }

    static ByteBuffer utf(String str) {
      ByteBuffer b = new ByteBuffer();
      b.writeUTF(str);
      return b;
    }

    String[] certify(String account, String pw) throws IOException {
      int code = call(PortService.CERTIFY_CODE_PORT, new ByteBuffer()).readInt();
      ByteBuffer r = call(PortService.CERTIFY_PROXY_PORT, utf(new CertifyProxyPort().encode(account + ":" + pw, code, new ByteBuffer())));
      assertEquals(account + ":" + pw, r.readUTF());
      r.readUTF();
      return new String[] {r.readUTF(), String.valueOf(r.readInt())};
    }

    void send(ByteBuffer payload) throws IOException {
      // sn is always written as 0. The length counts the payload only.
      out.writeInt(0);
      out.writeInt(payload.length());
      out.write(payload.getArray(), payload.offset(), payload.length());
      out.flush();
    }

    /**
     * Incoming frames carry only [int len][payload], without the sn sent upstream.
     */
    ByteBuffer frame() throws IOException {
      byte[] b = new byte[in.readInt()];
      in.readFully(b);
      return new ByteBuffer(b);
    }

    /**
     * Reply: [u16 return port][int request][u16 status], then the body on 200, otherwise a UTF
     * message.
     */
    ByteBuffer call(int port, ByteBuffer body) throws IOException {
      ByteBuffer b = new ByteBuffer();
      b.writeShort(port);
      b.writeShort(PortService.ACCESS_RETURN_PORT);
      b.writeInt(++request);
      b.write(body.getArray(), body.offset(), body.length());
      send(b);
      ByteBuffer r = frame();
      assertEquals(PortService.ACCESS_RETURN_PORT, r.readUnsignedShort());
      assertEquals(request, r.readInt());
      int code = r.readUnsignedShort();
      if(code != 200) throw new DataAccessException(code, r.readUTF());
      return r;
    }

    int error(Callable f) throws Exception {
      try {
        f.call();
      } catch(DataAccessException e) {
        return e.getType();
      }
      throw new AssertionError("no error");
    }

    /**
     * The server's ping starts with ECHO_PORT and is sent back unchanged.
     */
    void answerPing() throws IOException {
      ByteBuffer r = frame();
      assertEquals(PortService.ECHO_PORT, r.readUnsignedShort());
      send(r);
    }

    /**
     * Reads until EOF and discards any pending data. EOF or a socket error counts as closed, and a
     * read timeout as open.
     */
    boolean closed() throws IOException {
      try {
        while(in.read() >= 0) {
        }
      } catch(SocketTimeoutException e) {
        return false;
      } catch(IOException e) {
      }
      return true;
    }

    public void close() throws IOException {
      s.close();
    }
  }
}
