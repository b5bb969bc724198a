/*
 * Stand-in for Google Play Services' ConnectionResult (play-services-gcm is not served): the
 * result codes that the plug-in compares.
 */
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
}
