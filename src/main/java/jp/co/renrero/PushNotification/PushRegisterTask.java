/*
 * Registers the device with GCM off the UI thread. The constructor reads "sender_id" from the
 * manifest meta-data, using the current Unity activity. doInBackground calls gcm.register, sends
 * the new ID to the same Unity callback that PushManager uses, and then stores the ID with the
 * current versionCode. PushManager.getRegistrationId finds this saved pair on the next init.
 */
package jp.co.renrero.PushNotification;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;

/**
 * RegistrationIDを取得するクラス※AsyncTaskを実装し、UIスレッドに処理を変更を加えることができるクラス自体をバックグランドで実行する
 */
public class PushRegisterTask extends AsyncTask<Void, Void, String> {
	/** クラス名取得用 */
	private static String TAG = "PushRegisterTask";
	/** アクティビティ */
	public Activity m_activity;
	/** コンテキスト */
	Context m_context;
	/** RegistrationID */
	String m_regid;
	/** 送信者ID */
	private static String m_senderId;

	/**
	 * コンストラクタ
	 */
	public PushRegisterTask() {
		// PushManager.init builds the task inside runOnUiThread, so the activity is read on the UI
		// thread.
		m_activity = UnityPlayer.currentActivity;
		m_context = m_activity.getApplicationContext();
		// manifestからsenderID取得
		ApplicationInfo appliInfo = null;
		try {
			appliInfo = m_context.getPackageManager().getApplicationInfo(
					m_context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException ne) {
			ne.getMessage();
			ne.getStackTrace();
		}
		// m_senderId is static, so the most recently constructed task sets it for every task.
		m_senderId = appliInfo.metaData.getString("sender_id");
		Log.d(TAG, "sender_id : " + m_senderId);
	}

	@Override
	protected String doInBackground(Void... params) {
		String msg;
		try {
			// register blocks on the network, which is why it runs in doInBackground and not on
			// the UI thread.
			GoogleCloudMessaging gcm = GoogleCloudMessaging
					.getInstance(m_context);
			// GCMからregistrationIDを取得
			m_regid = gcm.register(m_senderId);
			msg = "Device registered, registration ID=" + m_regid;
			Log.d(TAG, "msg : " + msg);
			Log.d(TAG, "UnitySendMessage m_regid : " + m_regid);
			// registerIDをUnity側へ返す
			UnityPlayer.UnitySendMessage("PushNotificationManager", "Callback",
					m_regid);

			// アプリのバージョン取得してregistrationIDをpreferenceへ登録
			try {
				// The ID is sent to Unity before it is stored. If storing fails, Unity still holds
				// the ID, but the next init finds none saved and registers again.
				storeRegistrationId(m_context, m_regid);
			} catch (Exception ex) {
				msg = "Error :" + ex.getMessage();
				// 登録失敗をログに出すだけ
				Log.d(TAG, "msg : " + msg);
			}
		} catch (IOException ex) {
			msg = "Error :" + ex.getMessage();
			// 登録失敗をログに出すだけ
			Log.d(TAG, "msg : " + msg);
		} catch (Exception ex) {
			msg = "Error :" + ex.getMessage();
			// 登録失敗をログに出すだけ
			Log.d(TAG, "msg : " + msg);
		}
		return msg;
	}

	/**
	 * バックグランドで実行
	 */
	public void execute() {
		// Parameters are never passed, since doInBackground ignores them; the AsyncTask runs in
		// the background and returns msg only as its result.
		super.execute();
	}

	/**
	 * RegistrationIDとアプリバージョンをデバイスにストレージ
	 * 
	 * @param context
	 * @param regId
	 */
	private void storeRegistrationId(Context context, String regId) {
		try {
			// RegistrationID取得
			final SharedPreferences prefs;
			prefs = PushManager.getGCMPreferences(context);
			int appVersion = PushManager.getAppVersion(context);
			Log.d(TAG, "Saving regId on app version " + appVersion);

			SharedPreferences.Editor editor = prefs.edit();
			// RegistrationIDのストレージ
			editor.putString(PushManager.PROPERTY_REG_ID, regId);
			// RegistrationIDを取得したときのアプリバージョンストレージ
			editor.putInt(PushManager.PROPERTY_APP_VERSION, appVersion);
			// commit writes synchronously, which is acceptable because this runs on the background
			// thread.
			editor.commit();
		} catch (Exception e) {
			Log.d(TAG, "storeRegistrationId error");
		}
	}
}
