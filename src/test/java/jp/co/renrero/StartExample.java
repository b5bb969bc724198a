/*
 * Runs the whole plug-in once inside a Robolectric app and prints each result, all in one test.
 * The steps are: launch, the Unity activity, push registration, a GCM message and its tap, a
 * headset plug, the two key stores, gzip, device info and the singleton. Later steps lean on
 * earlier ones: init runs after CARewardPluginActivity exists, the tap uses the notification
 * posted by the message step, and LocalStorage and GZipArchive take that same activity. Nothing is
 * asserted, so a broken step shows up as odd output or as an exception that ends the run.
 */
package jp.co.renrero;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.util.Arrays;

import jp.co.renrero.DeviceUtility.HeadsetStateReceiver;
import jp.co.renrero.JavaUtility.Singleton;
import jp.co.renrero.PushNotification.GcmIntentService;
import jp.co.renrero.PushNotification.NotificationActivity;
import jp.co.renrero.PushNotification.PushManager;
import jp.co.renrero.RTD.CARewardPluginActivity;
import jp.co.renrero.RTD.LauncherActivity;
import jp.co.renrero.XmlUtility.XmlManager;
import jp.co.renrero.utility.devicesysteminfo.DeviceInfoUtility;

import org.example.ScriptBridge.GZipArchive;
import org.example.ScriptBridge.LocalStorage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The start: plays the host's part (Android, the device, the game's scripts, GCM, the user) and
 * prints what the plug-in's own classes give back. Run: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Background work of AsyncTask runs in line, so each step's result is there to print.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

		System.out.println("== App start: LauncherActivity");
		// Env's signature flag starts false, so the expected path is the catch branch: checkSign
		// throws and nothing is started.
		try {
			Robolectric.buildActivity(LauncherActivity.class).setup();
			System.out.println("started: " + shadowOf(app).getNextStartedActivity());
		} catch (SecurityException e) {
			System.out.println("refused by the signature check: " + e.getMessage()
					+ "; activity started: " + shadowOf(app).getNextStartedActivity());
		}

		System.out.println("== Behind the check: the call_activity activity, CARewardPluginActivity");
		// This activity becomes UnityPlayer.currentActivity and is reused below as the context for
		// LocalStorage and GZipArchive.
		CARewardPluginActivity activity = Robolectric.buildActivity(CARewardPluginActivity.class).setup().get();
		System.out.println("instance set: " + (CARewardPluginActivity.instance == activity)
				+ ", Unity's current activity: " + com.unity3d.player.UnityPlayer.currentActivity);

		System.out.println("== Push registration: Play Services present, PushManager.init()");
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		// Installing a package with this name is what makes the availability check report Play
		// Services as present.
		shadowOf(app.getPackageManager()).installPackage(playServices);
		// Cleared so that only the callbacks from this init are printed.
		ShadowLog.clear();
		PushManager.getInstance().init();
		shadowOf(Looper.getMainLooper()).idle();
		// Each UnitySendMessage call is logged under this tag in the form
		// gameObject.method(message).
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
			System.out.println("Unity received: " + item.msg);
		}

		System.out.println("== GCM message");
		// The broadcast below names this permission as one its receiver must hold, so the app is
		// granted it first.
		shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
				.addCategory(app.getPackageName())
				.putExtra("title", "Event").putExtra("ticker", "New event")
				.putExtra("message", "The event has begun").putExtra("notification_id", "42");
		app.sendBroadcast(message, "com.google.android.c2dm.permission.SEND");
		shadowOf(Looper.getMainLooper()).idle();
		// The receiver's startService is only recorded, so the service is built and its work run
		// here by hand.
		Intent serviceIntent = shadowOf(app).getNextStartedService();
		System.out.println("service started: " + serviceIntent.getComponent().getClassName());
		Robolectric.buildIntentService(GcmIntentService.class, serviceIntent).handleIntent();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(nm).getNotification(GcmIntentService.NOTIFICATION_ID);
		System.out.println("notification: title=" + shown.extras.getString(Notification.EXTRA_TITLE)
				+ ", ticker=" + shown.tickerText
				+ ", text=" + shown.extras.getCharSequence(Notification.EXTRA_TEXT)
				+ ", big text=" + shown.extras.getCharSequence(Notification.EXTRA_BIG_TEXT));

		System.out.println("== The user taps it");
		// Sending an activity PendingIntent records a started activity on the application, and
		// that intent is then given to NotificationActivity as its launch intent.
		shown.contentIntent.send();
		Intent tap = shadowOf(app).getNextStartedActivity();
		NotificationActivity tapped = Robolectric.buildActivity(NotificationActivity.class, tap).setup().get();
		System.out.println("activity started: " + shadowOf(tapped).getNextStartedActivity().getComponent().getClassName());
		// The first call returns 42 and clears the field; the second call prints the empty string.
		System.out.println("PushManager.getNotificationId(): " + PushManager.getNotificationId()
				+ ", then: \"" + PushManager.getNotificationId() + "\"");

		System.out.println("== Headset plugged in");
		HeadsetStateReceiver headset = new HeadsetStateReceiver();
		app.registerReceiver(headset, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG)
				.putExtra("state", 1).putExtra("name", "Headset").putExtra("microphone", 1));
		// Idling delivers the broadcast, so the getters below reflect the plug.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("plugState=" + headset.getPlugState() + ", plugged=" + headset.isPlugged()
				+ ", type=" + headset.getHeadsetType() + ", microphone=" + headset.isMicrophone());

		System.out.println("== Key stores");
		// XmlManager needs both a folder and a file name; with no folder set, GetKeyChainItem
		// returns null, as XmlManagerTest checks.
		File dir = new File(app.getFilesDir(), "keys");
		XmlManager xml = new XmlManager();
		xml.SetFilePath(dir.getPath());
		xml.SetFileName("keychain");
		xml.SetKeyChainItem("user", "alice");
		System.out.print("XmlManager: get=" + xml.GetKeyChainItem("user"));
		xml.DeleteKeyChainItem("user");
		System.out.println(", after delete=" + xml.GetKeyChainItem("user"));
		// LocalStorage keeps its file at RTD/KeychainServices.xml under the activity's files
		// folder.
		LocalStorage storage = new LocalStorage(activity);
		storage.SetKeyChainItem("example_key", "42");
		System.out.print("LocalStorage: get=" + storage.GetKeyChainItem("example_key"));
		storage.DeleteKeyChainItem("example_key");
		System.out.println(", after delete=" + storage.GetKeyChainItem("example_key"));

		System.out.println("== GZipArchive");
		GZipArchive gzip = new GZipArchive(activity);
		byte[] packed = gzip.Compress("hello hello hello hello".getBytes("UTF-8"));
		// Decompress of the packed bytes must return the same text.
		System.out.println(packed.length + " gzip bytes, back: " + new String(gzip.Decompress(packed), "UTF-8"));

		System.out.println("== DeviceInfoUtility");
		// Init copies these values into DeviceInfoUtility's static fields, so they must be set
		// before it runs; READ_PHONE_STATE is granted so the device ID can be read.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi.getConnectionInfo()).setMacAddress("02:11:22:33:44:55");
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("356938035643809");
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		DeviceInfoUtility.Init(app);
		// /proc is a mount point on Linux, so isMounted is expected to report true for it.
		System.out.println("storage paths=" + Arrays.toString(DeviceInfoUtility.getStoragePathList())
				+ ", state=" + DeviceInfoUtility.getExternalStorageState()
				+ ", /proc mounted=" + DeviceInfoUtility.isMounted("/proc"));
		System.out.println("ANDROID_ID=" + DeviceInfoUtility.ANDROID_ID + ", WifiMacAdd="
				+ DeviceInfoUtility.WifiMacAdd + ", NUMBER_IMEI=" + DeviceInfoUtility.NUMBER_IMEI);

		System.out.println("== Singleton");
		// The == compares two separate calls, so the output shows whether one object is shared.
		System.out.println("getInstance()=" + Singleton.getInstance()
				+ ", same twice=" + (Singleton.getInstance() == Singleton.getInstance()));
	}
}
