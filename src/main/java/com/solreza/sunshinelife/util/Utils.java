/*
 * Reads this app's version name from the package manager and prefixes it with "V".
 */
package com.solreza.sunshinelife.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 工具方法。
 */
public class Utils {

	/**
	 * 版本名，带前缀 "V"，如 "V1.0"
	 */
	public static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// If the lookup fails, versionName stays empty and the result is just "V".
		return "V" + versionName;
	}
}
