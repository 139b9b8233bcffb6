/*
 * Downloads one file in chunks into home plus name plus .tmp, a file holding a header of expected
 * length, an offset and the MD5 as UTF, then the received bytes. runDownload sends the plain name
 * and the current offset to the download port; action reads each reply and save appends its
 * payload. Once the count reaches the length, the MD5 of everything after the header is checked. A
 * match writes the plain file and deletes the temp file; a mismatch or overrun restarts from
 * offset zero; a transport error reports DOWNLOAD_FAIL.
 */
package shelby.updateService.client.updateUnit;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

import mustang.codec.CodecKit;
import mustang.codec.MD5;
import mustang.event.ActionEvent;
import mustang.event.ActionListener;
import mustang.event.ChangeListener;
import mustang.io.ByteBuffer;
import mustang.net.ConnectProducer;
import mustang.net.expand.DataAccessHandler;
import mustang.timer.TimerCenter;
import mustang.xlib.FFile;

import shelby.updateService.ConstDefine;

/** 文件下载器
 * 
 * 
 */
public class FileDownloader implements ActionListener
{
	/** 文件md5校验错误*/
	public static final int DOWNLOAD_MD5_ERR = 101;
	/** 文件下载成功*/
	public static final int DOWNLOAD_SUCCESS = 100;
	/** 文件下载失败*/
	public static final int DOWNLOAD_FAIL = 102;
	public static final String TEMP_SUFFIX = ".tmp";
	long	offset;
	long	length;
	String 	md5;
	int downloadPort;
	ConnectProducer producer;
	String fileName;
	/**
	 * Bytes skipped at the start of the temp file before hashing; UpdateUnitFactory reads the same
	 * span to recover length and MD5.
	 */
	public static final int FILE_INFO_LENGTH = 49;
	ChangeListener listener;
	/** 文件下载器
	 * 
	 * @param file
	 * @param fileName
	 * @param downloadPort
	 * @param producer
	 */
	public FileDownloader(FFile file, String fileName, int downloadPort, ConnectProducer producer)
	{
		super();
		// Rebuilds state from an existing temp header in the order length, offset, MD5; the caller
		// passes the plain name and the suffix is added here.
		this.downloadPort = downloadPort;
		this.producer = producer;
		this.fileName = fileName + TEMP_SUFFIX;
		ByteBuffer data = new ByteBuffer(file.read());
		this.length = data.readLong();
		this.offset = data.readLong();
		this.md5 = data.readUTF();
	}
	/** 文件下载器
	 * 
	 * @param fileName
	 * @param md5
	 * @param length
	 * @param downloadPort
	 * @param producer
	 */
	public FileDownloader(String fileName, String md5, long length, int downloadPort, ConnectProducer producer)
	{
		// Fresh download: createTmpFile writes a new header with offset zero, erasing any earlier
		// temp content.
		this.downloadPort = downloadPort;
		this.producer = producer;
		this.fileName = fileName + TEMP_SUFFIX;
		this.length = length;
		this.md5 = md5;
		this.createTmpFile();
	}
	public void setListener(ChangeListener l)
	{
		this.listener = l;
	}
	/** 创建临时文件
	 * 
	 *
	 */
	public void createTmpFile()
	{
		// Offset is reset even when the path lies outside home and no file is written.
		this.offset = 0;
		if (!isInsideHome(this.fileName))
		{
			return;
		}
		String path = ConstDefine.home+this.fileName;
		File tmpFile = new File(path);
		File pFile = tmpFile.getParentFile();
		if (pFile != null && !pFile.exists())
		{
			pFile.mkdirs();
		}
		try
		{
			tmpFile.createNewFile();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// Header order must match what the FFile constructor and UpdateUnitFactory read back:
		// length, offset, MD5.
		ByteBuffer data = new ByteBuffer();
		data.writeLong(this.length);
		data.writeLong(this.offset);
		data.writeUTF(this.md5);
		try
		{
			FileOutputStream out = new FileOutputStream(tmpFile);
			out.write(data.getArray(), data.offset(), data.top());
			out.flush();
			out.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	/** 运行下载
	 * 
	 * @param data
	 */
	public void runDownload(ByteBuffer data)
	{
		data.clear();
		
		// Drops the temp suffix: for "lib/a.jar.tmp" the server is asked for "lib/a.jar".
		String name = this.fileName.substring(0, this.fileName.lastIndexOf('.'));
		System.out.println(".....::::"+name+"    "+this.offset);
		data.writeUTF(name);
		data.writeLong(this.offset);
		DataAccessHandler.getInstance().access(this.producer.getConnect(),this.downloadPort,
												data, this, "callback", TimerCenter.getMillisTimer());
	}
	/** 保存数据
	 * 
	 * @param data
	 * @return
	 */
	public int save(ByteBuffer data)
	{
		// Returns -1 for a name outside home; action then neither retries nor notifies.
		if (!isInsideHome(this.fileName))
		{
			return -1;
		}
		try
		{
			String path = ConstDefine.home + fileName;
			FileOutputStream out = new FileOutputStream(ConstDefine.home+this.fileName,true);
			out.write(data.getArray(), data.offset(), data.length());
			out.flush();
			out.close();
			// Offset becomes the server's offset plus this chunk: a reply at offset 400 with 200
			// bytes gives 600, and if length is 600, verification starts.
			this.offset+=data.length();
			if (this.offset == this.length)
			{
				MD5			md5 = new MD5();
				RandomAccessFile file = new RandomAccessFile(path, "r");
				// Only the bytes after the header are hashed and copied into the plain file.
				file.seek(FILE_INFO_LENGTH);
				int				fileLen = (int)(file.length() - FILE_INFO_LENGTH);
				byte[]  b = new byte[fileLen];
				file.readFully(b);
				md5.encode(b);
				String md5Str = new String(CodecKit.byteHex(md5.encode(b)));
				file.close();
				System.out.println(md5Str);
				System.out.println(this.md5);
				if (md5Str.equals(this.md5))
				{
					String filePath = path.substring(0,path.length() - TEMP_SUFFIX.length());
					FileOutputStream plainOut = new FileOutputStream(filePath);
					plainOut.write(b);
					plainOut.flush();
					plainOut.close();
					File f = new File(path);
					f.delete();
					if (this.listener != null)
					{
						this.listener.change(this, DOWNLOAD_SUCCESS);
					}
					return DOWNLOAD_SUCCESS;
				}
				else
				{
					if (this.listener != null)
					{
						this.listener.change(this, DOWNLOAD_MD5_ERR);
					}
					return DOWNLOAD_MD5_ERR;
				}
			}
			else if (this.offset > this.length)
			{
				// Receiving more bytes than expected is treated like an MD5 mismatch, so the file
				// restarts.
				if (this.listener != null)
				{
					this.listener.change(this, DOWNLOAD_MD5_ERR);
				}
				return DOWNLOAD_MD5_ERR;
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// 0 means keep downloading; an IOException also ends here, so action requests again from
		// the current offset.
		return 0;
	}
	private static boolean isInsideHome(String name)
	{
		try
		{
			File base = new File(ConstDefine.home + "x").getCanonicalFile().getParentFile();
			File target = new File(ConstDefine.home + name).getCanonicalFile();
			for (File p = target.getParentFile(); p != null; p = p.getParentFile())
			{
				if (p.equals(base))
				{
					return true;
				}
			}
			return false;
		}
		catch (IOException e)
		{
			return false;
		}
	}
	public void action(ActionEvent event)
	{
		if (event.action.equals("callback"))
		{
			if (event.type == 1)
			{
				ByteBuffer data = (ByteBuffer)event.parameter;
				// 跳过响应头中不需要的字段
				data.readUTF();
				data.readLong();
				data.readLong();
				data.readByte();
				// The server's offset replaces the local one, so the next request and the
				// completion check follow the server.
				this.offset					= data.readLong();
				data.readInt();
				int saveState = this.save(data);
				// On mismatch or overrun the temp file is deleted, rewritten with offset zero and
				// requested from the start; DOWNLOAD_SUCCESS and -1 end the request loop.
				if (saveState == DOWNLOAD_MD5_ERR)
				{
					File f = new File(ConstDefine.home + this.fileName);
					f.delete();
					this.createTmpFile();
					this.runDownload(data);
				}
				else if (saveState == 0)
				{
					this.runDownload(data);
				}
			}
			else
			{
				((Exception)event.parameter).printStackTrace();
				if (this.listener != null)
				{
					this.listener.change(this, DOWNLOAD_FAIL);
				}
			}
		}
	}
}
