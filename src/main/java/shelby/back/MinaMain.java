/*
 * Starts a MINA-based server through the inherited Main.run. initServer reads the serverPort and
 * localAddress system properties. It builds a MinaConnectServer with a byte-buffer codec filter
 * and a DataHandle that uses a thread pool, the context's "service" PortService and its
 * "connectListener". It stores the handle and the server in the context. initClientServer then
 * hands that same "serverHandle" to the client connect factory, so initServer must run first.
 */
package shelby.back;

import mustang.back.Main;
import mustang.event.ChangeListener;
import mustang.net.PortService;
import mustang.net.expand.ConnectFactory;
import mustang.thread.ThreadPoolExecutor;
import mustang.xml.parser.XmlContext;

import org.apache.mina.filter.codec.ProtocolCodecFilter;

import shelby.net.ClientMinaConnectFactory;
import shelby.serverOnMina.DataHandle;
import shelby.serverOnMina.FilterEntry;
import shelby.serverOnMina.server.ByteBufferCodecWithServerFactory;
import shelby.serverOnMina.server.MinaConnectServer;

public class MinaMain extends Main {
  public static void main(String[] args) {
    new MinaMain().run();
  }

  @Override
  public void initServer(XmlContext context) {
    String s = System.getProperty("serverPort");
    // serverPort is required; a non-numeric value makes parseInt throw NumberFormatException.
    if(s == null) {
      throw new IllegalArgumentException(this.getClass().getName() +
          " start, null serverPort property");
    }
    int serverPort = Integer.parseInt(s);
    // May be null; it is passed to start as is.
    String localAddress = System.getProperty("localAddress");
    MinaConnectServer server = new MinaConnectServer();
    server.setFilters(new FilterEntry[]{
        new FilterEntry("codec", new ProtocolCodecFilter(new ByteBufferCodecWithServerFactory()))
    });
    DataHandle handle = new DataHandle();
    ThreadPoolExecutor exec = new  ThreadPoolExecutor();
    exec.init();
    handle.setExecutor(exec);
    PortService service = (PortService)context.get("service");
    handle.setTransmitHandler(service);
    handle.addListener((ChangeListener)context.get("connectListener"));
    server.setHandler(handle);
    // Stored for initClientServer, which reads it back.
    context.set("serverHandle",handle);
    server.start(localAddress,serverPort);
    context.set("server", server);
  }
  
  @Override
  public void initClientServer(XmlContext context) {
    ClientMinaConnectFactory.configure();
    final ClientMinaConnectFactory factory = (ClientMinaConnectFactory)ConnectFactory.getFactory();
    factory.init((DataHandle)context.get("serverHandle"));
    // The factory loop runs on its own thread so initialization can return.
    Thread t = new Thread(){
      public void run() {
        factory.loop();
      }
    };
    t.setName(t.getName() + "@" + Main.class.getName());
    // As a daemon thread, it does not keep the JVM alive by itself.
    t.setDaemon(true);
    t.start();
  }
}
