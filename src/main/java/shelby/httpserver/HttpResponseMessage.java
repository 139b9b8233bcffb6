package shelby.httpserver;

/**
 * The reply an HttpHandler builds for one request.
 */
public class HttpResponseMessage
{
	/**
	 * HttpPortServer writes all of it as the 200 reply, so a null body would throw there.
	 */
	byte[] body;
}
