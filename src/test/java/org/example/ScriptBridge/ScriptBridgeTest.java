/*
 * Tests LocalStorage and GZipArchive, both given a plain Robolectric activity that is only built,
 * never set up.
 */
package org.example.ScriptBridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ScriptBridgeTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).get();

	@Test
	public void localStorageSetGetDelete() {
		LocalStorage storage = new LocalStorage(activity);
		storage.SetKeyChainItem("local_storage_test", "s3cret");
		assertEquals("s3cret", storage.GetKeyChainItem("local_storage_test"));
		storage.DeleteKeyChainItem("local_storage_test");
		assertNull(storage.GetKeyChainItem("local_storage_test"));
		// An entry holding "" must still be found and replaced by a later set.
		storage.SetKeyChainItem("empty", "");
		storage.SetKeyChainItem("empty", "filled");
		assertEquals("filled", storage.GetKeyChainItem("empty"));
		// The file lives in the app's own files folder, and no stored value reaches the log.
		assertTrue(new File(activity.getFilesDir(), "RTD/KeychainServices.xml").exists());
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse(item.msg, item.msg.contains("s3cret"));
		}
	}

	@Test
	public void gzipRoundTripAndNonGzipInput() throws Exception {
		GZipArchive gzip = new GZipArchive(activity);
		byte[] data = "hello hello hello hello".getBytes("UTF-8");
		byte[] packed = gzip.Compress(data);
		// Every gzip stream starts with the magic byte 0x1f.
		assertEquals(0x1f, packed[0] & 0xff);
		assertArrayEquals(data, gzip.Decompress(packed));
		// Input without a gzip header gives null rather than an exception.
		assertNull(gzip.Decompress(data));
	}
}
