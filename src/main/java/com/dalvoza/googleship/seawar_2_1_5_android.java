/*
 * Android entry activity for the game. A static block loads the native library, and onCreate
 * registers the activity with extHelper, starts and binds GameNoticeService, and clears shown
 * notifications. The lifecycle methods switch the service to run notices while the game is in the
 * background and to stop them in the foreground. The public methods pass notice scheduling, player
 * id and game name through the one shared NotificationServiceConnection, and saveCertifyInfo
 * writes login data to the private file named by NotificationService.NOTICE_FILE_NAME.
 */
package com.dalvoza.googleship;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import cn.sharesdk.ShareSDKUtils;

import com.tortavex.fleetcraft.R;
import com.mivovel.seawar.PayActivity;
import com.mivovel.seawar.extHelper;
import com.mivovel.service.GameNoticeService;
import com.mivovel.service.NotificationService;
import com.mivovel.service.NotificationServiceConnection;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

//继承并使用自己扩展的Android平台上的activity
public class seawar_2_1_5_android extends PayActivity{
	NotificationServiceConnection connection = new NotificationServiceConnection();
	
	//初始化环境
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		extHelper.SetCurrentActivity(this, seawar_2_1_5_android.class, R.drawable.ic_launcher);
		
		//开启通知服务
		serviceStart();

		//关闭所有通知
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Removes every notification this app currently shows, so launching the game clears
		// earlier notices.
		nm.cancelAll();

		// 初始化分享功能
		ShareSDKUtils.prepare();		
	}


	//加载本地库
    static {
        // Runs once when the class loads, so the native library is in place before any instance
        // exists; Android resolves the name "game" to libgame.so.
        System.loadLibrary("game");
    }


    public void serviceStart() {
    	 Intent intent = new Intent(seawar_2_1_5_android.this, GameNoticeService.class);
    	 // The static notice name is set before startService, so it is already in place when the
    	 // service starts.
    	 NotificationService.Notice_Name = getResources().getString(R.string.app_name);
		 startService(intent);
		 // The service is both started and bound: being started keeps it alive after the unbind in
		 // onStop, and the binding links it to connection; BIND_AUTO_CREATE creates it if it is
		 // not running.
		 bindService(intent, connection, BIND_AUTO_CREATE);
    }

	public void setNotice(int id,String vtitle, String vsubtitle, int wait) {
    	connection.setNotice(id, vtitle, vsubtitle, wait);
    }

    public void cancelNotice(int id) {
    	connection.cancelNotice(id);
    }
    
    public void cancelAllNotice() {
    	connection.cancelAllNotice();
    }
    
	public void saveCertifyInfo(String certifyStr, String gameServer,
			int gameServerPort) {
		try {
			// MODE_PRIVATE replaces any earlier content, so the file holds only the latest record.
			FileOutputStream fos = super.openFileOutput(NotificationService.NOTICE_FILE_NAME, MODE_PRIVATE);
			
			String codeStr = certifyStr + "|" + gameServer +":" + gameServerPort;
			fos.write(codeStr.getBytes());
			fos.flush();
			fos.close(); //关闭文件读写
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}   
	}
	public void onPause() {
		if(connection != null)
			connection.makeServiceRunning(); // 游戏切换后台 (开启通知)
		super.onPause();
	}

	public void onStop() {
		try {
	    	// Unbinding a connection that is not bound throws IllegalArgumentException; the catch
	    	// lets onStop still reach super.onStop.
	    	unbindService(connection);
		} catch(Exception e) {
			e.printStackTrace();
		}
		super.onStop();
	}

	public void onResume() {
	    Intent intent = new Intent(seawar_2_1_5_android.this,GameNoticeService.class);
	    // Binds again on every resume to pair with the unbind in onStop, then stops background
	    // notices and clears the shown ones while the game is visible.
	    bindService(intent, connection, BIND_AUTO_CREATE);
		connection.makeServiceStop(); // 游戏在前台 (停止通知)
		cancelAllNotice();  // 消除推送的所有通知
		super.onResume();
	}

	public void makeServiceRunning() {
		connection.makeServiceRunning();
	}
	public void makeServiceStop() {
		connection.makeServiceStop();
	}
	public void setPlayerID(int id) {
		connection.setPlayerID(id);
		String gameName = getResources().getString(R.string.app_name);
		connection.setGameName(gameName);
	}
}
