/*
 * Tests the push path end to end. A GCM RECEIVE broadcast reaches the app's receiver, which starts
 * GcmIntentService, whose notification opens NotificationActivity, which stores the id in
 * PushManager and starts LauncherActivity. deliver plays the system's part at both hops: it sends
 * the broadcast, then runs the started service by hand. setUp grants the SEND permission and
 * clears PushManager.notification_id, which is static and would otherwise carry over between
 * tests.
 */
package jp.co.renrero.PushNotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import jp.co.renrero.RTD.LauncherActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class GcmMessageTest {
	private static final String SEND = "com.google.android.c2dm.permission.SEND";
	private final Application app = RuntimeEnvironment.getApplication();
	private NotificationManager notifications;

	@Before
	public void setUp() {
		shadowOf(app).grantPermissions(SEND);
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		PushManager.notification_id = "";
	}

	/** GCM's part: the RECEIVE broadcast; then Android runs the service that the receiver started. */
	private void deliver(Intent extras) {
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
				.addCategory(app.getPackageName()).putExtras(extras);
		// The second argument is a permission that the receiving side must hold, which is why
		// setUp grants SEND to the app.
		app.sendBroadcast(message, SEND);
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric records startService instead of running the service, so the recorded intent
		// is taken and handleIntent runs the service's work synchronously.
		Intent started = shadowOf(app).getNextStartedService();
		Robolectric.buildIntentService(GcmIntentService.class, started).handleIntent();
	}

	private static Intent message(String id) {
		return new Intent().putExtra("title", "Event").putExtra("ticker", "New event")
				.putExtra("message", "It has begun").putExtra("notification_id", id);
	}

	/**
	 * Reads the intent saved in the posted notification's PendingIntent. Every message is looked
	 * up under the one GcmIntentService.NOTIFICATION_ID, so the notification read is always the
	 * one from the latest message.
	 */
	private Intent tapIntent() {
		Notification shown = shadowOf(notifications).getNotification(GcmIntentService.NOTIFICATION_ID);
		return shadowOf(shown.contentIntent).getSavedIntent();
	}

	@Test
	public void messagePostsNotificationThatOpensNotificationActivity() {
		deliver(message("42"));
		Notification shown = shadowOf(notifications).getNotification(GcmIntentService.NOTIFICATION_ID);
		assertEquals("Event", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("New event", shown.tickerText.toString());
		assertEquals("It has begun", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("It has begun", shown.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		// Guards the next check: with an icon id of 0, that equality would prove nothing about the
		// icon being set.
		assertNotEquals(0, app.getApplicationInfo().icon);
		assertEquals(app.getApplicationInfo().icon, shown.getSmallIcon().getResId());
		assertEquals(NotificationActivity.class.getName(), tapIntent().getComponent().getClassName());
		assertEquals("42", tapIntent().getStringExtra("notification_id"));
		// The latest wake lock must already be released by the time handleIntent returns.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void secondMessagesTapCarriesItsOwnId() {
		deliver(message("1"));
		deliver(message("2"));
		// After messages 1 and 2, the tap must carry 2, not the first message's 1.
		assertEquals("2", tapIntent().getStringExtra("notification_id"));
	}

	@Test
	public void deletionsAndSendErrorsPostNothing() {
		// Both non-message types must post no notification and still leave the wake lock released.
		deliver(message("1").putExtra("message_type", "deleted_messages"));
		deliver(message("2").putExtra("message_type", "send_error"));
		assertEquals(0, shadowOf(notifications).size());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void tapStoresTheIdAndStartsTheStartActivity() {
		Intent tap = new Intent(app, NotificationActivity.class).putExtra("notification_id", "42");
		// setup drives the activity through create, start and resume, so its reaction to the tap
		// intent has happened before the asserts.
		NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class, tap).setup().get();
		assertEquals(LauncherActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals("42", PushManager.notification_id);
	}

	@Test
	public void tapWithEmptyIdStartsNothing() {
		// An empty id counts as no tap: nothing is started and the stored id stays empty.
		Intent tap = new Intent(app, NotificationActivity.class).putExtra("notification_id", "");
		NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class, tap).setup().get();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("", PushManager.notification_id);
	}
}
