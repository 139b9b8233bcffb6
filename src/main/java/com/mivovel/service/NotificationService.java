/*
 * Runs a background service that schedules local notifications through AlarmManager and polls one
 * or more HTTP servers for notices. Server hosts come from the private noticeFile and accumulate
 * in the ALLURL preferences, while player ids accumulate in PLAYERID and ALLPLAYERID and form the
 * POST's "device" entry. makeRunning arms the timer and builds the request map, and makeStop
 * disarms it. The static instance and its state let NoticeReceiver suppress notifications while
 * waiting. Each poll posts to every stored URL, base64-decodes the reply, and hands each notice to
 * setNotice one second ahead.
 */
package com.mivovel.service;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;

import mustang.codec.Base64;
import mustang.io.ByteBuffer;
import mustang.math.Random;
import mustang.math.Random1;
import mustang.text.TextKit;
import mustang.timer.TimerCenter;
import mustang.timer.TimerEvent;
import mustang.timer.TimerListener;

import shelby.fore.Main;
import shelby.httpclient.HttpRequester;
import shelby.httpclient.HttpRespons;

public abstract class NotificationService extends Service implements TimerListener {
	public static final String URL_SAMPLE = "http://%ip%";
	/**
	 * Separator in the notice file; the second field holds the host substituted into URL_SAMPLE.
	 */
	public static final char NOTICE_TEXT_SPLIT = '|';
	public static final int STATE_WAIT = 1;// 等待注册URL状态
	public static final String NOTICE_FILE_NAME = "noticeFile";
	public static final int STATE_RUNNING = 2;// 可以开启服务的状态

	public static final int TIMEOUT = 3000;
	public static final int TYPE_GET_NOTICE = 3;
	
	// 添加游戏说明名称
	public static String Notice_Name = "";
	public static int playerID = 0;
	
	/**
	 * True here, so makeRunning sends the device id plus stored player ids, and setPlayerID keeps
	 * the ALLPLAYERID history.
	 */
	public boolean debug = true;
	public static final Base64 BASE64 = new Base64();
	
	/**
	 * Regular poll; quickPollEvent is added only after a regular poll reads at least one notice.
	 */
	TimerEvent pollEvent = new TimerEvent(this , "" , 15000);
	TimerEvent quickPollEvent = new TimerEvent(this , "" , 1000 , 10);
	
	
	int timeOut = TIMEOUT;
	String deviceId;
	
	String url;
	int state = STATE_WAIT;
	ByteBuffer buffer = new ByteBuffer();
	
	Random rd = new Random1();
	
	/**
	 * POST parameters: "port" set to TYPE_GET_NOTICE and "device", both filled by makeRunning.
	 */
	HashMap requestMap = new HashMap();
	
	AppBinder appBinder;
	
	/**
	 * Set in onCreate and read by the static getState, which NoticeReceiver calls.
	 */
	private static NotificationService service;
	
	//得到当前的服务状态，服务未创建时返回运行状态
	public static int getState(){
		return service == null ? STATE_RUNNING : service.state ;
	}
	
	public void init(AppBinder ab){
		if( ab != null ){
			appBinder = ab ;
		}
	}
	
	public IBinder onBind(Intent intent) {
		if (null == appBinder) {
			appBinder = new AppBinder();
			appBinder.init(this);
		}
		return appBinder;
	}
	
	public abstract Class getReceiverClass();

	public void onCreate() {
		Main gamesoulMain = new Main();//GameSoul
		gamesoulMain.run();
		state = STATE_WAIT;
		service = this ;
		//设备id设置，先获取手机串号，如果不存在使用本机mac地址
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE); 
		String id = tm.getDeviceId();
		// Falls back to the Wi-Fi MAC when the telephony id is null, empty, "0" or fifteen zeros;
		// colons become hyphens, so "aa:bb:cc" gives "aa-bb-cc".
		if (id == null || id.equals("") || id . equals("0") || id . equals("000000000000000")) {
			WifiManager wifi = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);  
	        WifiInfo info = wifi.getConnectionInfo();  
			String mac = info.getMacAddress().replace(':', '-');
			deviceId = mac;
		} else {
			deviceId = id;
		}
		super.onCreate();
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		// A non-null start intent stops polling, while a null one starts it.
		if (intent != null) {
			makeStop();
		} else {
			makeRunning();
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	public void makeRunning(){
		if( playerID == 0){
			Log.v("notice", "玩家id为0::");
		}
		state = STATE_RUNNING;
		// readNoticeFile below sets url again from the notice file and records it in ALL_URL.
		url = null;
		TimerCenter.getMillisTimer().add(pollEvent);
		readNoticeFile();
		//设置服务状态，设备id为deviceId
		requestMap.put("port" , "" + TYPE_GET_NOTICE);
		SharedPreferences sp = getSharedPreferences("PLAYERID", Context.MODE_PRIVATE); 
		// In debug mode "device" is put only when ALLPLAYERID exists, as deviceId followed by the
		// stored ids, e.g. "aa-bb,42,17"; otherwise the entry keeps any earlier value. Outside
		// debug mode it holds the PLAYERID preference or "none".
		if(debug){
			SharedPreferences sp_all = getSharedPreferences("ALLPLAYERID", Context.MODE_PRIVATE); 
			String allID = sp_all.getString("ALL_PLAYERID", "none");
			if(!allID.equals("none")){
				requestMap.put("device" , deviceId + "," + allID); //每台设备多个设备id
			}
			Log.v("notice", "设置服务状态，设备id为"+deviceId+"playerID="+sp.getString("PLAYERID", "none")+"****allID="+allID);
		}else{
			requestMap.put("device" , sp.getString("PLAYERID", "none"));
			Log.v("notice", "设置服务状态，设备id为"+deviceId+"playerID="+sp.getString("PLAYERID", "none"));
		}

	}
	
	public void makeStop(){
		state = STATE_WAIT;
		url = null;
		// Removing both events stops future polls; state WAIT also makes NoticeReceiver drop
		// alarms that still fire.
		TimerCenter.getMillisTimer().remove(pollEvent);
		TimerCenter.getMillisTimer().remove(quickPollEvent);
	}
	
	
	public void onTimer(TimerEvent e) {
		SharedPreferences sp = getSharedPreferences("ALLURL", Context.MODE_PRIVATE); 
		String allURL = sp.getString("ALL_URL", "none");
		// Every stored URL is polled in turn on each tick; url is overwritten on each pass so
		// requestNotice posts to the current one.
		String[] gmArray = allURL.split(",");
		for(int ii=0; ii<gmArray.length; ii++){
			url = gmArray[ii];
			Log.v("notice", "当前第"+(ii+1)+"个url为"+url);
			if (pollEvent == e) {
				ByteBuffer data = requestNotice(buffer);
				int size = readServerNotice(data);
				// Any notices received re-arm the quick poll by removing it and adding it again.
				if (size > 0) {
					TimerCenter.getMillisTimer().remove(quickPollEvent);
					TimerCenter.getMillisTimer().add(quickPollEvent);
				}
			} else if ( quickPollEvent == e ) {
				ByteBuffer data = requestNotice(buffer);
				readServerNotice(data);
			}
		}
		
	}
	
	public void readNoticeFile() {
        FileInputStream fis;
		try {
			// Reads the whole private noticeFile in 128-byte chunks and decodes it with the
			// platform default charset; a missing file only prints a stack trace and leaves url
			// unchanged.
			fis = openFileInput(NOTICE_FILE_NAME);	
	    	byte[] data = new byte[128];
	    	ByteBuffer buffer = new ByteBuffer();
	    	int len = 0;
	    	while( (len = fis.read(data)) > 0 ) {
	    		buffer.write(data, 0, len);
	    	}
	        fis.close();
	    	String content = new String(buffer.toArray());
	    	initServerInfo(content);	
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}
	
	
	/**
	 * 取消一个通知
	 * @param nid
	 */
	public void cancelNotice(int nid){
		Intent intent = new Intent(this, getReceiverClass());
		// This PendingIntent matches the one setNotice created for the same nid (same receiver
		// class and request code), so the pending alarm is cancelled as well as any notification
		// already shown.
		PendingIntent sender = PendingIntent.getBroadcast(this, nid, intent, 0);
		
		AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarm.cancel(sender);
		
		NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		nm.cancel(nid);
	}
	
	/**
	 * 设置一个通知
	 * @param nid
	 * @param vtitle  
	 * @param message
	 * @param when
	 */
	public void setNotice(int nid,String vtitle,String message,int when,String packageResourcePath) {
		Log.v("notice", "设置通知  nid="+nid+"vtitle"+vtitle+"message"+message+"when"+when+"Notice_Name"+Notice_Name);
			
		Intent intent = new Intent(this, getReceiverClass());
		
		// Notice_Name latches the first title seen and serves as the fallback when a later title
		// is null or empty.
		if ("".equals(Notice_Name)){
			Notice_Name = vtitle;
		}
		intent.putExtra("title",vtitle == null || "".equals(vtitle) ? Notice_Name : vtitle);
		intent.putExtra("content", message);
		// nid travels as a string because NoticeReceiver parses it back with Integer.parseInt.
		intent.putExtra("nid", ""+nid);
		intent.putExtra("packageResourcePath", packageResourcePath);
		// FLAG_UPDATE_CURRENT with request code nid means a second call with the same nid replaces
		// the extras, and after the cancel below, the alarm time too.
		PendingIntent sender = PendingIntent.getBroadcast(this,nid, intent,PendingIntent.FLAG_UPDATE_CURRENT);
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// when is in seconds from now, so when = 60 fires the alarm one minute later.
		calendar.add(Calendar.SECOND, when);
		
		AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarm.cancel(sender);
		alarm.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
	}
	
	/**
	 * 取消所有推送
	 */
	public void cancelAllNotice(){
		// Clears only notifications already shown; alarms scheduled by setNotice remain and will
		// still fire.
		NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		nm.cancelAll();
	}
	
	
	public void initServerInfo(String info) {
		if ((info != null) && !info.equals("")) {
			url = TextKit.replace(URL_SAMPLE, "%ip%", TextKit.split(info,NOTICE_TEXT_SPLIT)[1]);
			
			SharedPreferences sp_all = getSharedPreferences("ALLURL", Context.MODE_PRIVATE); 
			String allURL = sp_all.getString("ALL_URL", "none");
			if(!allURL.equals("none")){
				boolean flag = true;
				String[] gmArray = allURL.split(",");
				for(int ii=0; ii<gmArray.length; ii++){
					if(gmArray[ii].equals(url)){
						Log.v("notice", "当前服务器推送链接已经被记录，不处理");
						flag = false;
					}
				}
				if(flag){
					allURL = allURL+","+url;
					Log.v("notice", "增加服务器推送链接："+url+"    当前所有服务器推送链接："+allURL);
				}
			}else{
				allURL = url;
				Log.v("notice", " 记录第一个服务器地址::"+allURL);
			}
			SharedPreferences.Editor editor_all = sp_all.edit();
			editor_all.putString("ALL_URL", allURL); 	
			editor_all.commit();

		}
	}
	
	/**
	 * 设置玩家id
	 * @param id
	 */
	public void setPlayerID(int id){
		playerID = id;
		
		SharedPreferences sp = getSharedPreferences("PLAYERID", Context.MODE_PRIVATE); 
		String playerid = String.valueOf(playerID);
		SharedPreferences.Editor editor = sp.edit(); 
		editor.putString("PLAYERID", playerid); 
		editor.commit();
		
		if(debug){
			SharedPreferences sp_all = getSharedPreferences("ALLPLAYERID", Context.MODE_PRIVATE); 
			String allID = sp_all.getString("ALL_PLAYERID", "none");
			Log.v("notice", "玩家当前id="+playerid);
			if(!playerid.equals("none")){
				if(!allID.equals("none")){
					boolean flag = true;
					String[] gmArray = allID.split(",");
					for(int ii=0; ii<gmArray.length; ii++){
						if(gmArray[ii].equals(playerid)){
							Log.v("notice", "当前推送玩家id已经被记录，不处理");
							flag = false;
						}
					}
					// New ids go first, and when the list exceeds ten entries only the first ten
					// are kept, so adding 11 to "10,9,…,1" drops 1.
					if(flag){
						Log.v("notice", "当前推送玩家id未被记录");
						allID = playerid+","+allID;
						String Player_allID ="";
						String[] getLength = allID.split(",");
						int allPlayidNum = 10;
						if(getLength.length > allPlayidNum){
							for(int kk = 0; kk < allPlayidNum; kk++){
								if(kk==(allPlayidNum-1)){
									Player_allID = Player_allID+getLength[kk];
								}else{
									Player_allID = Player_allID+getLength[kk]+",";
								}
							}
							allID = Player_allID;
						}
					}
				}else{
					Log.v("notice", "推送allid不存在，初始化allid为玩家当前id，当前id="+playerid);
					allID = playerid;
				}	
				SharedPreferences.Editor editor_all = sp_all.edit(); 
				editor_all.putString("ALL_PLAYERID", allID); 	
				editor_all.commit();
			}	
		}

		Log.v("notice", "设置推送玩家id,id="+playerID);
		// Re-reads the notice file so url and ALL_URL are refreshed after the id changes.
		this.readNoticeFile();
	}
	
	public void setGameName(String gameName){
		SharedPreferences sp = getSharedPreferences("GAMENAME", Context.MODE_PRIVATE); 
		// String.valueOf turns a null gameName into "null", which readServerNotice then uses as
		// the notice title.
		String _gameName = String.valueOf(gameName);
		SharedPreferences.Editor editor = sp.edit(); 
		editor.putString("GAMENAME", _gameName); 
		editor.commit();
		Log.v("notice", "设置推送玩家gameName,gameName="+gameName);
	}
	
	/**
	 * Returns the passed buffer filled with the base64-decoded reply, or null when url is null or
	 * empty, the body is empty, or the POST throws IOException.
	 */
	public ByteBuffer requestNotice(ByteBuffer buffer) {
		HttpRequester request = new HttpRequester();
		request.setDefaultContentEncoding("UTF-8");
		String url = this.url;
		if ((url != null) && !url.equals("")) {
			try {
				Log.v("notice", "从服务器端请求通知,url="+url);
				HttpRespons re = request.send(url,"POST", requestMap, null);
				String data = re.getContent();
				if (data != null && !data.equals("")) {
					buffer.clear();
					BASE64.decode(data, 0, data.length(), buffer);
				} else {
					buffer = null;
				}
			} catch (IOException e) {
				buffer = null;
			}
		} else {	
			buffer = null;
		}
		return buffer;
	}

	private int readServerNotice(ByteBuffer buffer) {
		int size = 0;
		if ((null != buffer) && (buffer.length() > 0)) {
			// Reply layout: one unsigned byte count, then that many pairs of readUTF strings, name
			// then content.
			size = buffer.readUnsignedByte();
			int current = (int)(System.currentTimeMillis() / 1000);
			Log.v("notice", "从服务器端读取通知size="+size+"current="+current);
			SharedPreferences sp = getSharedPreferences("GAMENAME", Context.MODE_PRIVATE); 
			String _gameName = sp.getString("GAMENAME", "none");
			for (int i = 0; i < size; i++) {
				String name = buffer.readUTF();
				String content = buffer.readUTF();
				Log.v("notice", "从服务器端读取通知name="+name+"   context="+content);
				// A stored GAMENAME overrides the server's name as the title.
				if(!_gameName.equals("none")){
					name = _gameName;
				}
				// Each notice gets id = current epoch seconds plus rd.randomInt() and fires one
				// second later.
				setNotice( current + rd.randomInt(), name, content, 1 ,"");
			}
		}
		return size;
	}
	
}
