/*
 * Wraps one private SharedPreferences file. Each typed put commits its value at once. The getters
 * return an empty string, false or 0 for missing keys. The named getters read fixed Constants
 * keys, which other screens also write. showMsg shows a short toast.
 */
package com.renvivex.dengzhougjj.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.renvivex.dengzhougjj.Constants;

/**
 * 本地存储（SharedPreferences）与提示
 */
public class PreferencesUtils {

	private static final String NAME = "dengzhougjj";

	private static SharedPreferences getPre(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static void putSharePre(Context context, String key, String value) {
		// commit writes synchronously on the calling thread, so the value is on disk when this
		// returns.
		getPre(context).edit().putString(key, value).commit();
	}

	public static void putSharePre(Context context, String key, boolean value) {
		getPre(context).edit().putBoolean(key, value).commit();
	}

	public static void putSharePre(Context context, String key, long value) {
		getPre(context).edit().putLong(key, value).commit();
	}

	public static String getSharePreStr(Context context, String key) {
		// A missing key gives an empty string, never null. Reading a key that was written by the
		// boolean or long putter throws ClassCastException, so each key must keep one type.
		return getPre(context).getString(key, "");
	}

	public static boolean getSharePreBoolean(Context context, String key) {
		return getPre(context).getBoolean(key, false);
	}

	public static String getAccountId(Context context) {
		// This value is sent as zjhm in account requests. It is an empty string when LOGINID was
		// never stored.
		return getSharePreStr(context, Constants.LOGINID);
	}

	public static String getAccountPsw(Context context) {
		return getSharePreStr(context, Constants.LOGINPSW);
	}

	public static String getGrzh(Context context) {
		return getSharePreStr(context, Constants.GRZH);
	}

	public static String getBindId(Context context) {
		return getSharePreStr(context, Constants.BINDID);
	}

	public static String getOffTime(Context context) {
		return getSharePreStr(context, Constants.LOGINOFFTIME);
	}

	public static long getLoginTime(Context context) {
		// Read with getLong, so LOGINTIME must be written with the long putter; it is 0 when
		// unset.
		return getPre(context).getLong(Constants.LOGINTIME, 0);
	}

	public static String getToken(Context context) {
		return getSharePreStr(context, Constants.TOKEN);
	}

	public static String getAppJumpUrl(Context context) {
		return getSharePreStr(context, Constants.LOGIN_RESULT_URL);
	}

	public static void showMsg(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
