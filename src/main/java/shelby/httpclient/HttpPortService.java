/*
 * A fixed table of HTTP handlers indexed by port number. Ports outside 0 to MAX_PORTS - 1 throw
 * ArrayIndexOutOfBoundsException, and ports never set return null.
 */
package shelby.httpclient;

public class HttpPortService
{
    public static final int MAX_PORTS = 100;
	HttpHandlerInterface[] httpHandlers = new HttpHandlerInterface[MAX_PORTS];
	
	public HttpHandlerInterface getPort(int port)
	{
		return httpHandlers[port];
	}

    public void setPort(int port, HttpHandlerInterface httpHandler)
    {
        this.httpHandlers[port] = httpHandler;
    }
}
