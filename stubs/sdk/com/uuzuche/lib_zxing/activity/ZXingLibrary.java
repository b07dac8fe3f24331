package com.uuzuche.lib_zxing.activity;

import android.content.Context;

/** Stand-in for the QR library's set-up (see CaptureFragment): there is no camera preview to size. */
public class ZXingLibrary {

	/**
	 * Empty here, unlike the library.
	 */
	public static void initDisplayOpinion(Context context) {
	}
}
