package org.example.ScriptBridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScriptBridgeTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).get();

	@Test
	public void localStorageSetGetDelete() throws Exception {
		// LocalStorage keeps its keys in this fixed file; it is left as it was found.
		File file = new File("/tmp/RTD/KeychainServices.xml");
		boolean dirExisted = file.getParentFile().exists();
		byte[] before = file.exists() ? Files.readAllBytes(file.toPath()) : null;
		try {
			LocalStorage storage = new LocalStorage(activity);
			storage.SetKeyChainItem("local_storage_test", "42");
			assertEquals("42", storage.GetKeyChainItem("local_storage_test"));
			storage.DeleteKeyChainItem("local_storage_test");
			assertNull(storage.GetKeyChainItem("local_storage_test"));
		} finally {
			if (before != null) {
				Files.write(file.toPath(), before);
			} else {
				file.delete();
				if (!dirExisted) file.getParentFile().delete();
			}
		}
	}

	@Test
	public void gzipRoundTripAndNonGzipInput() throws Exception {
		GZipArchive gzip = new GZipArchive(activity);
		byte[] data = "hello hello hello hello".getBytes("UTF-8");
		byte[] packed = gzip.Compress(data);
		assertEquals(0x1f, packed[0] & 0xff);
		assertArrayEquals(data, gzip.Decompress(packed));
		assertNull(gzip.Decompress(data));
	}
}
