/*
 * Update unit for a delete record: start removes the named file under home, but only when its
 * canonical path lies inside home, then marks itself finished and reports UPDATE_UNIT_SUCCESS to
 * its listener.
 */
package shelby.updateService.client.updateUnit;

import java.io.File;
import java.io.IOException;

import mustang.xlib.FFile;

import shelby.updateService.ConstDefine;

/** 删除更新单元
 * 
 * 
 */
public class DeleteUpdateUnit extends UpdateUnit 
{

	public DeleteUpdateUnit(String fileName, long length, String md5,
			char operate) 
	{
		super(fileName, length, md5, operate);
	}

	public DeleteUpdateUnit(FFile recordFile, String fileName, char operate) 
	{
		super(recordFile, fileName, operate);
	}

	public DeleteUpdateUnit(String recordDataText) 
	{
		super(recordDataText);
	}
	public void start()
	{
		super.start();
		if (isInsideHome(this.fileName))
		{
			File f = new File(ConstDefine.home + this.fileName);
			f.delete();
		}
		// Success is reported even when the name was outside home or File.delete returned false,
		// so the update loop always moves on.
		this.finish = true;
		if (this.listener != null)
		{
			this.listener.change(this,ConstDefine.UPDATE_UNIT_SUCCESS);
		}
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
	
}
