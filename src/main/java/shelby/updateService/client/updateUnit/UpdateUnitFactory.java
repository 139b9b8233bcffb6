/*
 * Builds update units by operation letter and gives download units the connect producer and
 * download port it holds; these must be set first because they are copied at creation. The three
 * createUnit forms start from a text record, from a temp file header, or from explicit values.
 */
package shelby.updateService.client.updateUnit;

import mustang.io.ByteBuffer;
import mustang.net.ConnectProducer;
import mustang.text.TextKit;
import mustang.xlib.FFile;
import mustang.xlib.FileFactory;

import shelby.updateService.ConstDefine;

/** 升级单元工厂
 * 
 * 
 */
public class UpdateUnitFactory
{
	ConnectProducer producer;
	int				downloadPort;
	/**设置连接提供器
	 * 
	 * @param producer
	 */
	public void setConnectProducer(ConnectProducer producer)
	{
		this.producer = producer;
	}
	/**设置下载端口
	 * 
	 * @param downloadPort
	 */
	public void setDownloadPort(int downloadPort)
	{
		this.downloadPort = downloadPort;
	}
	/** 创建updateUnit
	 * 
	 * @param str
	 * @return
	 */
	public UpdateUnit createUnit(String str)
	{
		UpdateUnit unit = null;
		// A null or empty record yields null.
		if (str != null && str.length() > 0)
		{
			String[] strs = TextKit.split(str,ConstDefine.UPDATE_UNIT_SPLIT);
			long length = Long.parseLong(strs[1]);
			unit = this.createUnit(strs[0], length, strs[2], strs[3].charAt(0));
			// A fifth field marks the unit finished, as in UpdateUnit's text constructor.
			if (strs.length > 4)
			{
				unit.setFinish(true);
			}
		}
		return unit;
	}
	/** 创建updateUnit
	 * 
	 * @param fileName
	 * @param operate
	 * @return
	 */
	public UpdateUnit createUnit(String fileName,char operate)
	{
		UpdateUnit unit = null;
		// Only the first FILE_INFO_LENGTH bytes of the temp file are read for length and MD5; null
		// when no temp file exists.
		String path = ConstDefine.home + fileName + FileDownloader.TEMP_SUFFIX;
		FFile   file = (FFile)FileFactory.getFile(path);
		if (file != null)
		{
			ByteBuffer buffer = new ByteBuffer(file.read(0, FileDownloader.FILE_INFO_LENGTH));
			long length = buffer.readLong();
			buffer.readLong();
			String md5 = buffer.readUTF();
			unit = this.createUnit(fileName, length,md5, operate);
		}
		return unit;
	}
	/** 创建更新单元
	 *  @param fileName
	 *  @param operate
	 *  @param  length
	 *  @param  md5
	 *  @return UpdateUnit
	 * 
	 */
	public UpdateUnit createUnit(String fileName, long length, String md5,char operate)
	{
		UpdateUnit unit = null;
		// 'a' and 'm' both become DownloadUnit, 'd' becomes DeleteUpdateUnit, and any other letter
		// returns null.
		switch(operate)
		{
			case ConstDefine.OPERATOR_A :
			case ConstDefine.OPERATOR_M :
				DownloadUnit unitD = new DownloadUnit(fileName, length, md5, operate);
				unit = unitD;
				unitD.downloadPort = this.downloadPort;
				unitD.producer = this.producer;
				break;
			case ConstDefine.OPERATOR_D :
				unit = new DeleteUpdateUnit(fileName, length, md5,operate);
			break;
		}
		return unit;
	}
}
