/*
 * Stand-in for the store SDK's signature check (not served). It holds no key and refuses: the
 * check throws SecurityException, so the caller goes no further. Only a test's own call to
 * setSignatureAcceptedForTest may make it pass.
 */
package com.muzhiwan.sdk.utils;

import android.app.Activity;

public class Env {
	private static boolean signatureAccepted = false;

	public static void checkSign(Activity activity) {
		if (!signatureAccepted) {
			throw new SecurityException("signature check refused " + activity.getPackageName());
		}
	}

	/** For tests only. */
	public static void setSignatureAcceptedForTest(boolean accepted) {
		signatureAccepted = accepted;
	}
}
