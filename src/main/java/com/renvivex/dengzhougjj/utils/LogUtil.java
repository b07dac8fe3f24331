/*
 * Writes info-level log lines, under a fixed tag by default; a null message is logged as null.
 */
package com.renvivex.dengzhougjj.utils;

import android.util.Log;

/**
 * 日志
 */
public class LogUtil {

	private static final String TAG = "dengzhougjj";

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}
}
