package shelby.httpserver;

/**
 * One HTTP request handed to an HttpHandler or HttpHandlerInterface.
 */
public class HttpRequestMessage
{
}
