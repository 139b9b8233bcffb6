package shelby.updateService.server;

import java.io.File;

import mustang.net.expand.FilePort;
import mustang.util.VersionKit;

/**
 * 更新服务
 */
public class UpdateFilePort extends FilePort {

	String resDirectory;
	
	public void setResDirectroy(String resDirectory){
		this.resDirectory  = resDirectory;
	}
	
	@Override
	public String getFilePath(String name){
		return VersionKit.checkFormat(name)?super.getFilePath(name):getPath()+File.separator+resDirectory+File.separator+name;
	}
}
