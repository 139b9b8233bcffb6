/*
 * Local binder that forwards each call unchanged to the NotificationService it was given, so a
 * bound client can schedule and cancel notifications and start or stop polling.
 */
package com.mivovel.service;

import android.os.Binder;

public class AppBinder extends Binder{
	NotificationService service;
	
	/**
	 * Must run before any other method; NotificationService.onBind calls it right after creating
	 * the binder.
	 */
	public void init(NotificationService service) {
		this.service = service;	
	}
	
	public void setNotice(int id,String vtitle,String message,int when,String packageResourcePath) {
		service.setNotice(id, vtitle, message, when,packageResourcePath);
	}
	
	public void setPlayerID(int id) {
		service.setPlayerID(id);
	}
	
	public void setGameName(String gameName){
		service.setGameName(gameName);
	}
	
	public void cancelNotice(int id) {
		service.cancelNotice(id);
	}
	
	public void cancelAllNotice() {
		service.cancelAllNotice();
	}
	
	public void makeServiceRunning(){
		service.makeRunning();
	}
	
	public void makeServiceStop(){
		service.makeStop();
	}

}
