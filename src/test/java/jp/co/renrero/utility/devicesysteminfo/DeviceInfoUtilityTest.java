/*
 * Tests DeviceInfoUtility's static helpers against Robolectric's environment: the storage path
 * list, the mount and storage-state queries, and the device IDs that Init copies into static
 * fields. Each test calls Init after changing the environment, because the list and the IDs are
 * checked as they stand after that call.
 */
package jp.co.renrero.utility.devicesysteminfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoUtilityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void storagePathListKeepsOnlyAMountedExternalStorage() {
		// /proc is a mount point on every Linux machine; Robolectric's own directory is not one.
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("/proc"));
		DeviceInfoUtility.Init(app);
		assertArrayEquals(new String[] {"/proc"}, DeviceInfoUtility.getStoragePathList());

		// A path that is not a mount point is dropped, and a list left empty comes back as null
		// rather than as an empty array.
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("/no/such/storage"));
		DeviceInfoUtility.Init(app);
		assertNull(DeviceInfoUtility.getStoragePathList());
	}

	@Test
	public void mountedAndStorageState() {
		assertTrue(DeviceInfoUtility.isMounted("/proc"));
		assertFalse(DeviceInfoUtility.isMounted("/no/such/storage"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The state comes from Environment, so the value set on the shadow is what comes back.
		assertEquals(Environment.MEDIA_MOUNTED, DeviceInfoUtility.getExternalStorageState());
	}

	@Test
	public void initReadsTheDeviceIds() {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi.getConnectionInfo()).setMacAddress("02:11:22:33:44:55");
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		// Reading the device ID needs READ_PHONE_STATE, so the permission is granted before Init.
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		DeviceInfoUtility.Init(app);
		assertEquals("a1b2c3d4e5f60718", DeviceInfoUtility.ANDROID_ID);
		assertEquals("02:11:22:33:44:55", DeviceInfoUtility.WifiMacAdd);
		assertEquals("356938035643809", DeviceInfoUtility.NUMBER_IMEI);
	}
}
