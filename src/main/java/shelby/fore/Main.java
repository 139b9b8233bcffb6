/*
 * Bootstraps the client side. It builds an XML context published through ForeKit and installs
 * ClientMinaConnectFactory as the global connect factory, wired to a DataHandle with a
 * RunExecutor. It then starts a daemon thread running the factory's ping and collate loop. Finally
 * it registers echo, ping and data-access-return ports in a PortService, which becomes the
 * handle's transmit handler and is stored in the context as "service".
 */
package shelby.fore;

import mustang.event.ChangeAdapter;
import mustang.log.LogFactory;
import mustang.log.Logger;
import mustang.net.PortService;
import mustang.net.expand.ConnectFactory;
import mustang.net.expand.DataAccessHandler;
import mustang.net.expand.EchoPort;
import mustang.net.expand.PingPort;
import mustang.thread.RunExecutor;
import mustang.xml.parser.ClassNameXmlContext;
import mustang.xml.parser.XmlContext;

import shelby.net.ClientMinaConnectFactory;
import shelby.serverOnMina.DataHandle;

public class Main extends ChangeAdapter implements Runnable {
    public static final int DIRECTX_VERSION = 0x0801;
    public static final String errorTitle = Main.class.getName() + " run, error title";
    public static final String err1 = Main.class.getName() + " run, invalid directx version";
    public static final String err2 = Main.class.getName() + " run, hardware accelerate fail";
    public static final String err3 = Main.class.getName() + " run, open graph device fail";
    private Logger log = LogFactory.getLogger(Main.class);

    /**
     * @see java.lang.Runnable#run()
     */
    public void run() {
        // Any startup failure, including Errors, is logged and ends the process with exit code 1.
        try {
            start();
        } catch (Throwable t) {
            if (log.isWarnEnabled()) {
                log.warn("start error, ", t);
            }
            System.exit(1);
        }
    }

    public void start() {
        XmlContext context = new ClassNameXmlContext(null);
        context.setClassLoader(getClass().getClassLoader());
        // The context registers itself under "context" so that entries resolved through it can
        // refer to it.
        context.set("context", context);
        ForeKit.context = context;

        //client
        ClientMinaConnectFactory.configure();
        ClientMinaConnectFactory factory = (ClientMinaConnectFactory) ConnectFactory.getFactory();

        RunExecutor exec = new RunExecutor();

        DataHandle handle = new DataHandle();
        handle.setExecutor(exec);

        // init creates the connector, so it must run before the loop thread starts or any
        // connection is opened.
        factory.init(handle);
        Thread t = new Thread() {
            public void run() {
                factory.loop();
            }
        };
        t.setName(t.getName() + "@" + Main.class.getName());
        // As a daemon, the endless loop thread does not keep the JVM alive.
        t.setDaemon(true);
        t.start();

        PortService service = new PortService();
        service.setPort(PortService.ECHO_PORT, new EchoPort());
        service.setPort(PortService.PING_PORT, new PingPort());
        // Registering DataAccessHandler on its own return port routes replies to access calls back
        // to it.
        service.setPort(DataAccessHandler.getInstance().getAccessReturnPort(), DataAccessHandler.getInstance());
        // On ClientMinaConnectFactory this setter does nothing, so incoming data reaches the
        // service only through handle.setTransmitHandler.
        ConnectFactory.getFactory().setTransmitHandler(service);
        handle.setTransmitHandler(service);
        context.set("service", service);
    }
}
