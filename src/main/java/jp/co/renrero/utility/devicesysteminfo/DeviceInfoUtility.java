/*
 * Collects device identifiers and readable storage mount points into public static fields that
 * callers read after Init. Init builds a short-lived instance only to reach the Context, fills
 * ANDROID_ID, WifiMacAdd and NUMBER_IMEI through their cached getters, and then parses
 * /system/etc/vold.fstab into StoragePathList. getStoragePathList later prunes that shared list
 * against /proc/mounts and copies the remaining paths into an array, so it depends on Init having
 * run first.
 */
package jp.co.renrero.utility.devicesysteminfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * 端末情報を取得するユーティリティクラス<br/>
 * 
 */
public class DeviceInfoUtility
{
	//********************************************************************************
	//メンバ変数
	//********************************************************************************
	//
	public static boolean	ExternalStorageAvailable;
	public static boolean	ExternalStorageWriteable;
	public static String	StoragePaths[];
	public static int		mTestNum;
	/**
	 * Set only by getStoragePathListAll and pruned in place by getStoragePathList; it is null
	 * until Init has run.
	 */
	public static List<String> StoragePathList;

	/** コンテキスト */
	private final Context	mContext;
	private static boolean mbInit	= false;

	/**
	 *  ANDROID_ID / 端末ID
	 */
	public static String	ANDROID_ID;
	public	static String	WifiMacAdd;
	public	static String	NUMBER_IMEI;

	//********************************************************************************
	//メソッド
	//********************************************************************************
	/**
	 * コンストラクタ。<br/>
	 * 
	 */
	private DeviceInfoUtility(Context context)
	{
		//コンテキストを設定
		mContext = context;
		// Clearing the shared identifiers makes the cached getters below query the platform again
		// on every Init, instead of keeping values from an earlier call.
		ANDROID_ID = null;
		WifiMacAdd = null;
		NUMBER_IMEI = null;
	}

	/**
	 * All four steps must finish before callers read the static fields or call getStoragePathList;
	 * without Init, StoragePathList stays null and that method returns its placeholder array.
	 */
	public static void Init(Context context)
	{
		DeviceInfoUtility deviceInfo = new DeviceInfoUtility(context);
		deviceInfo.getAndroidID();
		deviceInfo.getWifiMacAddress();
		deviceInfo.getIMEI();
		getStoragePathListAll();
	}

	/**
	 * ANDROID_IDを取得<br/>
	 * @return ANDROID_ID
	 */
	@SuppressLint("DefaultLocale")
	private String getAndroidID()
	{
		if(ANDROID_ID == null)
		{
			ANDROID_ID = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return ANDROID_ID;
	}

	/**
	 * WifiMacAdd を取得<br/>
	 * @return WifiMacAdd
	 */
	@SuppressLint("DefaultLocale")
	private String getWifiMacAddress()
	{
		if(WifiMacAdd == null)
		{
			WifiManager wifiman = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiman.getConnectionInfo();
			WifiMacAdd = wifiInfo.getMacAddress();
		}

		return WifiMacAdd;
	}

	/**
	 * IMEI を取得<br/>
	 * @return NUMBER_IMEI
	 */
	private String getIMEI()
	{
		if(NUMBER_IMEI == null)
		{
			TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
			NUMBER_IMEI = tm.getDeviceId();
		}

		return NUMBER_IMEI;
	}

	//--------------------------------------------------------------------------------
	// 外部ストレージの状態を取得
	//--------------------------------------------------------------------------------
	public static String getExternalStorageState()
	{
		return Environment.getExternalStorageState();
	}

	//--------------------------------------------------------------------------------
	// 指定パスがマウントされているかをチェック
	//--------------------------------------------------------------------------------
	public static boolean isMounted(String path)
	{
		// A path counts as mounted when any line of /proc/mounts contains it as a substring, so
		// "/mnt/sdcard" also matches a line for "/mnt/sdcard/ext"; the scan stops at the first
		// hit.
		Scanner file = null;
		boolean mounted = false;
		try
		{
			File mn_file = new File("/proc/mounts");
			FileInputStream file_input_stream = new FileInputStream(mn_file);
			file = new Scanner(file_input_stream);

			while (file.hasNextLine())
			{
				String s = file.nextLine();
				if ( s.contains(path) )
				{
					mounted = true;
					break;
				}
			}
		}
		catch (FileNotFoundException e)
		{
			// A missing /proc/mounts is rethrown unchecked, so it escapes both isMounted and
			// getStoragePathList.
			throw new RuntimeException(e);
		}
		finally
		{
			if (file != null)
			{
				file.close();
			}
		}
		return mounted;
	}

	/**
	 * Builds the candidate storage list from vold.fstab and assigns StoragePathList at the end,
	 * with either the parsed paths or a one-entry fallback.
	 */
	private static void getStoragePathListAll()
	{
		Scanner file = null;
		List<String> ar = new ArrayList<String>();

	    final String FSTAB_DEV_MOUNT = "dev_mount";
	    final String FSTAB_FUSE_MOUNT = "fuse_mount";
		try
		{
			FileInputStream file_input_stream = new FileInputStream(new File("/system/etc/vold.fstab"));
			file = new Scanner(file_input_stream);
			while (file.hasNextLine())
			{
				String s = file.nextLine();
				if (s.startsWith(FSTAB_DEV_MOUNT) || s.startsWith(FSTAB_FUSE_MOUNT))
				{
					String path[] = s.split(" ");
					// The third space-separated token is the mount point, and everything from its
					// first colon on is dropped: "dev_mount sdcard /mnt/sdcard:x auto" gives
					// "/mnt/sdcard".
					path[2] = path[2].replaceAll(":.*$", "");
					// Duplicates are skipped, and a path is kept only if its directory is readable
					// at parse time.
					if(!ar.contains(path[2]))
					{
						File tempFile = new File(path[2] + "/");
						if(tempFile.canRead())
						{
							ar.add(path[2]);
						}
					}
				}
			}
			Log.d("DeviceInfoUtility","Finish GetStoragePath.");
		}
		catch (Exception e)
		{
			Log.d("DeviceInfoUtility","Exception GetStoragePath.");
			// Any failure, such as a missing fstab or a matching line with fewer than three
			// tokens, discards the partial list and falls back to the primary external storage
			// directory alone.
			ar = new ArrayList<String>();
			ar.add(Environment.getExternalStorageDirectory().getAbsolutePath());
		}
		finally
		{
			if (file != null)
			{
				file.close();
			}
		}
		StoragePathList = ar;
	}

	public static String[] getStoragePathList()
	{
		String str_paths[] = null;
		if(StoragePathList != null)
		{
			int list_count = StoragePathList.size();
			for(int i = 0;i < StoragePathList.size(); i++)
			{
				Log.d("DeviceInfoUtility","PATH_" + i + " : " + StoragePathList.get(i));
				// マウントされていないパスを除外
				if(!isMounted(StoragePathList.get(i)))
				{
					// Removing an entry shifts the next path into slot i, so i is decremented to
					// revisit that slot: with [A,B,C] and A unmounted, A is removed, i returns to
					// 0, and B is checked next.
					StoragePathList.remove(i);
					i--;
				}
			}
			list_count = StoragePathList.size();

			// If every path was pruned, str_paths stays null and null is returned.
			if(list_count > 0)
			{
				str_paths = new String[list_count];
				for(int i = 0;i < list_count; i++)
				{
					str_paths[i] = StoragePathList.get(i);
				}
			}
		}
		else
		{
			// This placeholder result is used when Init has not filled the list.
			str_paths = new String[1];
			str_paths[0] = "UNKNOWN_OGI";
		}
		return str_paths;
	}
}
