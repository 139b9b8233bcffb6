/*
 * Concrete service whose alarms are delivered to GameNoticeReceiver.
 */
package com.mivovel.service;

public class GameNoticeService extends NotificationService{

	public Class getReceiverClass() {
		return GameNoticeReceiver.class;
	}
}
