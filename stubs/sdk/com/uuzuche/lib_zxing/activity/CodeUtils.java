/*
 * Only the callback type is kept, without the library's helpers.
 */
package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;

/** Stand-in for the QR library's callback holder (see CaptureFragment). */
public class CodeUtils {

	public interface AnalyzeCallback {
		void onAnalyzeSuccess(Bitmap bitmap, String result);

		void onAnalyzeFailed();
	}
}
