/*
 * Contract for HTTP command handlers that return either a byte array or a string for a request and
 * command.
 */
package shelby.httpclient;

import shelby.httpserver.HttpRequestMessage;

public interface HttpHandlerInterface
{
	public abstract byte[] excute(HttpRequestMessage hrm, String cmd);
	public abstract String excuteString(HttpRequestMessage hrm, String cmd);
}
