/*
 * Runs the client update loop: initUpdateInfo reads the local version, and versionCheck asks the
 * version port for the next version and the download port. If they differ, configureUpdateInfo
 * runs the units of the record file named after the current version, first downloading that file
 * when it is missing. Units start one at a time through next() and report back to change(). When
 * none is unfinished, the record is saved, the next version becomes current and is written to the
 * version file, and the check repeats until the server's version matches.
 */
package shelby.updateService.client;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import mustang.event.ActionEvent;
import mustang.event.ActionListener;
import mustang.event.ChangeAdapter;
import mustang.event.ChangeListener;
import mustang.io.ByteBuffer;
import mustang.net.NBConnectProducer;
import mustang.net.URL;
import mustang.net.expand.ConnectFactory;
import mustang.net.expand.DataAccessHandler;
import mustang.set.ArrayList;
import mustang.text.TextKit;
import mustang.timer.TimerCenter;
import mustang.xlib.FFile;
import mustang.xlib.FileFactory;

import shelby.updateService.ConstDefine;
import shelby.updateService.client.updateUnit.UpdateUnit;
import shelby.updateService.client.updateUnit.UpdateUnitFactory;

/** 更新中心
 * 
 * 
 */
public class UpdateCenter extends ChangeAdapter implements ActionListener
{
	int versionPort;
	UpdateUnitFactory unitFactory;
	NBConnectProducer	producer;
	ArrayList			updateList = new ArrayList();
	int					downloadPort;
	String				nextVersion;
	/**
	 * Current version: also the record file's name under home and the tag that routes the
	 * version-check reply in action.
	 */
	String				version;
	UpdateUnit		  unit;
	ChangeListener 		listener;
	int state;
	/**设置版本服务端口
	 * 
	 * @param versionPort
	 */
	public void setVersionPort(int versionPort)
	{
		this.versionPort = versionPort;
	}
	/** 设置单元工厂
	 * 
	 * @param unitFactory
	 */
	public void setUnitFactory(UpdateUnitFactory	unitFactory)
	{
		this.unitFactory = unitFactory;
	}
	
	public void setListener(ChangeListener l)
	{
		this.listener = l;
	}
	/** 设置url
	 * 
	 * @param url
	 */
	public void setUrl(String url)
	{
		// The producer is created once; later calls only replace its URL and call timerStart
		// again.
		if (this.producer == null)
		{
			this.producer = new NBConnectProducer();
			this.producer.setConnectFactory(ConnectFactory.getFactory());
		}
		this.producer.setURL(new URL(url));
		this.producer.timerStart();
	}
	/** 配置更新信息
	 * 
	 * 
	 */
	public void configureUpdateInfo()
	{
		// If the record file exists, its units are run. If only its .tmp exists, the record is
		// downloaded again using the length and MD5 in that header. If neither exists, the server
		// is first asked for its MD5 and length.
		String path = ConstDefine.home + version;
		FFile f = (FFile)FileFactory.getFile(path);
		if (f != null)
		{
			String strs[] = TextKit.split(new String(f.read()),ConstDefine.UPDATE_TEXT_SPLIT);
			this.updateList.clear();
			// Entries are added last to first, so "x|y|z" gives the list [z, y, x] and next(),
			// scanning from the end, starts x first.
			for (int i=strs.length-1;i>=0;i--)
			{
				if (strs[i].length() > 0 && !strs[i].equals(""))
				{
					UpdateUnit unit = this.unitFactory.createUnit(strs[i]);
					unit.setListener(this);
					this.updateList.add(unit);
				}
			}
			next();
		}
		else
		{
			FFile updateFile = (FFile)FileFactory.getFile(path+".tmp");
			if(updateFile!=null)
			{
				// Its file name equals version, which is how change() recognises the finished
				// record download and reloads.
				UpdateUnit unit = this.unitFactory.createUnit(version,ConstDefine.OPERATOR_A);
				this.unit = unit;
				unit.setListener(this);
				unit.start();
			}
			else
			{
				ByteBuffer data = new ByteBuffer();
				data.writeByte(ConstDefine.VERSION_MD5);
				data.writeUTF(version);
				DataAccessHandler.getInstance().access(this.producer.getConnect(),this.versionPort,data,this,
														"version_md5_callBack", TimerCenter.getMillisTimer());
			}
		}
	}
	/** 版本检测
	 * 
	 * 
	 */
	public void versionCheck()
	{
		ByteBuffer data = new ByteBuffer();
		data.writeByte(ConstDefine.GET_VERSION);
		// action matches the reply by comparing this tag with version at the moment the reply
		// arrives.
		DataAccessHandler.getInstance().access(this.producer.getConnect(),this.versionPort,data,this,
												this.version, TimerCenter.getMillisTimer());
		state = ConstDefine.STATE_VERSION_CHECK;
	}
	/** 初始化更新信息
	 *
	 *
	 */
	public void initUpdateInfo()
	{
		this.version = this.readCurrentVersion();
		this.versionCheck();
	}

	public void action(ActionEvent e)
	{
		// Type 1 carries the ByteBuffer reply; any other type carries an Exception.
		if (e.action.equals(this.version))
		{
			if (e.type == 1)
			{
				ByteBuffer	data = (ByteBuffer)e.parameter;
				// Reply layout: next version as UTF, then the download port as a short.
				this.nextVersion = data.readUTF();
				this.downloadPort = data.readShort();
				if (unitFactory == null)
				{
					unitFactory = new UpdateUnitFactory();
				}
				// Set before any unit is created, because the factory copies producer and port
				// into each DownloadUnit it builds.
				unitFactory.setConnectProducer(this.producer);
				unitFactory.setDownloadPort(this.downloadPort);
				if (this.nextVersion.equals(this.version))
				{
					if(this.listener!=null)
					{
						this.listener.change(this, ConstDefine.UPDATE_SUCCESS);
					}
				}
				else
				{
					// A listener decides when to call configureUpdateInfo; without one the update
					// starts at once.
					if (this.listener != null)
					{
						this.listener.change(this, ConstDefine.NEW_VERSION);
					}
					else
					{
						this.configureUpdateInfo();
					}
				}
			}
			else
			{
				((Exception)e.parameter).printStackTrace();
				if (this.listener != null)
				{
					this.listener.change(this, ConstDefine.UPDATE_FAIL);
				}
			}
		}
		else if (e.action.equals("version_md5_callBack"))
		{
			if (e.type == 1)
			{
				ByteBuffer	buffer 		= (ByteBuffer)e.parameter;
				String		  fileMd5	= buffer.readUTF();
				long		  length	= buffer.readLong();
				UpdateUnit unit = this.unitFactory.createUnit(version,length,fileMd5,ConstDefine.OPERATOR_A);
				unit.setListener(this);
				this.unit = unit;
				unit.start();
			}
			else
			{
				((Exception)e.parameter).printStackTrace();
				if (this.listener != null)
				{
					this.listener.change(this, ConstDefine.UPDATE_FAIL);
				}
			}
		}
	}
	/** 获取全部文件大小
	 * 
	 * @return
	 */
	public long getAllFileSize()
	{
		// Add and modify units count whether finished or not, delete units never: a 100-byte add,
		// a 50-byte modify and a delete give 150.
		long   size = 0;
		for (int i=this.updateList.size()-1;i>=0;i--)
		{
			UpdateUnit unit = (UpdateUnit)this.updateList.get(i);
			if (unit.getOperate() == ConstDefine.OPERATOR_A ||unit.getOperate() == ConstDefine.OPERATOR_M)
			{
				size += unit.getLength(); 
			}
		}
		return size;
	}
	/** 获取文件数量
	 * 
	 * @return
	 */
	public int getFileQuantity()
	{
		int   quantity = 0;
		for (int i=this.updateList.size()-1;i>=0;i--)
		{
			UpdateUnit unit = (UpdateUnit)this.updateList.get(i);
			if (unit.getOperate() == ConstDefine.OPERATOR_A || unit.getOperate() == ConstDefine.OPERATOR_M)
			{
				quantity++;
			}
		}
		return quantity;
	}
	/** 更新中的文件名称
	 * 
	 * @return
	 */
	public String getUpdatingFileName()
	{
		return this.unit != null ?this.unit.getFileName() : null;
	}
	/** 读取当前版本
	 * 
	 */
	public String readCurrentVersion()
	{
		// The whole file content, whitespace included, becomes the version string.
		String path = ConstDefine.home+ConstDefine.VERSION_FILE;
		FFile f = (FFile)FileFactory.getFile(path);
		return new String(f.read());
	}
	/** 保存当前版本
	 * 
	 */
	public void writeCurrentVersion(String version)
	{
		String path = ConstDefine.home + ConstDefine.VERSION_FILE;
		try
		{
		File file = new File(path);
		if(!file.exists())
		{
			file.createNewFile();
		}
		FileOutputStream fos = new FileOutputStream(file);
		fos.write(version.getBytes());
			fos.flush();
			fos.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
	}
	/** 保存更新记录
	 * 
	 *
	 */
	public void writeUpdateRecord()
	{
		// Walking from the end restores the record's text order; each entry, finished flag
		// included, is followed by '|'.
		String str = "";
		for (int i=this.updateList.size()-1;i>=0;i--)
		{
			UpdateUnit unit = (UpdateUnit)this.updateList.get(i);
			str = str + unit.save() + ConstDefine.UPDATE_TEXT_SPLIT;
		}
		if (!isInsideHome(version))
		{
			return;
		}
		String path = ConstDefine.home + version;
		File file = new File(path);

		try
		{
			if(!file.exists())
			{
				file.createNewFile();
			}
			
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(str.getBytes());
			fos.flush();
			fos.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * True only when an ancestor of the canonical target equals the canonical home, so home itself
	 * and names climbing out via .. give false, as does an IOException; resolving home+"x" and
	 * taking its parent canonicalises home despite its trailing separator.
	 */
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
	public void change(Object source, int type)
	{
		super.change(source,type);
		if (type == ConstDefine.UPDATE_UNIT_SUCCESS && source instanceof UpdateUnit)
		{
			UpdateUnit unit = (UpdateUnit)source;
			// A finished unit named after version is the record download, so the record, now
			// present, is loaded and run.
			if (unit.getFileName().equals(this.version))
			{
				this.configureUpdateInfo();
			}
			else
			{
				// With no unfinished unit left, the record is saved, nextVersion is adopted,
				// persisted and checked again, so several versions can be applied in a row.
				if (this.next() == null)
				{
					this.writeUpdateRecord();
					this.version = this.nextVersion;
					this.writeCurrentVersion(version);
					this.versionCheck();
				}
			}
		}
		else if (type == ConstDefine.UPDATE_FAIL && this.listener != null)
		{
			this.listener.change(this, ConstDefine.UPDATE_FAIL);
		}
	}
	/** 启动: UpdateCenter URL 本地目录 版本端口, 例如 tcp://127.0.0.1:8000 client 31
	 * 
	 */
	public static void main(String[] args)
	{
		new shelby.fore.Main().start();
		ConstDefine.home = args[1] + File.separator;
		final UpdateCenter center = new UpdateCenter();
		center.setVersionPort(Integer.parseInt(args[2]));
		center.setListener(new ChangeAdapter()
		{
			public void change(Object source, int type)
			{
				// The center only ever sends NEW_VERSION, UPDATE_FAIL and UPDATE_SUCCESS, so the
				// last branch is success and exits with 0.
				if (type == ConstDefine.NEW_VERSION)
				{
					center.configureUpdateInfo();
				}
				else if (type == ConstDefine.UPDATE_FAIL)
				{
					System.out.println("update failed, version " + center.version);
					System.exit(1);
				}
				else
				{
					System.out.println("version " + center.version);
					System.exit(0);
				}
			}
		});
		center.setUrl(args[0]);
		center.producer.collate(System.currentTimeMillis());
		center.initUpdateInfo();
	}
	/**
	 * Starts and returns the first unfinished unit found from the end; null when the list is empty
	 * or every unit is finished.
	 */
	public UpdateUnit next()
	{
		for (int i=this.updateList.size()-1;i>=0;i--)
		{
			UpdateUnit un = (UpdateUnit)this.updateList.get(i);
			if (!un.isFinish())
			{
				un.setListener(this);
				this.unit = un;
				un.start();
				return un;
			}
		}
			return null;
	}
}
