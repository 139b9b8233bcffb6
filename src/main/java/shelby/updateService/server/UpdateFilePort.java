/*
 * Serves update files: names in version format resolve through FilePort, while other names resolve
 * under the resource directory and fail with error 570 if they escape it.
 */
package shelby.updateService.server;

import java.io.File;
import java.nio.file.Paths;

import mustang.net.DataAccessException;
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
		String res = getPath()+File.separator+resDirectory;
		// a name other than a version's list stays inside the resource directory
		if(!VersionKit.checkFormat(name) && !Paths.get(res, name).normalize().startsWith(Paths.get(res).normalize()))
			throw new DataAccessException(570, err1+":"+name);
		// Version-format names skip the resource directory and use the parent's lookup.
		return VersionKit.checkFormat(name)?super.getFilePath(name):res+File.separator+name;
	}
}
