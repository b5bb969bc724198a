/*
 * Stand-in for the Unity engine's UnityPlayer (not served). Only the members the plug-in calls:
 * the current player activity and UnitySendMessage, which logs what Unity would receive.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public static final String TAG = "UnityPlayer";
	/** The running Unity player activity; set by UnityPlayerProxyActivity.onCreate. */
	public static Activity currentActivity;

	/** Logs "gameObject.method(message)": the call that Unity's scripts would receive. */
	public static void UnitySendMessage(String gameObject, String method, String message) {
		// Only logs; real Unity calls that method on the named GameObject.
		Log.i(TAG, gameObject + "." + method + "(" + message + ")");
	}
}
