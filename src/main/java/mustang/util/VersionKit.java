/*
 * Checks dotted numeric version strings and compares them numeric part by part, so that missing
 * trailing parts count as zero.
 */
package mustang.util;

import mustang.text.TextKit;

/**
 * 通告的格式
 * 1.1.1
 * 注意：此处小版本号和大版本号可以很大，不只是1，2，3.
 *
 */
public class VersionKit {

	/**
	 * 格式说明:两个数字以上的格式，以“.”隔开。
	 * @return true 表示匹配
	 */
	public static boolean checkFormat(String v) {
		// "1" fails for having one part, "1.2" passes, and "1.a" fails because parseInt throws.
		String[] nums = TextKit.split(v, '.'); 
		if(nums.length < 2)
			return false;
		for(int i = 0 ; i < nums.length; i++)
		{
			try{
				Integer.parseInt(nums[i]);
			}catch(Exception e) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * version 语意版本比较
	 * 
	 * @return 0：表示两个版本相同
	 *         1：第一版本比第二版本更新
	 *         -1：第一版本比第二版本更旧
	 *         Integer.MAX_VALUE: 格式化不对
	 */
	public static int versionCompara(String v1, String v2) {
		
		if(!checkFormat(v1))
			return Integer.MAX_VALUE;
		if(!checkFormat(v2))
			return Integer.MAX_VALUE;
		
		int i = 0 ;
		String[] num1 = TextKit.split(v1, '.');
		String[] num2 = TextKit.split(v2, '.');
		
		int[] length = new int[]{num1.length, num2.length}; 
		// Picks the shorter length: index 0 when v1 has fewer parts, otherwise index 1, so the
		// loop never runs past either array.
		int lengthI = num1.length < num2.length ? 0 : 1;
		
		for(i = 0; i < length[lengthI]; i++) {
			// "01" and "1" differ as strings but parse equal, so neither branch returns and the
			// loop moves on.
			if(!num1[i].equals(num2[i])) {
				if(Integer.parseInt(num1[i]) > Integer.parseInt(num2[i])) 
					return 1;
				else if (Integer.parseInt(num1[i]) < Integer.parseInt(num2[i]))
					return -1;
			}
			
		}
		
		// "1.2.1" against "1.2" gives 1, while "1.2.0" against "1.2" gives 0.
		if(lengthI == 1) {
			for(i = num2.length; i < num1.length; i++)
			{		
				if(Integer.parseInt(num1[i]) > 0)
					return 1;
			}
			return 0;
		}
		else {
			for(i = num1.length; i < num2.length; i++)
			{		
				if(Integer.parseInt(num2[i]) > 0)
					return -1;
			}
			
			return 0;
		}
		
		
	}
	
	
}
