/*
 * Stand-in for Prime31's Unity player activity (not served): a Unity player activity.
 */
package com.prime31;

public class UnityPlayerProxyActivity extends com.unity3d.player.UnityPlayerProxyActivity {
}
