/*
 * Shows a plain screen titled for password retrieval whose only behaviour is the back button
 * closing it. Each setup step swallows exceptions, so a missing view leaves the screen bare
 * instead of failing.
 */
package com.renvivex.dengzhougjj.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.renvivex.dengzhougjj.R;

public class RetrievePasswordActivity extends Activity implements OnClickListener {

	private TextView titleTextView;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_restieve_password);
			initView();
		} catch (Exception e) {
		}
	}

	private void initView() {
		try {
			titleTextView = (TextView) findViewById(R.id.title_text);
			titleTextView.setText("找回密码");
			findViewById(R.id.back_btn).setOnClickListener(this);
		} catch (Exception e) {
		}
	}
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.back_btn:
				finish();
				break;
			}
		} catch (Exception e) {
		}
	}
}
