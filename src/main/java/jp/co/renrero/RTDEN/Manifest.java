/*
 * Keeps the custom C2D_MESSAGE permission name as a constant for code to reference.
 */
package jp.co.renrero.RTDEN;

public final class Manifest
{

	/**
	 * パーミッションの定義クラス。
	 */
	public static final class permission
	{

		public static final String	C2D_MESSAGE	= "jp.co.renrero.RTDEN.permission.C2D_MESSAGE";
	}
}
