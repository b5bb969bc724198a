/*
 * Drives HeadsetStateReceiver with headset-plug broadcasts sent through the Robolectric
 * application and checks the state it keeps between them. JUnit builds a fresh test object for
 * each method, so every test gets a new receiver, which @Before registers for ACTION_HEADSET_PLUG.
 * The getters are read only after the main looper has been idled.
 */
package jp.co.renrero.DeviceUtility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HeadsetStateReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final HeadsetStateReceiver receiver = new HeadsetStateReceiver();

	@Before
	public void register() {
		app.registerReceiver(receiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
	}

	/**
	 * Broadcasts are delivered on the main looper, so idling it is what makes onReceive run before
	 * the caller's asserts.
	 */
	private void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Builds the extras the receiver reads: state 1 for plugged and 0 for unplugged, the device
	 * name, and microphone 1 or 0.
	 */
	private static Intent plug(int state, String name, int microphone) {
		return new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state)
				.putExtra("name", name).putExtra("microphone", microphone);
	}

	@Test
	public void headsetWithMicrophonePluggedIn() {
		broadcast(plug(1, "Headset", 1));
		assertEquals(1, receiver.getPlugState());
		assertTrue(receiver.isPlugged());
		assertEquals("Headset", receiver.getHeadsetType());
		assertTrue(receiver.isMicrophone());
	}

	@Test
	public void unplugAndBroadcastWithoutExtrasReadAsUnplugged() {
		broadcast(plug(1, "Headset", 1));
		broadcast(plug(0, "Headphone", 0));
		assertFalse(receiver.isPlugged());
		assertEquals("Headphone", receiver.getHeadsetType());
		assertFalse(receiver.isMicrophone());

		broadcast(plug(1, "Headset", 1));
		// An intent with no extras must reset every field rather than keep the headset plugged
		// just before: plug state 0, type null, no microphone.
		broadcast(new Intent(Intent.ACTION_HEADSET_PLUG));
		assertEquals(0, receiver.getPlugState());
		assertFalse(receiver.isPlugged());
		assertNull(receiver.getHeadsetType());
		assertFalse(receiver.isMicrophone());
	}
}
