/*
 * Unity proxy activity from the prime31 plugin that keeps a static reference to itself once
 * created, so other code can reach it.
 */
package jp.co.renrero.RTD;

import android.os.Bundle;
import android.view.WindowManager;

import com.prime31.UnityPlayerProxyActivity;

public class CARewardPluginActivity extends UnityPlayerProxyActivity
{
	/**
	 * Holds the most recently created instance and stays null until onCreate runs.
	 */
	public static CARewardPluginActivity instance = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		instance = this;
		
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

}
