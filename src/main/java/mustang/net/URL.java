package mustang.net;

/**
 * 连接地址, "protocol://host:port/file".
 */
public class URL {
	String protocol;
	String host;
	int port;
	String file;
	public URL(String url) {
		// Without "://" the protocol defaults to tcp. The path from the first '/' becomes file,
		// and the last ':' splits host from port. Example: "host:80/x" gives tcp, host, 80 and
		// "/x". With no ':' the port is 0, and a port that is not a number throws.
		int i = url.indexOf("://");
		protocol = i < 0 ? "tcp" : url.substring(0, i);
		String s = i < 0 ? url : url.substring(i + 3);
		i = s.indexOf('/');
		if (i >= 0) {
			file = s.substring(i);
			s = s.substring(0, i);
		}
		i = s.lastIndexOf(':');
		host = i < 0 ? s : s.substring(0, i);
		port = i < 0 ? 0 : Integer.parseInt(s.substring(i + 1));
	}
	public URL(String protocol, String host, int port, String file) {
		this.protocol = protocol;
		this.host = host;
		this.port = port;
		this.file = file;
	}
	public String getProtocol() {
		return protocol;
	}
	public String getHost() {
		return host;
	}
	public int getPort() {
		return port;
	}
	public String getFilePath() {
		return file;
	}
	@Override
	public String toString() {
		return protocol + "://" + host + ":" + port + (file != null ? file : "");
	}
}
