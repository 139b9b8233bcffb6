/*
 * Builds difference lists between version directories of the projects named in downloadList. build
 * lists each project directory under path and hands every subdirectory name to setVersion, which
 * records it in the version map and, on a change, calls createDifferenceslist to compare that
 * version's res tree with each version it outranks.
 */
package shelby.updateService.server;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import mustang.text.TextKit;
import mustang.util.FileComparator;
import mustang.util.VersionKit;
import mustang.xlib.FFile;
import mustang.xlib.FileFactory;

public class DownloadServer {
	/**
	 * Each version keeps its files under this subdirectory, and only these trees are compared.
	 */
	public static final String RES_DIRECTORY = "res"+ File.separatorChar;
	int maxLength = 128000;
	// version信息
	HashMap version = new HashMap();

	// 根路径
	String   path = "."+File.separatorChar;
	/**
	 * Project names are separated by ':', so "a:b" builds b first, then a.
	 */
	String downloadList = "";

	public void setDownloadList(String downloadList) {
		this.downloadList = downloadList;
	}
	
	public void setPath(String path) {
		this.path = path;
	}

	public String getPath(){
		return path;
	}
	
	public void build(){
		String[] fileNameList = TextKit.split(downloadList, ":");
		for(int i=fileNameList.length-1;i>=0;i--){
			FFile projectDirectory = (FFile)FileFactory.getFile(this.path + fileNameList[i]);
			String[] versionFileNameList = projectDirectory.listFile();
			for(int j=0;j<versionFileNameList.length;j++){
				// Only entries ending in the separator are taken as version directories; other
				// entries are skipped.
				if(versionFileNameList[j].charAt(versionFileNameList[j].length()-1) == File.separatorChar){
					setVersion(fileNameList[i],versionFileNameList[j].substring(0,versionFileNameList[j].length()-1),fileNameList[i]);
				}
			}
		}
	}
	
	public void setVersion(String name,String ver,String home) {
		if (name == null) {
			throw new IllegalArgumentException("name is null.");
		}
		if (ver == null) {
			throw new IllegalArgumentException("ver is null.");
		}
		if (!VersionKit.checkFormat(ver)) {
			throw new IllegalArgumentException("ver format error.");
		}
		String oldVer = (String) version.get(name);
		version.put(name, ver);
		// Lists are written only when the recorded version is new or differs, so repeating the
		// same version does no file work.
		if (oldVer == null || !oldVer.equals(ver)) {
			createDifferenceslist(ver,home);
		}
	}
	
	public void createDifferenceslist(String ver,String home){
		String homePath = path + home;
		String versionPath = path + home+ File.separatorChar +ver;
		FFile directory = (FFile) FileFactory.getFile(homePath);
		FFile verFile  = (FFile) FileFactory.getFile(versionPath);
		FFile src = (FFile)verFile.getSubFile(RES_DIRECTORY);
		String[] subDirect = directory.listFile();
		String verFileName = ver + File.separatorChar;
		String differences;
		for(int i=subDirect.length-1;i>=0;i--){
			// A positive result means ver ranks above this sibling, so each list runs from an
			// older version to ver.
			if(VersionKit.versionCompara(ver, subDirect[i].substring(0,subDirect[i].length()-1))>0 && 
					subDirect[i].charAt(subDirect[i].length()-1)==File.separatorChar){
				FFile verDirect = (FFile)directory.getSubFile(subDirect[i]);
				FFile tempSrc = (FFile)verDirect.getSubFile(RES_DIRECTORY);
				differences = FileComparator.comparatorDirectory(src, tempSrc,null);
				// Both absolute res prefixes are stripped, so the entries become paths relative to
				// res.
				differences = TextKit.replaceAll(differences,versionPath+File.separatorChar+RES_DIRECTORY,"");
				differences = TextKit.replaceAll(differences,homePath+File.separatorChar+subDirect[i]+RES_DIRECTORY,"");
				// The list is named after the older version inside the new version's directory, so
				// for ver "1.2" and sibling "1.0/" the name ends in "1.2/1.0".
				File file = new File(directory.getName()+File.separator + verFileName + subDirect[i].substring(0,subDirect[i].length()-1));
				// The stream below opens in append mode, so an old list is deleted first to keep
				// stale entries out.
				if(file.exists()){
					file.delete();
				}
				try {
					file.createNewFile();
					FileOutputStream outStream = new FileOutputStream(file,true);
					outStream.write(differences.getBytes("utf-8"));
					outStream.flush();
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public static void main(String[] args) {
		DownloadServer server = new DownloadServer() ;
		server.downloadList = "test";
		server.build();
	}
}
