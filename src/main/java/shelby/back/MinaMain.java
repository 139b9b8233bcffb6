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
    if(s == null) {
      throw new IllegalArgumentException(this.getClass().getName() +
          " start, null serverPort property");
    }
    int serverPort = Integer.parseInt(s);
    String localAddress = System.getProperty("localAddress");
    MinaConnectServer server = new MinaConnectServer();
    server.setFilters(new FilterEntry[]{
        new FilterEntry("codec", new ProtocolCodecFilter(new ByteBufferCodecWithServerFactory()))
    });
    DataHandle hd = new DataHandle();
    ThreadPoolExecutor exec = new  ThreadPoolExecutor();
    exec.init();
    hd.setExecutor(exec);
    PortService ser = (PortService)context.get("service");
    hd.setTransmitHandler(ser);
    hd.addListener((ChangeListener)context.get("connectListener"));
    server.setHandler(hd);
    context.set("serverHandle",hd);
    server.start(localAddress,serverPort);
    context.set("server", server);
  }
  
  @Override
  public void initClientServer(XmlContext context) {
    ClientMinaConnectFactory.configure();
    final ClientMinaConnectFactory jf = (ClientMinaConnectFactory)ConnectFactory.getFactory();
    jf.init((DataHandle)context.get("serverHandle"));
    Thread t = new Thread(){
      public void run() {
        jf.loop();
      }
    };
    t.setName(t.getName() + "@" + Main.class.getName());
    t.setDaemon(true);
    t.start();
  }
}
