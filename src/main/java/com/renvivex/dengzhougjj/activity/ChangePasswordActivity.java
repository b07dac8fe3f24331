/*
 * Collects the old password and the new one typed twice, checks them on the device, and only then
 * sends a GET request that changes the password on the server. The checks run in a fixed order:
 * empty old password, empty new password, then mismatch. The first failure shows a toast and
 * stops. When the response's success flag is true, the new password replaces the stored login
 * password and the screen returns RESULT_OK to its caller. Any other response shows the server's
 * msg text.
 */
package com.renvivex.dengzhougjj.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.renvivex.dengzhougjj.Constants;
import com.renvivex.dengzhougjj.R;
import com.renvivex.dengzhougjj.utils.HttpUtil;
import com.renvivex.dengzhougjj.utils.PreferencesUtils;
import com.renvivex.dengzhougjj.utils.VolleyInterface;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 修改密码
 */
public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * newEditText2 holds the repeated new password and is used only for the match check.
	 */
	private EditText oldEditText, newEditText, newEditText2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_change_password);
		((TextView) findViewById(R.id.title_text)).setText("修改密码");
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.commit_btn).setOnClickListener(this);
		oldEditText = (EditText) findViewById(R.id.old_psw);
		newEditText = (EditText) findViewById(R.id.new_psw);
		newEditText2 = (EditText) findViewById(R.id.new_psw_2);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_btn) {
			finish();
			return;
		}
		// Values are trimmed, so a field of spaces counts as empty and leading or trailing spaces
		// never become part of a password.
		String oldPsw = oldEditText.getText().toString().trim();
		final String newPsw = newEditText.getText().toString().trim();
		if (oldPsw.length() == 0) {
			PreferencesUtils.showMsg(this, "请输入原密码！");
			return;
		}
		if (newPsw.length() == 0) {
			PreferencesUtils.showMsg(this, "请输入新密码！");
			return;
		}
		if (!newPsw.equals(newEditText2.getText().toString().trim())) {
			PreferencesUtils.showMsg(this, "两次密码不一致！");
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("zjhm", PreferencesUtils.getAccountId(this));
		// Both passwords are URL-encoded here because getPath appends values exactly as given. The
		// account id and platform value go out unencoded.
		params.put("password", URLEncoder.encode(oldPsw));
		params.put("newPassword", URLEncoder.encode(newPsw));
		params.put("cellphonetype", "android");
		// The string is set as the Volley request tag, and the result arrives in the anonymous
		// callback below.
		HttpUtil.doGet(HttpUtil.getPath(Constants.changePsw, params), "URL_CHANGE_PSW",
				new VolleyInterface(VolleyInterface.mListener, VolleyInterface.mErrorListener) {
					@Override
					public void onSuccess(JSONObject json) {
						if (HttpUtil.isBoolean(json)) {
							PreferencesUtils.showMsg(ChangePasswordActivity.this, "密码修改成功！");
							// Saved under Constants.LOGINPSW, so later calls to
							// PreferencesUtils.getAccountPsw return the new password.
							PreferencesUtils.putSharePre(ChangePasswordActivity.this,
									Constants.LOGINPSW, newPsw);
							// The caller started this screen for a result and sees RESULT_OK only
							// on this success path.
							setResult(RESULT_OK);
							finish();
						} else {
							PreferencesUtils.showMsg(ChangePasswordActivity.this, json.optString("msg"));
						}
					}

					@Override
					public void onError(VolleyError error) {
						PreferencesUtils.showMsg(ChangePasswordActivity.this, "操作失败，请检查网络并重试！");
					}
				});
	}
}
