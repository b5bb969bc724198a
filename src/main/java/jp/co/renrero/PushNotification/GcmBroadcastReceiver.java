package jp.co.renrero.PushNotification;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

/**
 * GCMから発行されたBroadcastIntentを受け取るクラス。
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
	public static final String TAG = "GcmBroadcastReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// Explicitly specify that GcmIntentService will handle the intent.
			Log.d(TAG, "onReceive:" + intent.getAction());
            
			// Points the received intent at GcmIntentService in this package, so the service gets
			// the original GCM extras.
			ComponentName comp = new ComponentName(context.getPackageName(),
					GcmIntentService.class.getName());
			// Start the service, keeping the device awake while it is launching.
			intent.setFlags(Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);
			// The wake lock is held until GcmIntentService calls completeWakefulIntent with this
			// same intent.
			startWakefulService(context, intent.setComponent(comp));
			setResultCode(Activity.RESULT_OK);
		} catch (Exception e) {
			e.getStackTrace();
		}
		
	}
}
