/*
 * Handles GCM intents passed on by GcmBroadcastReceiver, on the IntentService worker thread.
 * onHandleIntent asks GoogleCloudMessaging for the message type and logs it. Only a plain message
 * goes on to sendNotification, which builds a status-bar notification whose tap opens
 * NotificationActivity with the message's notification_id. Send-error and deleted types are only
 * logged. After every intent, whatever its type, the wake lock taken by the receiver is released.
 */
package jp.co.renrero.PushNotification;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmIntentService extends IntentService {
	/**
	 * A fixed ID means each new notification replaces the one still shown rather than adding a
	 * second one.
	 */
	public static final int NOTIFICATION_ID = 1;
	NotificationCompat.Builder builder;
	private NotificationManager mNotificationManager;
	
	public static final String TAG = "GcmIntentService";
	
	public GcmIntentService() {
		super("GcmIntentService");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		
		Log.i(TAG, "onHandleIntent");
		Bundle extras = intent.getExtras();
		//該当のgcmオブジェクト取得。using com.google.android.gms.gcm.GoogleCloudMessaging.
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);
		
		// An empty Bundle skips every branch, but control still reaches completeWakefulIntent
		// below, which must run once for each intent started by startWakefulService so the wake
		// lock is released.
		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
				Log.d(TAG, "MESSAGE_TYPE_SEND_ERROR: " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				Log.d(TAG, "MESSAGE_TYPE_DELETED: " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
				Log.d(TAG, "MESSAGE_TYPE_MESSAGE: " + extras.toString());
				// Post notification of received message
				sendNotification(extras);
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}
	
	// 通知メッセージを表示する
	private void sendNotification(Bundle data) {
		try {
			mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// The target class is looked up by name; if it cannot be found, the exception is
			// caught below and nothing is posted.
			Intent intent = new Intent(this, Class.forName("jp.co.renrero.PushNotification.NotificationActivity"));
			// NotificationActivity reads this string extra and copies it into
			// PushManager.notification_id.
			intent.putExtra("notification_id", data.getString("notification_id"));
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
			// extras, so tapping opens the activity with the latest notification_id.
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);

			String sMsg = data.getString("message"); // 表示テキスト
						
			// The app's own icon is the small icon, and the "message" text serves both as the
			// collapsed content text and the expanded BigTextStyle body.
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					this)
					.setSmallIcon(getApplicationContext().getApplicationInfo().icon)
					.setTicker(data.getString("ticker")) // 表示テキスト@通知時
				    .setContentTitle(data.getString("title")) // Title
					.setStyle(
						new NotificationCompat.BigTextStyle().bigText(
						sMsg))
					.setDefaults(Notification.DEFAULT_VIBRATE) // Vibrate
					.setSound(
						RingtoneManager
						.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)) // Sound
					.setContentText(sMsg) // 本文
					.setAutoCancel(true) // Cancel when user touch.
					.setWhen(System.currentTimeMillis())
					.setContentIntent(contentIntent);

			mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
		} catch (Exception e)
		{
			Log.i(TAG, e.getMessage().toString());
		}
	}
}
