/*
 * Turns an alarm broadcast scheduled by NotificationService.setNotice into a shown notification,
 * with subclasses supplying the builder and tap intent. Title, text and id come from intent
 * extras, and because the id is parsed from "nid", a later alarm with the same nid replaces the
 * earlier notification.
 */
package com.mivovel.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;

import com.tortavex.fleetcraft.R;

public abstract class NoticeReceiver extends BroadcastReceiver{
	boolean isDebug=false;
	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts are dropped while a live service is in STATE_WAIT; with no service instance
		// getState reports running, so they are shown.
		if(NotificationService.getState() == NotificationService.STATE_WAIT) {

		} else {
			String title = intent.getStringExtra("title");
			String message = intent.getStringExtra("content");
			String nid = intent.getStringExtra("nid");
			String packageResourcePath = intent.getStringExtra("packageResourcePath");
			Notification.Builder n = createNotification(context, message);
			PendingIntent pt = createIntent(context);
			// isDebug is false here, so the default sound, vibration and lights branch runs; the
			// debug branch prefers pushsound.mp3 under the app's files directory and falls back to
			// the bundled raw resource.
			if (isDebug) {
				Log.v("noticeSound", "debug模式，如未开发完，禁止使用");
				String pushSoundPath="/data/data/"+context.getPackageName()+"/files/pushsound/pushsound.mp3";
				File f =new File(pushSoundPath);
				if(f.exists()){
					Log.v("noticeSound","推送声音文件存在");
					n.setSound(Uri.parse(pushSoundPath));
				}else{
					Log.v("noticeSound","推送声音文件不存在");
					n.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.pushsound));
				}
			}else{
				Log.v("noticeSound", "非debug模式，正式环境");
				n.setDefaults(Notification.DEFAULT_ALL);
			}
			n.setTicker(message).setContentTitle(title).setContentText(message).setContentIntent(pt);
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.notify(Integer.parseInt(nid), n.build());
		}
	}

	public abstract Notification.Builder createNotification(Context context, String message);

	public abstract PendingIntent createIntent(Context context);
}
