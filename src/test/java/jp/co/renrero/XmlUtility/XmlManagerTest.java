/*
 * Tests XmlManager as a key-value store kept in an XML file under a temporary folder, which the
 * JUnit rule deletes after each test. Values must persist in the file, so a second XmlManager
 * opened on the same path and name reads what the first one wrote and misses what it deleted.
 */
package jp.co.renrero.XmlUtility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class XmlManagerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private XmlManager open() {
		XmlManager xml = new XmlManager();
		xml.SetFilePath(folder.getRoot().getPath() + "/keys");
		xml.SetFileName("keychain");
		return xml;
	}

	@Test
	public void setGetOverwriteDeleteAndReopen() {
		XmlManager xml = open();
		xml.SetKeyChainItem("user", "alice");
		xml.SetKeyChainItem("level", "3");
		// An entry holding "" must still be found and replaced by the next set.
		xml.SetKeyChainItem("empty", "");
		xml.SetKeyChainItem("empty", "filled");
		assertEquals("filled", xml.GetKeyChainItem("empty"));
		assertEquals("alice", xml.GetKeyChainItem("user"));
		xml.SetKeyChainItem("user", "bob");
		assertEquals("bob", xml.GetKeyChainItem("user"));
		xml.DeleteKeyChainItem("user");
		assertNull(xml.GetKeyChainItem("user"));

		XmlManager reopened = open();
		assertEquals("3", reopened.GetKeyChainItem("level"));
		assertNull(reopened.GetKeyChainItem("user"));
		// No stored value reaches the log.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse(item.msg, item.msg.contains("alice"));
		}
	}

	@Test
	public void withoutFilePathGetGivesNull() {
		// With no SetFilePath call, the getter must give null rather than throw.
		XmlManager xml = new XmlManager();
		xml.SetFileName("keychain");
		assertNull(xml.GetKeyChainItem("user"));
	}
}
