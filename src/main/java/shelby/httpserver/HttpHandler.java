/*
 * Contract for handlers that turn an HTTP request and command into a response message.
 */
package shelby.httpserver;

public interface HttpHandler {

    public HttpResponseMessage handle(HttpRequestMessage req, String cmd);

}
