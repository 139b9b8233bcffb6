package com.mivovel.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.tortavex.fleetcraft.R;
import com.dalvoza.googleship.seawar_2_1_5_android;

public class GameNoticeReceiver extends NoticeReceiver{

	
	public Notification createNotification(String message) {
		Notification n = new Notification(R.drawable.ic_launcher,message,0);
		return n;
	}
	
	public PendingIntent createIntent(Context context) {
		PendingIntent pt =PendingIntent.getActivity(context, 0, new Intent(context, seawar_2_1_5_android.class), 0);
		return pt;
	}
}
