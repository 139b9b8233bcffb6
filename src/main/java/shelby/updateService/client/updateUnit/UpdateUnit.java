/*
 * Base record of one update step: file name, length, MD5, operation letter and finished flag,
 * built from values, a temp file header or a text record. start does nothing here; subclasses do
 * the work and report to listener. save writes the same comma-separated text the String
 * constructor parses.
 */
package shelby.updateService.client.updateUnit;

import mustang.event.ChangeAdapter;
import mustang.event.ChangeListener;
import mustang.io.ByteBuffer;
import mustang.text.TextKit;
import mustang.xlib.FFile;

import shelby.updateService.ConstDefine;

/** 更新单元
 * 
 * 
 */
public class UpdateUnit extends ChangeAdapter
{
	ChangeListener listener;
	/** 文件名*/
	String fileName;
	/** 长度*/
	long  length;
	/** md5码*/
	String md5;
	/** 操作字符*/
	char operate;
	/** 完成标志*/
	boolean finish;
	
	UpdateUnit(String fileName, long length,String md5, char operate)
	{
		this.fileName 	= fileName;
		this.length		= length;
		this.md5		= md5;
		this.operate		= operate;
	}
	UpdateUnit(FFile recordFile,String fileName, char operate)
	{
		// Reads length, skips the stored offset, then reads the MD5.
		ByteBuffer  data = new ByteBuffer(recordFile.read());
		this.fileName = fileName;
		this.operate = operate;
		this.length	 = data.readLong();
		data.readLong();
		this.md5	 = data.readUTF();
	}
	UpdateUnit(String recordDataText)
	{
		// Parses "name,length,md5,op" plus an optional fifth field; any fifth field, whatever its
		// text, marks the unit finished.
		String[] list = TextKit.split(recordDataText, ConstDefine.UPDATE_UNIT_SPLIT);
		this.fileName 	= list[0];
		this.length		= Long.parseLong(list[1]);
		this.md5		= list[2];
		this.operate	= list[3].charAt(0);
		if (list.length > 4)
		{
			this.finish = true;
		}
	}
	/** set finish
	 * 
	 * @param f
	 */
	public void setFinish(boolean f)
	{
		this.finish = f;
	}
	/** get fileName
	 * 
	 * @return
	 */
	public String getFileName()
	{
		return this.fileName;
	}
	/** get length
	 * 
	 * @return
	 */
	public long getLength()
	{
		return this.length;
	}
	/** get md5
	 * 
	 * @return
	 */
	public String getMd5()
	{
		return this.md5;
	}
	/** get operate
	 *
	 * @return
	 */
	public char getOperate()
	{
		return this.operate;
	}
	public void setListener(ChangeListener l)
	{
		this.listener = l;
	}
	/** 是否完成
	 * 
	 * @return
	 */
	public boolean isFinish()
	{
		return this.finish;
	}
	/** 开始操作
	 * 
	 *
	 */
	public void start()
	{
		
	}
	/** 保存操作记录
	 * 
	 * @return
	 */
	public String save()
	{
		String str;
		// Example: name a.jar, length 10, MD5 h, operation m, finished gives "a.jar,10,h,m,true".
		str = this.fileName + ConstDefine.UPDATE_UNIT_SPLIT;
		str = str + this.length + ConstDefine.UPDATE_UNIT_SPLIT + this.md5;
		str = str + ConstDefine.UPDATE_UNIT_SPLIT;
		str = str + this.operate;
		if (this.finish)
		{
			str = str + ConstDefine.UPDATE_UNIT_SPLIT;
			str = str + "true";
		}
		return str;
	}
}
