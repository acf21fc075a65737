package com.belrerel.wendys.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.belrerel.wendys.MainActivity;
import com.belrerel.wendys.R;
import com.belrerel.wendys.receiver.GcmBroadcastReceiver;

public class GcmIntentService extends IntentService {

	public static final int NOTIFICATION_ID = 1;
	private NotificationManager mNotificationManager;
	private NotificationCompat.Builder mBuilder;

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		// An empty bundle skips every branch, but the wake lock below is still released.
		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/*
			 * Filter messages based on message type; unrecognized message
			 * types are ignored.
			 **/
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				
				sendNotification(NOTIFICATION_ID, "Sending Failed", "Please try again!");
				
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				// Deleted messages are ignored.
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				// A decimal collapse_key is the notification id, so messages with the same key
				// replace each other's notification; those without one, or with a key that is not
				// a decimal integer, share NOTIFICATION_ID with send errors.
				int id = NOTIFICATION_ID;
				try {
					id = extras.containsKey("collapse_key") ? Integer.parseInt(extras.getString("collapse_key")) : NOTIFICATION_ID;
				} catch (NumberFormatException e) {
				}
				sendNotification(id,
						extras.containsKey("title") ? extras.getString("title") : "Wendys PH",
						extras.containsKey("message") ? extras.getString("message") : "Wendys Message");
				
				Log.i("GCM", "Received: " + extras.toString());
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	// Put the message into a notification and post it.
	private void sendNotification(Integer id, String title, String msg) {
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		Intent notificationIntent = new Intent(this, MainActivity.class);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// Request code 0 and no flags mean every notification shares one PendingIntent, so all of
		// them open MainActivity the same way.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

		mBuilder = new NotificationCompat.Builder(this)
	    	.setSmallIcon(R.drawable.ic_alert_wendys)
	    	.setContentTitle(title)
	    	.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
	    	.setContentText(msg)
	    	.setAutoCancel(true)
	    	.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

		mBuilder.setContentIntent(contentIntent);
		
		// Posting with an id already shown replaces that notification rather than adding one.
		mNotificationManager.notify(id, mBuilder.build());
	}
}
