/*
 * Runs when the user taps a push notification. It stores the notification_id extra in the static
 * PushManager.notification_id for the Unity side to read later. It then launches the activity
 * class named by the "start_activity" meta-data of the application entry in the manifest.
 */
package jp.co.renrero.PushNotification;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

/**
 * 通知タップ時の呼び出しActivity
 */
public class NotificationActivity extends Activity {
	/** クラス名取得用 */
	private static String TAG = "NotificationActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			Intent intent = getIntent();
			// This extra is put there by GcmIntentService.sendNotification.
			String notification_id = intent
					.getStringExtra("notification_id");

			Log.d(TAG, "intent notification_id:"
					+ notification_id.toString());

			// 受信したpush通知のIDが空なら処理抜け
			if ("".equals(notification_id)) {
				Log.d(TAG, "notification_id is null error");
			} else {
				Log.d(TAG, "notification_id : " + notification_id);

				// プッシュ通知IDをインスタンスに格納
				PushManager.notification_id = notification_id;

				// Unity側のStartActivity呼び出し用Intent
				Intent UnityIntent = new Intent();
				ApplicationInfo applicationInfo = null;
				try {
					applicationInfo = getPackageManager()
							.getApplicationInfo(getPackageName(),
									PackageManager.GET_META_DATA);
				} catch (PackageManager.NameNotFoundException ne) {
					ne.getMessage();
					ne.getStackTrace();
					Log.d(TAG, "get appliInfo error");
					// Without the application info the start activity cannot be named, so the
					// method returns without launching anything.
					return;
				}

				// The class name is combined with this app's own package name, so it must be a
				// class in this package.
				String startActivity = applicationInfo.metaData.getString("start_activity");
				Log.d(TAG, "startActivity " + getPackageName() + "-"
						+ startActivity);

				// Unity側のStartActivityをセット
				UnityIntent.setClassName(getPackageName(),
						startActivity);

				// Unity側のStartActivityを呼び出す
				startActivity(UnityIntent);
			}
		} catch (Exception e) {
			// Any other failure also ends here, and no Unity activity is started.
			e.getMessage();
		}
	}
}
