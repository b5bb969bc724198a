/*
 * Tests PushManager.init against the GCM registration flow, reading what reached Unity from the
 * log written by UnityPlayer.UnitySendMessage. Each test first opens CARewardPluginActivity, which
 * becomes Unity's current activity. AsyncTask work runs inline, so registration finishes within
 * init plus one idle of the main looper. Play Services counts as present only once a test installs
 * its package. The registration ID, and the version code it was made for, are kept in the
 * preferences that getGCMPreferences returns.
 */
package jp.co.renrero.PushNotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import jp.co.renrero.RTD.CARewardPluginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {
	private Activity activity;

	@Before
	public void openUnityActivity() {
		activity = Robolectric.buildActivity(CARewardPluginActivity.class).setup().get();
		// AsyncTask background work now runs at once on the calling thread, and its completion is
		// still posted to the main looper, hence the idle in initAndCollectCallbacks.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private void installPlayServices() {
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		shadowOf(activity.getPackageManager()).installPackage(playServices);
	}

	/** What Unity's PushNotificationManager.Callback received, in order. */
	private List<String> initAndCollectCallbacks() {
		// Clearing first limits the list to this init's calls, which matters when one test calls
		// this twice.
		ShadowLog.clear();
		PushManager.getInstance().init();
		shadowOf(Looper.getMainLooper()).idle();
		List<String> ids = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
			assertTrue(item.msg, item.msg.startsWith("PushNotificationManager.Callback("));
			// Keeps only the text inside the parentheses: for example,
			// "PushNotificationManager.Callback(abc)" gives "abc", and an empty message gives "".
			ids.add(item.msg.substring("PushNotificationManager.Callback(".length(), item.msg.length() - 1));
		}
		return ids;
	}

	private SharedPreferences prefs() {
		return PushManager.getGCMPreferences(activity);
	}

	@Test
	public void withoutPlayServicesNothingGoesToUnity() {
		assertEquals(0, initAndCollectCallbacks().size());
	}

	@Test
	public void firstInitRegistersSendsTheIdToUnityAndStoresIt() {
		installPlayServices();
		List<String> ids = initAndCollectCallbacks();
		assertEquals(2, ids.size());
		// A first registration reports an empty ID before the new one, so Unity receives two
		// callbacks.
		assertEquals("", ids.get(0));
		assertTrue(ids.get(1).length() > 0);
		assertEquals(ids.get(1), prefs().getString(PushManager.PROPERTY_REG_ID, null));
		// The ID is stored together with version code 1, the value this test app is expected to
		// report.
		assertEquals(1, prefs().getInt(PushManager.PROPERTY_APP_VERSION, 0));
	}

	@Test
	public void storedIdIsReusedOnlyAtTheCurrentVersionCode() {
		installPlayServices();
		prefs().edit().putString(PushManager.PROPERTY_REG_ID, "stored-id")
				.putInt(PushManager.PROPERTY_APP_VERSION, 1).commit();
		assertEquals(List.of("stored-id"), initAndCollectCallbacks());

		// Storing a different version makes the kept ID stale, so init must register again and
		// overwrite it.
		prefs().edit().putInt(PushManager.PROPERTY_APP_VERSION, 0).commit();
		List<String> ids = initAndCollectCallbacks();
		assertEquals(2, ids.size());
		assertEquals("", ids.get(0));
		assertNotEquals("stored-id", ids.get(1));
		assertEquals(ids.get(1), prefs().getString(PushManager.PROPERTY_REG_ID, null));
	}

	@Test
	public void notificationIdIsReadOnce() {
		PushManager.notification_id = "7";
		assertEquals("7", PushManager.getNotificationId());
		// Reading clears the field, so the second read gives the empty string.
		assertEquals("", PushManager.getNotificationId());
	}
}
