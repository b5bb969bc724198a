/*
 * Entry activity that reads the call_activity meta-data string from its own manifest entry and
 * starts the matching Unity activity. After starting that activity it finishes itself. Missing or
 * unrecognised values fall back to the plain Unity proxy activity.
 */
package jp.co.renrero.RTD;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.muzhiwan.sdk.utils.Env;
import com.unity3d.player.UnityPlayerProxyActivity;

public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		// 署名チェック
		Env.checkSign(this);
        
        // Yields "unity", "prime31" or "careward" to choose a target; any other value, including
        // "none", takes the fallback branch.
        String activityName = GetActivityName();
         
        Intent intent = null;
        if(activityName.equals("unity"))
        {
        	intent = new Intent(this, UnityPlayerProxyActivity.class);
        }
        else if(activityName.equals("prime31"))
        {
        	intent = new Intent(this, com.prime31.UnityPlayerProxyActivity.class);
        }
        else if(activityName.equals("careward"))
        {
        	intent = new Intent(this, CARewardPluginActivity.class);
        }
        else
        {
        	// Reached for "none" as well as for unknown names, so a launch still happens with the
        	// default Unity proxy.
        	System.err.println("ERROR! [LauncherActivity] not found metaData[call_activity]");
        	intent = new Intent(this, UnityPlayerProxyActivity.class);
        }
        
        if(intent != null) startActivity(intent);
        // Finishing removes this launcher from the back stack, so pressing back from the game does
        // not return here.
        finish();
    }
  
    
	// 呼び出すＵｎｉｔｙActivity名を取得
	private String GetActivityName()
    {
    	PackageManager packageManager = getPackageManager();
    	ComponentName componentName = getComponentName();
    	
    	ActivityInfo activityInfo = null;

    	try {
			activityInfo = packageManager.getActivityInfo(componentName, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			System.err.println(e);
		}
		
		// metaData is null when the manifest entry declares no meta-data, and lookup failure
		// leaves activityInfo null; both map to "none".
		if(activityInfo == null || activityInfo.metaData == null)
		{
			return "none";
		}

		// The default argument returns "none" when the bundle has no call_activity key.
		return activityInfo.metaData.getString("call_activity", "none");
    }

	
    }
