/*
 * Tests the app's entry. LauncherActivity runs Env.checkSign, which throws SecurityException
 * unless a test has accepted the signature. Once past the check, the launcher starts the activity
 * named by its call_activity meta-data and finishes. startedFor rewrites that meta-data in the
 * package manager before each launch, covering every branch. The accepted flag is static, so
 * @After resets it to refuse, keeping it from leaking into the next test.
 */
package jp.co.renrero.RTD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.muzhiwan.sdk.utils.Env;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RTDActivitiesTest {
	@After
	public void refuseAgain() {
		Env.setSignatureAcceptedForTest(false);
	}

	@Test
	public void launcherRefusedBySignatureCheckStartsNothing() {
		assertThrows(SecurityException.class, () -> Robolectric.buildActivity(LauncherActivity.class).setup());
		// Refusal must happen before any start, so no activity is left recorded.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void launcherStartsTheManifestsCallActivityAndFinishes() {
		Env.setSignatureAcceptedForTest(true);
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		assertEquals(CARewardPluginActivity.class.getName(),
				shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void launcherPicksTheActivityForEachCallActivityValue() throws Exception {
		Env.setSignatureAcceptedForTest(true);
		String unity = com.unity3d.player.UnityPlayerProxyActivity.class.getName();
		assertEquals(unity, startedFor("unity", true));
		assertEquals(com.prime31.UnityPlayerProxyActivity.class.getName(), startedFor("prime31", true));
		// Any value other than unity or prime31, as well as having no meta-data at all, falls back
		// to Unity's own proxy activity.
		assertEquals(unity, startedFor("other", true));
		assertEquals(unity, startedFor(null, false));
	}

	private String startedFor(String callActivity, boolean hasMetaData) throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		ComponentName launcher = new ComponentName(RuntimeEnvironment.getApplication(), LauncherActivity.class);
		// GET_META_DATA fills info.metaData so it can be edited, and addOrUpdateActivity makes the
		// next launch read the edited value.
		ActivityInfo info = pm.getActivityInfo(launcher, PackageManager.GET_META_DATA);
		if (hasMetaData) {
			info.metaData.putString("call_activity", callActivity);
		} else {
			info.metaData = null;
		}
		shadowOf(pm).addOrUpdateActivity(info);
		ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
		return shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void rewardActivityBecomesInstanceAndUnitysCurrentActivity() {
		CARewardPluginActivity activity = Robolectric.buildActivity(CARewardPluginActivity.class).setup().get();
		// Creating the activity must leave it in both static fields that other code reads.
		assertSame(activity, CARewardPluginActivity.instance);
		assertSame(activity, UnityPlayer.currentActivity);
	}
}
