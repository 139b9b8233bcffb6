package mustang.util;

import java.io.FileNotFoundException;

import mustang.codec.CodecKit;
import mustang.codec.MD5;
import mustang.text.TextKit;
import mustang.xlib.FFile;
import mustang.xlib.File;
import mustang.xlib.FileFactory;

/**
 * A classic Mode is 
 *			file1 is "./dothing"
 *			file2 is "./dothing-demo"
 *			result is "dothing-demo.jar,7,895caaa97440784e7dd80f00fasdfsbd6c45,a|dothing-demo.jar,7,895caaa97440784e7dd80f00f60c45,m|"
 *          When could not find file2 that have a file1 ,it explain that  new add a new file .
 *      if file2 that have more than the file1 or  more than the file1 of the same path name ,it explain that  Deleted file.
 *          the file2 and file1 the same path name ,but file md5 value is difference ,it explain that modifiy file.
 * File is "dothing-demo.jar" ,record Fields is file name,size, md5 value, record type 
 * it return is Refactoring that result and file2 of all records,if the two file is same, it result is empty string，
 * 
 * and, a|:new add a new file
 * 	      m|:modifiy file
 *        d|:Deleted file
 *  Note: result is a String value.
 *        separator is "|".
 *        record Fields separator is ",".
 *
 */
public class FileComparator {

	/**
	 * The one MD5 instance shared by every method here; the String overload of comparatorDirectory
	 * holds its lock for the whole comparison.
	 */
	private static MD5 md5 = new MD5();
	/**
	 * public static String comparatorDirectory(String file1,String file2, String result) throws FileNotFoundException 
	 * 
	 * This method will compare the  file1 and file2 ,the same one as public static String comparatorDirectory(FFile f1,FFile f2, String result) 
	 * method description.
	 * 
	 * @throws FileNotFoundException
	 * 			if file1 or file2 does not exist or is not a DIRECTORY
	 */
	public static String comparatorDirectory(String file1,String file2, String result)  throws FileNotFoundException {
		// Both paths must resolve to existing entries that are not plain files before any
		// comparing starts.
		synchronized(md5){
			FFile f1 = (FFile) FileFactory.getFile(file1);
			if(f1 == null)
				throw new FileNotFoundException("have not ["+file1+"]");
			
			FFile f2 = (FFile) FileFactory.getFile(file2);
			if(f2 == null)
				throw new FileNotFoundException("have not ["+file2+"]");
			
			if(f1.getType() == File.FILE)
					throw new FileNotFoundException("file1 is not DIRECTORY");
			
			if(f2.getType() == File.FILE)
					throw new FileNotFoundException("file2 is not DIRECTORY");
			
			return comparatorDirectory(f1, f2, result);
		}
	}

	/**
	 *  public static String comparatorDirectory(FFile f1,FFile f2, String result)
	 * 	It will iterate over the file f1 recursively all subfiles, if the file in the file f2 does not exist ,it description 
	 * this File is a new file and If this file name and path also exists, but file md5 value is difference ,
	 * it explain that modifiy file , 
	 * file2 more than the file1 or file2 have more than the file1 of the same path name ,it explain that Deleted file.
	 */
	public static String comparatorDirectory(FFile f1,FFile f2, String result){
		// Records from the whole walk are appended to result and returned. Nested calls pass the
		// running string in and get the longer string back.
		String[] list1 = f1.listFile();
		String[] list2 = f2.listFile();
		
		if(result == null)
			result = "";
		
		// With both listings null, the incoming result is returned unchanged.
		if((list1 == null) && (list2 == null)){
			return result;
		}
		else if((list1 == null) || (list1.length <= 0)){
			// With f1 empty, every record under f2 is first tagged with the placeholder SC, then
			// retagged SD, so all of them read as deleted.
			return TextKit.replaceAll(
					listDirectory(f2, result, true),SC,SD);
		}
		
		
		// With f2 empty, everything under f1 is tagged SA, so it reads as added.
		if((list2 == null) || (list2.length <= 0)){
			return TextKit.replaceAll(
					listDirectory(f1, result, true),SC,SA);
		}
		
		// First pass goes over f1's names, last entry first, and covers names missing from f2 as
		// well as names present in both.
		for(int i=list1.length-1; i>=0; --i){
			File subF1 = f1.getSubFile(list1[i]);
			File subF2 = f2.getSubFile(list1[i]);
			
			
			// A name missing from f2 is added. A plain file gives one record; a directory gives
			// one record per file beneath it.
			if(subF2 == null){
				if(subF1.getType() == File.FILE)
					result += newFileRecord(subF1);
				else
					result = TextKit.replaceAll(
							listDirectory(subF1, result, true),SC,SA);
			}
			else{
				// The name exists in both, and the f2 side is a plain file. modifFileRecord
				// returns "" when the hashes match, so unchanged files add nothing.
				if(subF2.getType() == File.FILE){
					result += modifFileRecord(subF1, subF2);
				}else{
					// Both are directories, so the recursion appends their differences to the same
					// running result.
					result = comparatorDirectory((FFile)subF1, (FFile)subF2, result);
				}
			}
		}
		
		// Second pass only acts on names absent from f1. Names in both were already handled in the
		// first pass.
		for(int i=list2.length-1; i>=0; --i){
			File subF1 = f1.getSubFile(list2[i]);
			File subF2 = f2.getSubFile(list2[i]);
			
			if(subF1 == null){
				if(subF2 .getType() == File.FILE)
					result += delFileRecord(subF2);
				else
					result = TextKit.replaceAll(
							listDirectory(subF2, result, true),SC,SD);
			}			
		}
		
		return result;
	}
	
	/**
	 * public static String listDirectory(File f, String result, boolean sub)
	 * 
	 * This method will iterate over the file f recursively all subfiles, and identify the path,size,md5value,  and connected to string record of intermediate target And return.
	 */
	public static String listDirectory(File f, String result, boolean sub){
		if(result == null){
			result = new String("");
		}
		
		if(f == null || f.getType() == File.FILE)
			return result;
			
		String[] list = f.listFile();
		for(int i=list.length-1; i>=0; --i){
			File sf = ((FFile)f).getSubFile(list[i]);
			
			// Records here carry the placeholder SC; callers swap it for SA or SD. The name is the
			// parent name, a separator and the entry name, e.g. "lib/a.jar,7,<hex>,%s%|".
			if(sf.getType() == File.FILE || !sub){
				newFileRecord(sf);
				byte[] b= md5.encode(sf.read());				
				result += f.getName() + java.io.File.separatorChar + 
					list[i] + SF + sf.size() + SF + 
					new String(CodecKit.byteHex(b)) + SF + SC + SEP;
			}
			else
				result = listDirectory(sf, result, sub);
		}

		return result;
	}
	
	/**
	 * return record  this FIle name .size,md5 value and String SA meaning is new add File.
	 */
	public static String newFileRecord(File f){
		byte[] b= md5.encode(f.read());
		return f.getName() + SF + f.size() + SF + 
			 	new String(CodecKit.byteHex(b)) + SF + SA + SEP;
	}
	
	/**
	 * return record  this FIle name ,and String that size and md5 value the value is "0"
	 * String SD Meaning is deleted file
	 */
	public static String delFileRecord(File f){
		// A deleted file has no content left to measure, so its size and md5 fields are written as
		// "0".
		return f.getName() + SF + "0" + SF + 
			 	"0" + SF + SD + SEP;
	}
	
	/**
	 * return String that declare this modifiy file, or empty string if the md5 values are equal
	 */
	public static String modifFileRecord(File f1, File f2){
		// Both files are read whole and hashed; only equal hex digests count as unchanged.
		String md51 = new String(CodecKit.byteHex(md5.encode(f1.read())));
		String md52 = new String(CodecKit.byteHex(md5.encode(f2.read())));
		
		return md51.equals(md52) ? 
				"" : 
				f1.getName() + SF + f1.size() + SF + md51 + 
			 	SF + SM + SEP;
	}

	
	private static final String SEP = "|";
	private static final String SF = ",";
	private static final String SA = "a";
	/**
	 * A marker that a real record never uses in its type field; it is replaced in bulk once the
	 * caller knows whether the subtree was added or deleted.
	 */
	private static final String SC = "%s%";
	private static final String SD = "d";
	private static final String SM = "m";

	public static void main(String[] args){
		try {
			
			String result = "";
			
			result = comparatorDirectory("./a1", "./a2", result);
			
			System.out.println(result);
			// Every record ends with "|", so splitting yields one line per changed file.
			String[] strs = TextKit.split(result, "|");
			for(int i = 0 ; i < strs.length; i++) {
				System.out.println(strs[i]);	
			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	

}
