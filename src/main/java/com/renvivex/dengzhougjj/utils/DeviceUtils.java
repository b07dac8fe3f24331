/*
 * Returns the ANDROID_ID secure setting, read through the context's content resolver.
 */
package com.renvivex.dengzhougjj.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * 设备信息
 */
public class DeviceUtils {

	/** 设备唯一标识 */
	public static String getUniqueId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}
}
