/*
 * Binds a phone number to the stored account in two round trips. The code button asks the server
 * for a verification code. The commit button checks the typed code on the device, then sends the
 * bind request. The server's code is kept in validateCode and the number it went to in phone, so
 * commit can compare against both. Both calls go through request, which runs its Runnable only
 * when the response's success flag is true.
 */
package com.renvivex.dengzhougjj.activity;

import android.os.Bundle;
import android.text.TextUtils;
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

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 绑定手机号
 */
public class VerifyPhoneNumberActivity extends BaseActivity implements View.OnClickListener {

	private EditText phoneEditText, codeEditText;
	/**
	 * Filled only from a successful response that carries validateCode. Until then it is null,
	 * which commit reports as no code requested.
	 */
	private String validateCode;
	/**
	 * Set only after a code request succeeds, so a number typed later that never received a code
	 * fails the match check.
	 */
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_verify_phone);
		((TextView) findViewById(R.id.title_text)).setText("绑定手机号");
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.commit_btn).setOnClickListener(this);
		findViewById(R.id.get_securit_code).setOnClickListener(this);
		phoneEditText = (EditText) findViewById(R.id.user_phone);
		codeEditText = (EditText) findViewById(R.id.user_security_code);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_btn) {
			finish();
			return;
		}
		// The empty-phone check runs for both the code button and commit, before either branch.
		final String phoneText = phoneEditText.getText().toString().trim();
		if (phoneText.length() == 0) {
			PreferencesUtils.showMsg(this, "请输入手机号！");
			return;
		}
		if (v.getId() == R.id.get_securit_code) {
			// Only the length is tested: exactly 11 characters, with no check that they are
			// digits.
			if (phoneText.length() != 11) {
				PreferencesUtils.showMsg(this, "请输入正确的手机号！");
				return;
			}
			request(Constants.getVerifyCode, phoneText, new Runnable() {
				public void run() {
					phone = phoneText;
					// The send time is kept in a static field, so it survives this activity and is
					// what the expiry check below reads.
					Constants.GET_PHONE_CODE_TIME = System.currentTimeMillis();
				}
			});
			return;
		}
		// Only the first failing check is shown. For example, a correct code typed after changing
		// the number reports the number mismatch.
		String code = codeEditText.getText().toString().trim();
		if (code.length() == 0) {
			PreferencesUtils.showMsg(this, "请输入验证码！");
		} else if (TextUtils.isEmpty(validateCode)) {
			PreferencesUtils.showMsg(this, "请先获取验证码");
		} else if (!phoneText.equals(phone)) {
			PreferencesUtils.showMsg(this, "与之前输入号码不一致！");
		} else if (!code.equals(validateCode)) {
			PreferencesUtils.showMsg(this, "验证码输入错误！");
		} else if (System.currentTimeMillis() - Constants.GET_PHONE_CODE_TIME > 900000) {// 15分钟验证码过期时间
			PreferencesUtils.showMsg(this, "验证码已超时，请重新获取！");
		} else {
			request(Constants.bindPhone, phoneText, new Runnable() {
				public void run() {
					PreferencesUtils.showMsg(VerifyPhoneNumberActivity.this, "手机号绑定成功！");
					PreferencesUtils.putSharePre(VerifyPhoneNumberActivity.this,
							Constants.ISBINDPHONE, "1");
					finish();
				}
			});
		}
	}

	/** 请求接口，成功后执行 onSuccess；获取验证码时保存返回的验证码 */
	private void request(String url, String mobilePhone, final Runnable onSuccess) {
		// The account id comes from preferences and is an empty string when none is stored.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("zjhm", PreferencesUtils.getAccountId(this));
		params.put("mobilePhone", mobilePhone);
		params.put("cellphonetype", "android");
		HttpUtil.doGet(HttpUtil.getPath(url, params), url,
				new VolleyInterface(VolleyInterface.mListener, VolleyInterface.mErrorListener) {
					@Override
					public void onSuccess(JSONObject json) {
						// A false or missing success flag shows the server's msg and skips
						// onSuccess, so phone and the send time stay unchanged.
						if (!HttpUtil.isBoolean(json)) {
							PreferencesUtils.showMsg(VerifyPhoneNumberActivity.this, json.optString("msg"));
							return;
						}
						// Only responses that contain validateCode replace the saved code, so a
						// bind response without it leaves the earlier code in place.
						if (json.has("validateCode")) {
							validateCode = json.optString("validateCode");
						}
						onSuccess.run();
					}

					@Override
					public void onError(VolleyError error) {
						PreferencesUtils.showMsg(VerifyPhoneNumberActivity.this, "操作失败，请检查网络并重试！");
					}
				});
	}
}
