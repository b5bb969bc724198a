package jp.co.renrero.JavaUtility;

import android.util.Log;

/**
 * 汎用シングルトンパターン
 */
public class Singleton<T> {
	/**
	 * シングルトンクラスのオブジェクト
	 */
	private static Singleton<?> instance = null;
	/**
	 * 任意のデータ
	 */
	public T variable;
	/**
	 * クラスの生成
	 */
	protected Singleton(){
		// Protected: getInstance() creates the one shared object; each construction logs once.
		Log.d("Singleton", ">Create SingletonObject.");
	}
	/**
	 * 保持しているインスタンスの参照を返す
	 * @return オブジェクトのインスタンス
	 */
	public static Singleton<?> getInstance(){
		if(instance == null) instance = new Singleton<Object>();
		return instance;
	}
}
