/*
 * Game-specific hooks for NoticeReceiver: notifications use the launcher icon, and tapping one
 * opens the seawar_2_1_5_android activity.
 */
package com.mivovel.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.tortavex.fleetcraft.R;
import com.dalvoza.googleship.seawar_2_1_5_android;

public class GameNoticeReceiver extends NoticeReceiver{

	
	public Notification.Builder createNotification(Context context, String message) {
		// A timestamp of 0 is set; onReceive later sets the ticker again along with title, text
		// and tap intent.
		return new Notification.Builder(context).setSmallIcon(R.drawable.ic_launcher).setTicker(message).setWhen(0);
	}
	
	public PendingIntent createIntent(Context context) {
		return PendingIntent.getActivity(context, 0, new Intent(context, seawar_2_1_5_android.class), 0);
	}
}
