/*
 * Client-side ServiceConnection that keeps the AppBinder received on binding and forwards calls
 * through it; every call is silently skipped while unbound or after disconnection.
 */
package com.mivovel.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class NotificationServiceConnection implements ServiceConnection {

	AppBinder appBinder;
	
	public AppBinder getAppBinder() {
		return appBinder;
	}

	public void onServiceConnected(ComponentName name, IBinder binder) {
		// The cast relies on NotificationService.onBind returning its AppBinder, which arrives as
		// that same object only within the service's process.
		appBinder = (AppBinder)binder;
		
	}

	public void onServiceDisconnected(ComponentName name) {
		appBinder = null;
	}
	
	public void setNotice(int id,String vtitle,String message,int when) {
		// The four-argument form passes an empty packageResourcePath.
		setNotice(id, vtitle, message, when,"");
	}
	
	public void setNotice(int id,String vtitle,String message,int when,String packageResourcePath) {
		if (appBinder != null) {
			appBinder.setNotice(id,vtitle,message,when,packageResourcePath);
		}
	}
	
	public void setPlayerID(int id){
		if (appBinder != null) {
			appBinder.setPlayerID(id);
		}	
	}
	
	public void setGameName(String gameName){
		if (appBinder != null) {
			appBinder.setGameName(gameName);
		}	
	}
	
	public void cancelNotice(int id) {
		if (appBinder != null) {
			appBinder.cancelNotice(id);
		}	
	}
	
	public void cancelAllNotice() {
		if (appBinder != null) {
			appBinder.cancelAllNotice();
		}	
	}
	
	public void makeServiceRunning(){
		if (appBinder != null) {
			appBinder.makeServiceRunning();
		}	
	}
	
	public void makeServiceStop(){
		if (appBinder != null) {
			appBinder.makeServiceStop();
		}	
	}

}
