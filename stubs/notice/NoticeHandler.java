// Stand-in for the game's notice logic (which notices a device gets; not in this tree): the
// handler of the game server's HTTP port 3 (conf/notice.xml sets it in the HttpPortService that
// shelby.httpserver.HttpPortServer dispatches by). NotificationService POSTs
// port=3&device=<id>[,<id>...]; the reply is Base64 of [u8 n] then n x [UTF title][UTF text]
// (mustang ByteBuffer strings),
// made from the notices it was given for those ids. Each notice is answered once.
// Notices: a file of lines device|title|text (setFile, the xml's file attribute).
package notice;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import mustang.codec.Base64;
import mustang.io.ByteBuffer;

import shelby.httpclient.HttpHandlerInterface;
import shelby.httpserver.HttpRequestMessage;

public class NoticeHandler implements HttpHandlerInterface
{
	private final List<String[]> notices = new ArrayList<String[]>();

	public void setFile(String file) throws IOException
	{
		for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8))
		{
			String[] n = line.split("\\|", 3);
			if (n.length == 3)
				add(n[0], n[1], n[2]);
		}
	}

	public synchronized void add(String device, String title, String text)
	{
		notices.add(new String[] {device, title, text});
	}

	public byte[] excute(HttpRequestMessage hrm, String cmd)
	{
		List<String> devices = Arrays.asList(String.valueOf(hrm.getParameter("device")).split(","));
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
		return reply;
	}

	public String excuteString(HttpRequestMessage hrm, String cmd)
	{
		return new String(excute(hrm, cmd), StandardCharsets.US_ASCII);
	}
}
