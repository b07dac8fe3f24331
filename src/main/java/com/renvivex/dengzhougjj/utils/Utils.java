/*
 * Reads the installed version name and ranks it against a newest and a lowest version by comparing
 * dot-separated numbers.
 */
package com.renvivex.dengzhougjj.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 版本工具
 */
public class Utils {

	/** 当前安装的版本名 */
	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 比较版本
	 * 
	 * @return 2 低于最低版本（强制更新），1 低于最新版本，0 无需更新
	 */
	public static int compareVersion(String newestVersion, String lowestVersion,
			String version) {
		// The lowest check comes first, so a version below both returns 2, not 1. With lowest 1.3
		// and newest 2.0: version 1.2 gives 2, 1.5 gives 1, 2.0 gives 0.
		if (compare(version, lowestVersion) < 0) {
			return 2;
		}
		return compare(version, newestVersion) < 0 ? 1 : 0;
	}

	private static int compare(String a, String b) {
		String[] as = a.trim().split("\\.");
		String[] bs = b.trim().split("\\.");
		for (int i = 0; i < Math.max(as.length, bs.length); i++) {
			// Missing parts count as 0, so 1.2 equals 1.2.0. Parts compare as numbers, so 1.10 is
			// above 1.9. A non-numeric part throws NumberFormatException.
			int x = i < as.length ? Integer.parseInt(as[i]) : 0;
			int y = i < bs.length ? Integer.parseInt(bs[i]) : 0;
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}
}
