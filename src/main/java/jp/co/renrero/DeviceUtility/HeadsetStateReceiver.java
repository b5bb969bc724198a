package jp.co.renrero.DeviceUtility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * android.intent.action.HEADSET_PLUGイベントをBroadcastReceiveして、
 * イヤフォン挿し込み状態、マイク有無を取得するためのクラス
 */
public class HeadsetStateReceiver extends BroadcastReceiver {
	/**
	 * プラグの現在の状態
	 * 0 -> unPlugged, 1 -> Plugged
	 */
	private int plugState = 0;
	/**
	 * イヤフォンが挿し込まれている場合はtrue、挿し込まれていない場合はfalse
	 */
	private boolean isPlugged = false;
	/**
	 * プラグのタイプ
	 * Headset, Headphone, USB Audio etc...
	 */
	private String headsetType = null;
	/**
	 * マイクが内蔵されているヘッドセット等の場合はtrue
	 * マイクが内蔵されていない場合はfalse
	 */
	private boolean isMicrophone = false;
	/**
	 * コンストラクタ
	 */
	public HeadsetStateReceiver(){
		
	}
	/* (非 Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing "state" extra reads as 0 (unplugged). Fields keep the last broadcast's values,
		// so getters return the defaults until the first event arrives.
		this.plugState = intent.getIntExtra("state", 0);
		// Any positive state counts as plugged, not only 1.
		this.isPlugged = this.plugState > 0;
		// Stays null when the broadcast carries no "name" extra.
		this.headsetType = intent.getStringExtra("name");
		int microphone = intent.getIntExtra("microphone", 0);
		// Only exactly 1 sets the flag; a missing extra reads as 0.
		this.isMicrophone = microphone == 1;
	}
	/**
	 * イヤフォンの挿し込み状態を返却します
	 * @return イヤフォン挿し込み状態
	 */
	public int getPlugState(){
		return this.plugState;
	}
	/**
	 * イヤフォンが挿し込まれている場合は真を返却します
	 * @return 挿し込み状態
	 */
	public boolean isPlugged(){
		return this.isPlugged;
	}
	/**
	 * イヤフォンの種類を文字列で返却します
	 * @return 文字列変数
	 */
	public String getHeadsetType(){
		return this.headsetType;
	}
	/**
	 * マイクが内蔵されている場合は真を返却します
	 * @return マイクの有無
	 */
	public boolean isMicrophone(){
		return this.isMicrophone;
	}
}
