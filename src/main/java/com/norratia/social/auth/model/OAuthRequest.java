package com.norratia.social.auth.model;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/** A request to a sign-in service; parameters go in the query (GET) or the form body (POST). */
public class OAuthRequest
{
	private final HttpMethod method;
	private final String url;
	/**
	 * Keeps insertion order for the query or form. A repeated name replaces the earlier value, so
	 * each name carries one value.
	 */
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public OAuthRequest(HttpMethod method, String url)
	{
		this.method = method;
		this.url = url;
	}

	public void addParameter(String name, String value)
	{
		params.put(name, value);
	}

	public String getUrl()
	{
		return url;
	}

	/** What an OAuth 1.0 signature signs: the method, the address and the sorted parameters, each encoded. */
	public String getBaseString()
	{
		// Sorted by encoded name. Since names are unique, values never decide the order. A null
		// name or value throws in encode.
		TreeMap<String, String> sorted = new TreeMap<String, String>();
		for (Map.Entry<String, String> param : params.entrySet())
			sorted.put(encode(param.getKey()), encode(param.getValue()));
		StringBuilder pairs = new StringBuilder();
		for (Map.Entry<String, String> param : sorted.entrySet())
			pairs.append(pairs.length() == 0 ? "" : "&").append(param.getKey()).append('=').append(param.getValue());
		// Example: parameters b=2 then a=1 give the pairs a=1&b=2, which are encoded again as
		// a%3D1%26b%3D2.
		return method.name() + "&" + encode(url) + "&" + encode(pairs.toString());
	}

	/** Percent-encodes as OAuth 1.0 asks: all but letters, digits and "-._~". */
	public static String encode(String text)
	{
		try
		{
			// URLEncoder does form encoding: a space becomes + and * is left as is, so both are
			// replaced, and ~ comes out as %7E and is restored. Example: "a b*~" becomes
			// a%20b%2A~.
			return URLEncoder.encode(text, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
		}
		catch (UnsupportedEncodingException e)
		{
			// UTF-8 is always available in Java, so this is not expected to be reached.
			throw new IllegalStateException(e);
		}
	}

	/** Sends the request and returns the reply body; an error status throws. */
	public String send() throws IOException
	{
		// With no parameters the encoded query is null, so GET sends the bare url and POST sends
		// no body.
		Uri.Builder form = new Uri.Builder();
		for (Map.Entry<String, String> param : params.entrySet())
			form.appendQueryParameter(param.getKey(), param.getValue());
		String query = form.build().getEncodedQuery();
		boolean get = method == HttpMethod.GET;
		HttpURLConnection connection = (HttpURLConnection) new URL(get && query != null ? url + "?" + query : url).openConnection();
		connection.setRequestMethod(method.name());
		if (!get && query != null)
		{
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(query.getBytes(StandardCharsets.UTF_8));
			// The body must be written and closed before the response code is read.
			out.close();
		}
		// getInputStream would throw on these anyway. Checking first gives a message with the code
		// and the url.
		int status = connection.getResponseCode();
		if (status >= 400)
			throw new IOException("HTTP " + status + " from " + url);
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// A 4096-byte buffer never reads 0 bytes, so the loop ends only at end of stream.
		for (int n; (n = in.read(buffer)) > 0; )
			body.write(buffer, 0, n);
		in.close();
		// Decoded as UTF-8 whatever charset the reply declares.
		return body.toString("UTF-8");
	}
}
