/*
 * Update unit for add and modify records: start hands the name, length and MD5 to a new
 * FileDownloader, and change() turns that downloader's events into UPDATE_UNIT_SUCCESS or
 * UPDATE_FAIL for its own listener.
 */
package shelby.updateService.client.updateUnit;

import mustang.io.ByteBuffer;
import mustang.net.ConnectProducer;
import mustang.xlib.FFile;

import shelby.updateService.ConstDefine;

/** 下载更新单元
 * 
 * 
 */
public class DownloadUnit extends UpdateUnit 
{
	/**
	 * Filled in directly by UpdateUnitFactory, so they must be set before start.
	 */
	ConnectProducer producer;
	int	downloadPort;
	FileDownloader	downloader;
	public DownloadUnit(String fileName, long length, String md5, char operate) 
	{
		super(fileName, length, md5, operate);
	}
	public DownloadUnit(FFile recordFile, String fileName, char operate) 
	{
		super(recordFile, fileName, operate);
	}
	public DownloadUnit(String recordDataText) 
	{
		super(recordDataText);
	}
	public void start()
	{
		super.start();
		this.downloader = new FileDownloader(this.fileName, this.md5, this.length, this.downloadPort, this.producer);
		this.downloader.setListener(this);
		downloader.runDownload(new ByteBuffer());
	}
	public void change(Object source, int type)
	{
		super.change(source,type);
		if (source instanceof FileDownloader)
		{
			// DOWNLOAD_MD5_ERR is not handled here, since the downloader restarts the file itself.
			if (type == FileDownloader.DOWNLOAD_SUCCESS)
			{
				this.finish = true;
				if (this.listener != null)
				{
					this.listener.change(this, ConstDefine.UPDATE_UNIT_SUCCESS);
				}
			}
			else if (type == FileDownloader.DOWNLOAD_FAIL && this.listener != null)
			{
				this.listener.change(this, ConstDefine.UPDATE_FAIL);
			}
		}
	}
}
