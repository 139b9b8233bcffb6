package shelby.httpclient;

/**
 * The reply body read by HttpRequester.
 */
public class HttpRespons
{
	/**
	 * Package-private; HttpRequester fills it with the whole decoded reply body.
	 */
	String content;

	public String getContent()
	{
		return content;
	}
}
