package shelby.httpclient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/**
 * Sends one HTTP request (the parameters as a POST form) and reads the whole reply.
 */
public class HttpRequester
{
	String defaultContentEncoding = "UTF-8";

	public void setDefaultContentEncoding(String encoding)
	{
		defaultContentEncoding = encoding;
	}

	public HttpRespons send(String urlString, String method, Map parameters, Map headers) throws IOException
	{
		String query = "";
		if (parameters != null)
		{
			for (Iterator it = parameters.entrySet().iterator(); it.hasNext();)
			{
				Map.Entry e = (Map.Entry)it.next();
				// Only values are URL-encoded, keys go as given, and a null value is sent as
				// "null".
				query += (query.length() == 0 ? "" : "&") + e.getKey() + "="
					+ URLEncoder.encode(String.valueOf(e.getValue()), defaultContentEncoding);
			}
		}
		HttpURLConnection conn = (HttpURLConnection)new URL(urlString).openConnection();
		try
		{
			conn.setRequestMethod(method);
			// Connect and read each give up after 3 seconds with a SocketTimeoutException.
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(3000);
			// Only a POST carries the form, as the request body.
			if ("POST".equalsIgnoreCase(method))
			{
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(query.getBytes(defaultContentEncoding));
				out.close();
			}
			// An HTTP error status throws here, and a 404 gives FileNotFoundException.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			for (int n; (n = in.read(b)) > 0;)
				bytes.write(b, 0, n);
			in.close();
			HttpRespons re = new HttpRespons();
			// Decoded with defaultContentEncoding, whatever charset the reply declares.
			re.content = bytes.toString(defaultContentEncoding);
			return re;
		}
		finally
		{
			conn.disconnect();
		}
	}
}
