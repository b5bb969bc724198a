/*
 * Gets the GCM registration ID for the Unity app and hands it to Unity. init takes the current
 * Unity activity and checks Play Services. It then reads the saved ID and sends it, even when
 * empty, to the "Callback" method of the Unity object "PushNotificationManager". If no usable ID
 * is saved, it starts PushRegisterTask, which registers, sends the new ID and stores it.
 * getGCMPreferences and getAppVersion are shared with that task, so both use the same preferences
 * file and version key. The static notification_id is filled by NotificationActivity and handed
 * out once by getNotificationId.
 */
package jp.co.renrero.PushNotification;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.unity3d.player.UnityPlayer;

/**
 * GCMからのRegistrationIDを取得するクラス
 */
public class PushManager {
	/** クラス名取得用 */
	private static String TAG = "PushManager";
	/** RegistrationID格納用キー */
	public static final String PROPERTY_REG_ID = "registration_id";
	/** バージョン格納用キー */
	public static final String PROPERTY_APP_VERSION = "appVersion";
	/** RegistrationID */
	public static String m_regid = "";
	/** notification ID */
	public static String notification_id= "";

	/** アクティビティ */
	public Activity m_activity;
	/** コンテキスト */
	Context m_context;
	/** Googleクラウドメッセージインスタンス */
	GoogleCloudMessaging m_gcm;
	/** 唯一のインスタンス */
	PushManager mInstance;

	/**
	 * constructor
	 */
	PushManager() {
		Log.d(TAG, ">Create PushManager Object.");
	}

	/**
	 * 初期処理
	 * @return 常にtrue
	 */
	public boolean init() {
		// アクティビティ取得
		m_activity = UnityPlayer.currentActivity;
		// コンテキストの取得
		m_context = m_activity.getApplicationContext();
        // プッシュ通知サービスの利用状態を確認
		if (checkPlayServices()) {
            // Google Play Service APKが実行できる場合はクラウドメッセージングを使用、
			// 使用できない場合はpushが利用できない為、何もしない
			m_gcm = GoogleCloudMessaging.getInstance(m_context);
            // 保存済みのregistrationIDを取得
			m_regid = this.getRegistrationId(m_context);
			// Unity gets a callback right away; when the ID is empty, PushRegisterTask sends a
			// second callback once registration succeeds.
			Log.d(TAG, "UnitySendMessage m_regid : " + m_regid);
			// registerIDをUnity側へ返す
					UnityPlayer.UnitySendMessage(
							"PushNotificationManager", "Callback", m_regid
					);

			// registrationIDがなければgoogle側へregisterIDを取得。あれば何もしない
			if (m_regid.equals("")) {
				Log.d(TAG, "start PushRegisterTask");
				// An AsyncTask has to be created and executed on the UI thread, so the task is
				// started through runOnUiThread.
				UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						PushRegisterTask register = new PushRegisterTask();
						register.execute();
					}
				});
			}
		} else {
			Log.i(TAG, "No valid Google Play Services APK found.");
		}
		// The result does not reflect whether Play Services or a registration ID was available.
		return true;
	}
	/*
	 * 新しいインスタンスを生成して返す
	 */
	public static PushManager getInstance()
	{
		Log.d(TAG, ">getInstance");
		// Each call creates a new object; m_regid and notification_id are static, so all objects
		// share them.
		return new PushManager();
	}

	/**
	 * プッシュ通知IDを取得して対応する画面のIDを返却してnotification_idを削除
	 * 
	 * @return プッシュ通知ID
	 */
	public static String getNotificationId() {
		String notificationId = notification_id;
		Log.d(TAG, "notification_id : " + notificationId.toString());
		// Clearing after reading means each tapped ID is returned once; later calls return ""
		// until another notification is tapped.
		notification_id = "";

		return notificationId;
	}

	/**
	 * Google Play サービスの利用確認
	 * 
	 * @return true : 使用可能 false : 使用不可能
	 */
	private boolean checkPlayServices() {
		// Google Play サービスの利用可否を取得
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(m_context);
		if (resultCode != ConnectionResult.SUCCESS) {
			GooglePlayServicesUtil.isUserRecoverableError(resultCode);
			Log.d(TAG, "checkPlayServices false");
			return false;
		} else {
			Log.d(TAG, "checkPlayServices true");
			return true;
		}
	}

	/**
	 * RegistrID取得
	 * 
	 * @param context
	 * @return RegistrID
	 */
	private String getRegistrationId(Context context) {
		String registrationId = "";
		try {
            final SharedPreferences prefs;
            prefs = getGCMPreferences(context);
			registrationId = prefs.getString(PROPERTY_REG_ID, "");
			if ("".equals(registrationId)) {
				Log.d(TAG, "Registration not found.");
				return "";
			}
			// Check if app was updated; if so, it must clear the registration ID
			// since the existing regID is not guaranteed to work with the new
			// app version.
			int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
					Integer.MIN_VALUE);
			int currentVersion = getAppVersion(context);
			// Example: an ID saved under versionCode 5 is read while running 6, so "" is returned
			// and init registers again. An ID stored without a version gets Integer.MIN_VALUE here
			// and is likewise treated as stale.
			if (registeredVersion != currentVersion) {
				Log.d(TAG, "App version changed.");
				registrationId = "";
			}
		} catch (Exception e) {
			// On an exception, the value read so far is returned.
			Log.d(TAG, "getRegistrationId error");
		}
		return registrationId;
	}
	/*
	 * ローカル領域RegIdをストア
	 */
	public static SharedPreferences getGCMPreferences(Context context) {
        Activity mActivity = UnityPlayer.currentActivity;
		// アクティビティから、名前が一致したprefsを取得
		Log.d(TAG, "[getGCMPreferences]m_activity.getLocalClassName() : "
				+ mActivity.getLocalClassName());
		// The file comes from the current Unity activity, not from the passed context, and is
		// named after that activity's local class name. The saved ID is therefore found only while
		// the same activity is current.
		return mActivity.getSharedPreferences(mActivity.getLocalClassName(),
				Context.MODE_PRIVATE);
	}
	/*
	 * アプリバージョンを取得
	 */
	public static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			// versionCode is the number stored with the ID and compared in getRegistrationId.
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
}
