/*
 * Receives Firebase Cloud Messaging events. On each message it reads the "data" entry when a data
 * payload exists. If a notification payload is present, it reads its title and body and calls
 * showNotification. Each new registration token is passed to sendTokenToServer.
 */
package com.aldador.aldadorMap;

import android.app.NotificationManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMsgService extends FirebaseMessagingService {
	private final String channelId = "channel_id_qubi_msg";
	private NotificationManager notificationManager = null;
	
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage)
	{
		super.onMessageReceived(remoteMessage);
		
		// The map is checked for emptiness before the "data" key is read.
		if(!remoteMessage.getData().isEmpty()){
			String strData = remoteMessage.getData().get("data");
		}
		
		if(null != remoteMessage.getNotification()){
			remoteMessage.getNotification().getTitle();
			remoteMessage.getNotification().getBody();
			
			showNotification();
		}
	}
	
	@Override
	public void onNewToken(String token)
	{
		super.onNewToken(token);
		sendTokenToServer(token);
	}
	
	private void sendTokenToServer(String token)
	{
	}
	
	private void showNotification()
	{
	}
}
