package shelby.httpclient;

public class HttpPortService
{
    public static final int MAX_PORTS = 100;
	HttpHandlerInterface[] httpHandlter = new HttpHandlerInterface[MAX_PORTS];
	
	public HttpHandlerInterface getPort(int port)
	{
		// Valid ports are 0 to MAX_PORTS - 1; an unset port returns null and an index outside that
		// range throws.
		return httpHandlter[port];
	}

    public void setPort(int port, HttpHandlerInterface httpHandlter)
    {
        this.httpHandlter[port] = httpHandlter;
    }
}
