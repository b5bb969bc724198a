/*
 * Checks that Singleton.getInstance hands out one shared object, so a value written to its public
 * variable field through one reference is seen through every later call.
 */
package jp.co.renrero.JavaUtility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SingletonTest {
	@Test
	@SuppressWarnings("unchecked")
	public void oneSharedInstanceHoldsTheValue() {
		Singleton<Object> first = (Singleton<Object>) Singleton.getInstance();
		assertNotNull(first);
		first.variable = "shared";
		assertSame(first, Singleton.getInstance());
		assertEquals("shared", Singleton.getInstance().variable);
	}
}
