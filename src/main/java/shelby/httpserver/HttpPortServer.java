package shelby.httpserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

import shelby.httpclient.HttpHandlerInterface;
import shelby.httpclient.HttpPortService;

/**
 * The game server's HTTP port (the JDK's com.sun.net.httpserver): each request's form parameters
 * (a GET's query or a POST's body) make an HttpRequestMessage, which the handler that the
 * HttpPortService holds for its "port" parameter answers, with the request path as the command.
 * A port with no handler (none given, or one outside the service's range) gets 404.
 */
public class HttpPortServer implements HttpHandler
{
	HttpServer server;
	HttpPortService portService;

	public void setPortService(HttpPortService portService)
	{
		this.portService = portService;
	}

	public void start(String host, int port) throws IOException
	{
		// Backlog 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress(host, port), 0);
		// One context at "/" takes every path, and the path reaches the handler as its command.
		server.createContext("/", this::answer);
		server.start();
	}

	public void close()
	{
		server.stop(0);
	}

	public HttpResponseMessage handle(HttpRequestMessage req, String cmd)
	{
		HttpHandlerInterface handler = null;
		try
		{
			// With no "port" parameter, parseInt(null) throws NumberFormatException.
			handler = portService.getPort(Integer.parseInt(req.getParameter("port")));
		}
		catch (RuntimeException e)
		{
			// no port, or one outside the service's range: no handler either
		}
		if (handler == null)
			return null;
		HttpResponseMessage res = new HttpResponseMessage();
		res.body = handler.excute(req, cmd);
		return res;
	}

	void answer(HttpExchange ex) throws IOException
	{
		// Only an exact "POST" reads the body. Without a query the form is null, which
		// String.valueOf turns into "null": it has no '=', so it adds no parameter.
		String form = "POST".equals(ex.getRequestMethod())
			? new String(ex.getRequestBody().readAllBytes(), "UTF-8") : ex.getRequestURI().getRawQuery();
		HttpRequestMessage req = new HttpRequestMessage();
		for (String pair : String.valueOf(form).split("&"))
		{
			int i = pair.indexOf('=');
			// Pairs with no '=' or an empty name are dropped. Names stay raw, values are decoded,
			// and a repeated name keeps its last value.
			if (i > 0)
				req.parameters.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
		HttpResponseMessage res = handle(req, ex.getRequestURI().getPath());
		if (res == null)
		{
			ex.sendResponseHeaders(404, -1);
			return;
		}
		// Length 0 sends the body chunked, so its size need not be known first.
		ex.sendResponseHeaders(200, 0);
		OutputStream body = ex.getResponseBody();
		body.write(res.body);
		body.close();
	}
}
