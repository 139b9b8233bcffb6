/*
 * Answers update checks from clients, each starting with a request type byte. VERSION replies with
 * the current version and the file port. GET_UPDATE_LIST_INFO reads a name, resolves it inside the
 * current version's directory of the download server's path, and replies with that file's MD5 hex
 * and size. The reply overwrites the request buffer.
 */
package shelby.updateService.server;

import java.io.File;
import java.io.IOException;

import mustang.codec.CodecKit;
import mustang.codec.MD5;
import mustang.io.ByteBuffer;
import mustang.net.AccessPort;
import mustang.net.Connect;
import mustang.xlib.FFile;
import mustang.xlib.FileFactory;

/**
 * 更新检查服务
 */
public class UpdateCheckPort extends AccessPort {

	/**
	 * 客户端验证VERSION是否合法
	 */
	public static final int VERSION = 1;
	
	/**
	 * Request carries a UTF name; reply is the file's MD5 hex string and its size as a long.
	 */
	public static final int GET_UPDATE_LIST_INFO=2;
	
	private static MD5 md5 = new MD5();

	int filePort;
	
	String home;

    String currentVersion = "1.0";
    
    DownloadServer server;

	/**
	 * 设置文件传送端口
	 * 
	 * @param filePort
	 *            int
	 */
	public void setFilePort(int filePort) {
		this.filePort = filePort;
	}
	
	public void setHome(String home) {
		this.home = home;
	}

	/**
	 * 设置当前版本 .
	 * 
	 * @param currentVersion
	 *            String
	 */
	public void setCurrentVersion(String currentVersion) {
		this.currentVersion = currentVersion;
	}

	/**
	 * 设置下载服务
	 */
	public void setDownloadServer(DownloadServer server) {
		this.server=server;
	}

	/**
	 * 处理客户端的请求
	 * 
	 * @param connect
	 *            Connect
	 * @param data
	 *            ByteBuffer
	 * @return ByteBuffer
	 */
	@Override
	public ByteBuffer access(Connect connect, ByteBuffer data) {
		int type = data.readByte();
		if (type == VERSION) {
			// The request is fully read, so clearing lets the reply reuse the same buffer.
			data.clear();
			data.writeUTF(currentVersion);
			data.writeShort(filePort);
		}else if(type ==GET_UPDATE_LIST_INFO){
			String name = data.readUTF();
			data.clear();
			// setDownloadServer must have been called, since this path starts from the server's
			// root.
			String versionBase = server.getPath() + home + File.separatorChar+currentVersion;
			String versionPath = versionBase+File.separatorChar+name;
			// Names that resolve outside the version directory, such as ones with "..", are
			// refused.
			if (!isWithin(versionBase, versionPath)) {
				throw new IllegalArgumentException("name error.");
			}
			FFile verFile  = (FFile) FileFactory.getFile(versionPath);
			// The whole file is read into memory to hash it.
			String fMd5 = new String(CodecKit.byteHex(md5.encode(verFile.read())));
			data.writeUTF(fMd5);
			data.writeLong(verFile.size());
		}
		return data;
	}

	private static boolean isWithin(String base, String path) {
		try {
			String b = new File(base).getCanonicalPath();
			String p = new File(path).getCanonicalPath();
			// The trailing separator stops a sibling like "1.0b" passing for base "1.0"; base
			// itself also fails. An IOException also counts as outside.
			String prefix = b.endsWith(File.separator) ? b : b + File.separator;
			return p.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

}
