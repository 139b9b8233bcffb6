/*
 * Opcodes written as the first byte of version-port requests, status codes sent through change
 * events, the separators and operation letters of the text update record, and the local home
 * prefix.
 */
package shelby.updateService;

/** 更新常量定义
 * 
 * 
 */
public class ConstDefine
{
	/** 获取版本*/
	public static final int GET_VERSION = 1;
	/** 版本md5码校验 */
	public static final int VERSION_MD5 = 2;
	/** 更新成功*/
	public static final int UPDATE_SUCCESS = 201;
	/** 更新单元成功*/
	public static final int UPDATE_UNIT_SUCCESS = 200;
	/** 最新版本*/
	public static final int NEW_VERSION = 202;
	/** 更新失败*/
	public static final int UPDATE_FAIL = 203;
	/** 更新记录的分隔符*/
	public static final char UPDATE_TEXT_SPLIT = '|';
	/** 更新内记录的分隔符*/
	public static final char UPDATE_UNIT_SPLIT = ',';
	/** 删除操作*/
	public static final char OPERATOR_D = 'd';
	/** 更改操作*/
	public static final char OPERATOR_M = 'm';
	/** 新增操作*/
	public static final char	OPERATOR_A = 'a';
	/**
	 * Put in front of every relative path with no separator added; main sets it with a trailing
	 * one.
	 */
	public static String home = "";
	/** 版本文件名称*/
	public static final String VERSION_FILE = "version";
	/** 版本检测状态*/
	public static final int 	STATE_VERSION_CHECK = 1;
	/** 更新状态*/
	public static final int 	STATE_UPDATING = 2;
}
