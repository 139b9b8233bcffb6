/*
 * Static bridge between native game code and the current Android activity: SetCurrentActivity, or
 * the one-argument constructor, stores the activity in a static field, and most other static
 * methods call through it for notices, stored key-value pairs, device and network facts, SMS,
 * email and URL intents, editor placement and version lookup. That field must be set before those
 * calls. Methods wrapped in try return fallback values such as an empty string, "-1" or "0" on
 * failure, while the others let the exception through. Init and BackgroundLoopCall have native
 * implementations.
 */
package com.mivovel.seawar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.tortavex.fleetcraft.R;
import com.dalvoza.googleship.seawar_2_1_5_android;

import java.io.File;
import java.util.Locale;
import java.util.Map;

public class extHelper 
{
	//UI
	private static seawar_2_1_5_android activity;
	//内部数据对象
    private static Class<?> cls;
    private static int Icon = 0;
    /**
     * Built with the no-argument constructor, so creating it leaves activity unset; instance()
     * hands back this one object.
     */
    private static extHelper helper = new extHelper();
    /**
     * Created by the first Write and then reused together with editor; Read opens the preferences
     * anew on each call instead.
     */
    static SharedPreferences cache;
    static SharedPreferences.Editor editor;
    static String str;
    static String FILENAME = "apps.properties";
    
    /**
     * Key that getXOR applies to each byte; it is used only while decodeFlag is true.
     */
    static char e_key = 237;
    static boolean decodeFlag = false;
    
    public static extHelper instance() 
    {
        return helper;
    }
    
    /**
     * The notice helpers forward their arguments to the activity unchanged and throw if no
     * activity has been set.
     */
    public static void notice(String vtitle,String subject,int seconds,int id)
    {
    	activity.setNotice(id,vtitle, subject, seconds);
    }
    
    public static void cancelNotice(int id)
    {
    	activity.cancelNotice(id);
    }
    
    public static void cancelAllNotice()
    {
    	activity.cancelAllNotice();
    }
    
    // The notice server's port on the game server's host (setting noticePort, HTTP's 80 by default).
    public static void saveCertifyInfo(String userId,String serverIP,int publishId){
    	activity.saveCertifyInfo(userId, serverIP, Integer.getInteger("noticePort", 80));
    }

	public extHelper(){}
    /**
     * Sets only the static activity; cls and Icon keep whatever values they had.
     */
    public extHelper(seawar_2_1_5_android act) 
    {
        extHelper.activity = act;
    }
    
    /**
     * No method in this class reads cls or Icon after they are stored here.
     */
    public static final void SetCurrentActivity(seawar_2_1_5_android act, Class<?> cls, int _Icon) 
    {
    	extHelper.activity = act;
        extHelper.cls = cls;
        extHelper.Icon = _Icon;
    }
    
    /**
     * Null or empty input gives an empty string; otherwise every byte of the default-charset
     * encoding is XORed with the low eight bits of the key.
     */
    private static String getXOR(String s ,char e_key)
    {
   	 if(s==null||s.length()==0||s=="")
   	 {
   		 return "";
   	 }
   	byte[] arrayOfByte = s.getBytes();
   	for (int i = 0; i < arrayOfByte.length; i++)
   	{
   		arrayOfByte[i]^=e_key;
   	}    
   	return String.valueOf(arrayOfByte);  
    }
    
	//记录信息
    public static int Write(String key,String value)
    {
    	// The return value is -1 whether or not the write succeeds; any failure, including an
    	// unset activity, is only logged.
    	try 
    	{
    		if (cache==null) 
    		{
				cache=activity.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);     
				editor=cache.edit();
			}
    		if (decodeFlag) 
    		{
    			key=getXOR(key, e_key);
        		value=getXOR(value, e_key);
			}
    		
    		// commit writes synchronously, so the pair is on disk before Write returns.
    		editor.putString(key, value);
			editor.commit();
    	}
    	catch (Exception e) 
    	{
			str=e.getMessage();
			str="mmmm";
			Log.e("save error ",str);
		}
        return -1;
    }
    //读取信息
    public static String Read(String key)
    {
    	try 
    	{
            SharedPreferences cache=activity.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
            // A missing key and a stored empty string both come back as an empty string, as does
            // any exception.
            String value=cache.getString(key, "");                                          //取出数据
            if (value.length()==0||value=="") 
            {
				return ""; 
			}
            if (decodeFlag) 
    		{
        		value=getXOR(value, e_key);
			}
            return value;
		} 
    	catch (Exception e) 
    	{
			return "";
		}

    }
    public static String getMobileNetState()
    {
    	String TYPEMOBILE="-1";
    	try 
    	{
    		 // Returns "mobile" or "wifi" for the active network's type, and "-1" for any other
    		 // type.
    		 ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
             NetworkInfo network = manager.getActiveNetworkInfo();
             // With no active network this call throws, and the catch turns that into "-1".
             network.getType();
             if (network!=null&&network.getType()==ConnectivityManager.TYPE_MOBILE) 
             {
            	 TYPEMOBILE="mobile";                //GPRS
 			}
             else if(network!=null&&network.getType()==ConnectivityManager.TYPE_WIFI)
             {
            	 TYPEMOBILE="wifi";                 //WIFI
             }
           	 else
            	 TYPEMOBILE="-1";
		} 
    	catch (Exception e) 
    	{
    		TYPEMOBILE="-1";
		}
   	 return TYPEMOBILE;
    }
    //获取设备ID
    public static String ReadDeciveID()
    {
    	String deciveID="0";
    	try 
    	{
    		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
    		deciveID= tm.getDeviceId();
    		// These values count as no usable device ID, so the Wi-Fi MAC address is used instead,
    		// with colons replaced by dashes; any exception along the way gives "0".
    		if (deciveID==null||deciveID.equals("")||deciveID.equals("0")||deciveID.equals("000000000000000")||deciveID.equals("null")) 
    		{
    			 WifiManager wifi =(WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
    			 WifiInfo wifiInfo = wifi.getConnectionInfo();
    			 String macAddress = wifiInfo.getMacAddress();
    			 macAddress=macAddress.replace(':', '-');
    			 deciveID=macAddress;
 			}
		} 
    	catch (Exception e) 
    	{
    		deciveID="0";
		}
        return deciveID;
    }
    
    public static String DeciveMODEL()
    {
        // DeciveMODEL, SysInfo and LocalLanguage each return "0" if reading their value throws.
        String model="";
        try 
        {
        	 model =Build.MODEL;
        	 Log.d("valuessssssssssss %s",model);
		} 
        catch (Exception e) 
        {
			model="0";
		}
        // 设备型号
        return model;
    }
    
    public static String SysInfo()
    {
        String sysinfo="";
        try 
        {
        	sysinfo =android.os.Build.VERSION.RELEASE;
        	Log.d("valuessssssssssss %s",sysinfo);
		} 
        catch (Exception e) 
        {
			sysinfo="0";
		}
         return sysinfo;
    }

    public static String LocalLanguage()
    {
        String language="";
        try 
        {
        	Locale l= Locale.getDefault();
        	language=l.getLanguage();
        	Log.d("valuessssssssssss %s",language);
		} 
        catch (Exception e) 
        {
        	language="0";
		}

    	return language;
    }
    
    public static void SendTelephoneMessage(String telePhnoeId,String Text)
    {
    	// Builds an smsto URI for the number and passes the text as the sms_body extra, leaving
    	// the sending to whichever app handles ACTION_SENDTO.
    	Uri smsToUri = Uri.parse("smsto:" + telePhnoeId);
        //通过Message URI和Inteng的action来构造一个Intent
        Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);

        //设置message的内容
        intent.putExtra("sms_body",Text);
        //利用startActivity()方法启动短信发送程序
        activity.startActivity(intent);
    }
    
    public static void SendEmail(String fromemail,String toemail,String Subject,String Text,String cc)
    {
    	String[] reciver=new String[] {toemail};
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/html");
         
        emailIntent .putExtra(android.content.Intent.EXTRA_EMAIL, reciver );
    	// The CC extra is added only for a non-empty cc; the user then picks the sending app from
    	// a chooser.
    	if (cc!=null&&cc.length()>0) 
    	{
    		emailIntent .putExtra(android.content.Intent.EXTRA_CC,new String[]{cc});
		}
        emailIntent .putExtra(android.content.Intent.EXTRA_SUBJECT, Subject );
        emailIntent .putExtra(android.content.Intent.EXTRA_TEXT, Text);
        activity.startActivity(Intent.createChooser(emailIntent, "send email"));	
    }
    
    public static void OpenURL(String url)
    {
	    	Intent it = new Intent(Intent.ACTION_VIEW,Uri.parse(url)); 
	    	activity.startActivity(it); 
    	
    }
    
    public static String getAppName()
    {
    	return activity.getResources().getString(R.string.app_name);
    }
    
    public static String getPackageName()
    {
    	return activity.getPackageName();
    }
    
	/**
	 * PushMessage and the two share methods below have empty bodies, so calls to them have no
	 * effect.
	 */
	public final void PushMessage(String vtile,String title,String text)
    {
    
    }
    
    public final void SinaBlogShard()
    {
    
    } 
    
    public final void TxBlogShard()
    {
    
    }
    
    /**
     * Clamps editor coordinates and sizes to at least 1: -5 and 0 both become 1, while 7 stays 7.
     */
    static int Normalized(int _value)
	{
		if (_value<=0) 
		{
			return 1;
		}
		return _value;
	}
	public static void SetEditorPos(int _x, int _y, int _width, int _height) 
    {
		// Every value is clamped before the activity re-lays out the editor, so a zero or negative
		// size never reaches it.
		_x	= Normalized(_x);
		_y	= Normalized(_y);
		_width	= Normalized(_width);
		_height	= Normalized(_height);
		
    	activity.ReInitEditorPos(_x, _y, _width, _height);
    }
    //获取应用程序的版本名称
    public static String getVersionName() 
    {
        // Returns the package's versionName, or an empty string when it is null, empty, or the
        // lookup throws.
        String version_name = "";
        try   
        {
        	PackageManager packageManager = activity.getPackageManager();
        	PackageInfo packninfo = packageManager.getPackageInfo(activity.getPackageName(), 0); 
        	version_name = packninfo.versionName;
        	//版本号验证
        	if(version_name != null && version_name.length() > 0)
        	{
        		return version_name;
        	}
        	else
        	{
        		version_name = "";
        	}
        } 
        catch (Exception e)
        {
    	   e.printStackTrace();
        }
        return version_name;
    }
    
	public static void createFileFolder(String path)
	{
		Log.v("test", "lfylog~ createFileFolder  path::" + path);
		File destDir = new File(path);
		// mkdirs also creates any missing parent folders; an existing path is left untouched.
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
		Log.v("test", "lfylog~ createFileFolder success");
	}
    
	//q酷渠道接口（空实现）
	public static void setQikuServer(String server)
	{
		
	}
	
	public static void setQikuChannel(String channel)
	{
		
	}
	
	public static void setQikuRegion(String region)
	{
		
	}

	/**
	 * 注册
	 * @param playerId
	 */
	public static void QikuRegister(String playerId)
	{
		
	}

	/**
	 * 登录
	 * @param playerId
	 */
	public static void QikuLogin(String playerId)
	{
		
	}

	/**
	 * 充值
	 * @param amount
	 */
	public static void QikuCharge(int amount)
	{
		
	}
	
	/**
	 * 渠道的自定义事件
	 * @param key
	 */
	public static void QKrecordEvent(String key)
	{
		
	}
	
	public static void QKrecordEvent(String key, int count)
	{
		
	}
	
	public static void QKrecordEvent(String key, int count, double sum)
	{
		
	}
	
	public static void QKrecordEvent(String key, Map<String, String> segmentation, int count)
	{
		
	}
	
	public static void QKrecordEvent(String key, Map<String, String> segmentation, int count, double sum)
	{
		
	}
    
    /**
     * Passes the player ID straight to the activity, so activity must already be set.
     */
    public static void setPlayerID(int playerID){
    	activity.setPlayerID(playerID);
    }
    
    /**
     * Bodies are in native code, so the native library has to be loaded before either method is
     * called.
     */
    public final static native void Init(extHelper ext);
    public final static native void BackgroundLoopCall();
}
