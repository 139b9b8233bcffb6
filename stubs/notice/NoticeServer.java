// Stand-in for the game's notice server (its server side is not in this tree). NotificationService
// POSTs port=3&device=<id>[,<id>...]; the reply is Base64 of [u8 n] then n x [UTF title][UTF text]
// (mustang ByteBuffer strings),
// made from the notices it was given for those ids. Each notice is answered once.
// Run: java -cp target/classes notice.NoticeServer <port> <file of lines device|title|text>
package notice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mustang.codec.Base64;
import mustang.io.ByteBuffer;

public class NoticeServer
{
	private final HttpServer server;
	private final List<String[]> notices = new ArrayList<String[]>();

	public NoticeServer(int port) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	public int getPort()
	{
		return server.getAddress().getPort();
	}

	public synchronized void add(String device, String title, String text)
	{
		notices.add(new String[] {device, title, text});
	}

	public void stop()
	{
		server.stop(0);
	}

	private void answer(HttpExchange ex) throws IOException
	{
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&"))
		{
			int i = pair.indexOf('=');
			if (i > 0)
				form.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
		}
		if (!"3".equals(form.get("port")))
		{
			ex.sendResponseHeaders(404, -1);
			return;
		}
		List<String> devices = Arrays.asList(String.valueOf(form.get("device")).split(","));
		List<String[]> found = new ArrayList<String[]>();
		synchronized (this)
		{
			for (Iterator<String[]> it = notices.iterator(); it.hasNext() && found.size() < 255;)
			{
				String[] n = it.next();
				if (devices.contains(n[0]))
				{
					found.add(n);
					it.remove();
				}
			}
		}
		byte[] reply = new byte[0];
		if (!found.isEmpty())
		{
			ByteBuffer data = new ByteBuffer(), text = new ByteBuffer();
			data.writeByte(found.size());
			for (String[] n : found)
			{
				data.writeUTF(n[1]);
				data.writeUTF(n[2]);
			}
			Base64.getInstance().encode(data.toArray(), 0, data.length(), text);
			reply = text.toArray();
		}
		ex.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
		OutputStream body = ex.getResponseBody();
		body.write(reply);
		body.close();
	}

	public static void main(String[] args) throws IOException
	{
		NoticeServer s = new NoticeServer(Integer.parseInt(args[0]));
		if (args.length > 1)
			for (String line : Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8))
			{
				String[] n = line.split("\\|", 3);
				if (n.length == 3)
					s.add(n[0], n[1], n[2]);
			}
		System.out.println("notice stand-in on http://127.0.0.1:" + s.getPort());
	}
}
