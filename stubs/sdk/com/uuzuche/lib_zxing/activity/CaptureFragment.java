package com.uuzuche.lib_zxing.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the QR library's camera screen (the camera is a device, not rebuilt here): it shows
 * an empty preview area and holds the AnalyzeCallback that a decoded text is delivered to.
 */
public class CaptureFragment extends Fragment {

	/**
	 * Only stored here; nothing in this stub ever calls it, while the library calls it after
	 * decoding.
	 */
	private CodeUtils.AnalyzeCallback analyzeCallback;

	public void setAnalyzeCallback(CodeUtils.AnalyzeCallback analyzeCallback) {
		this.analyzeCallback = analyzeCallback;
	}

	public CodeUtils.AnalyzeCallback getAnalyzeCallback() {
		return analyzeCallback;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new View(inflater.getContext());
	}
}
