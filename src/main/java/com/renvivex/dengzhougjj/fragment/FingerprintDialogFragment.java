/*
 * Shows a fingerprint prompt and reports the outcome to a listener, passing back the type value
 * the caller set. The cipher, type, onlyFinger flag and listener must all be set before the dialog
 * is shown, because onCreateView and onResume read them. Scanning starts in onResume with a fresh
 * CancellationSignal and is cancelled in onPause, so each return to the foreground begins a new
 * authentication.
 */
package com.renvivex.dengzhougjj.fragment;

import android.annotation.TargetApi;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvivex.dengzhougjj.R;

import javax.crypto.Cipher;

/**
 * 指纹验证对话框
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintDialogFragment extends DialogFragment {

	/**
	 * Both callbacks receive the type given to setType, so one listener can serve several kinds of
	 * check.
	 */
	public interface OnClickItemListener {
		/** 改为密码验证 */
		void onAuthenPassword(int type);

		/** 指纹验证通过 */
		void onAuthenticated(int type);
	}

	/**
	 * Wrapped in a CryptoObject for authenticate, so it must already be initialised by the caller.
	 */
	private Cipher cipher;
	private int type;
	private boolean onlyFinger;
	private OnClickItemListener listener;
	private CancellationSignal cancellationSignal;
	private TextView msgTextView;

	public void setCipher(Cipher cipher) {
		this.cipher = cipher;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void isOnlyFinger(boolean onlyFinger) {
		this.onlyFinger = onlyFinger;
	}

	public void setOnSelectItemListener(OnClickItemListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_fingerprint, container, false);
		msgTextView = (TextView) view.findViewById(R.id.fingerprint_msg);
		View passwordButton = view.findViewById(R.id.use_password);
		// When onlyFinger is set the password button is hidden, and the user cannot switch to
		// password entry from here.
		passwordButton.setVisibility(onlyFinger ? View.GONE : View.VISIBLE);
		passwordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed first, then the listener is told to fall back to a
				// password with the same type.
				dismiss();
				listener.onAuthenPassword(type);
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new signal is created on every resume because a CancellationSignal stays cancelled
		// once cancel has been called.
		cancellationSignal = new CancellationSignal();
		FingerprintManager manager = getActivity().getSystemService(FingerprintManager.class);
		manager.authenticate(new FingerprintManager.CryptoObject(cipher), cancellationSignal, 0,
				new FingerprintManager.AuthenticationCallback() {
					@Override
					public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
						// Success only notifies the listener; this callback does not dismiss the
						// dialog.
						listener.onAuthenticated(type);
					}

					@Override
					public void onAuthenticationFailed() {
						// A failed match only changes the message. The scan keeps running, so the
						// user can try again.
						msgTextView.setText("指纹验证失败，请重试");
					}
				}, null);
	}

	@Override
	public void onPause() {
		super.onPause();
		cancellationSignal.cancel();
	}
}
