package shelby.httpserver;

import java.util.HashMap;

/**
 * One HTTP request handed to an HttpHandler or HttpHandlerInterface: its form parameters.
 */
public class HttpRequestMessage
{
	/**
	 * Raw names mapped to URL-decoded values; a repeated name keeps its last value.
	 */
	HashMap parameters = new HashMap();

	public String getParameter(String name)
	{
		return (String)parameters.get(name);
	}
}
