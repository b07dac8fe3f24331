/*
 * Drives one form that serves two flows chosen by the "type" extra: identity verification with
 * registration (1) and password reset (2). onCreate reads the type, then initView hides the name
 * or second-password field to suit it and, for type 1, loads a server notice. The code button
 * checks ID and phone, then getCode asks the server for an SMS code; on success it keeps the phone
 * and returned code, stamps Constants.GET_PHONE_CODE_TIME and starts the handler countdown.
 * commitText checks the form against those kept values, then registCommand sends it and either
 * stores login data in preferences or clears the login flag before finishing.
 */
package com.renvivex.dengzhougjj.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.renvivex.dengzhougjj.Constants;
import com.renvivex.dengzhougjj.R;
import com.renvivex.dengzhougjj.utils.DeviceUtils;
import com.renvivex.dengzhougjj.utils.HttpUtil;
import com.renvivex.dengzhougjj.utils.PreferencesUtils;
import com.renvivex.dengzhougjj.utils.VolleyInterface;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ResetPasswordActivity extends BaseActivity implements OnClickListener {

	private TextView titleTextView;
	private EditText idEditText, passwordEditText, phoneEditText,
			codeEditText, namEditText,passwordEditText1;
	private Context mContext;
	private TextView getCodeButton;
	private Button commiteButton;
	private CheckBox checkBox;
	private View lineName,linePsw2;
	/**
	 * Defaults to 0 when the extra is absent; then neither initView branch runs and registCommand
	 * uses the register endpoint while sending type "0".
	 */
	private int type=0;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_reset_password);
		mContext=this;
		// The starting Intent must carry extras; with none, getExtras() returns null and the next
		// line throws.
		Bundle bundle = getIntent().getExtras();
		type = bundle.getInt("type",0);//1注册 2重置
		initView();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initView() {
		titleTextView = (TextView) findViewById(R.id.title_text);
		findViewById(R.id.back_btn).setOnClickListener(this);
		commiteButton = (Button) findViewById(R.id.commit_btn);
		commiteButton.setOnClickListener(this);
		findViewById(R.id.protocal_textview).setOnClickListener(this);
		phoneEditText = (EditText) findViewById(R.id.user_phone);
		passwordEditText1 = (EditText) findViewById(R.id.user_psw_2);
		namEditText=(EditText)findViewById(R.id.user_name);
		lineName=findViewById(R.id.line_name);
		linePsw2=findViewById(R.id.line_psw2);
		idEditText = (EditText) findViewById(R.id.user_id);
		passwordEditText = (EditText) findViewById(R.id.user_psw);
		codeEditText = (EditText) findViewById(R.id.user_security_code);
		getCodeButton = (TextView) findViewById(R.id.get_securit_code);
		getCodeButton.setOnClickListener(this);

		// Type 1 shows the protocol area and the notice and hides the repeat password; type 2
		// hides the name and shows the repeat password, which commitText then compares.
		if(type == 1){
			getMsgContent();
			findViewById(R.id.regist_protocal_layout).setVisibility(View.VISIBLE);
			titleTextView.setText("身份验证");
			passwordEditText1.setVisibility(View.GONE);
			linePsw2.setVisibility(View.GONE);
		}else if(type==2){
			namEditText.setVisibility(View.GONE);
			lineName.setVisibility(View.GONE);
			titleTextView.setText("密码重置");
			passwordEditText1.setVisibility(View.VISIBLE);
		}

		checkBox = (CheckBox) findViewById(R.id.agree_protocol_checkbox);
		// Submitting is possible only while the agreement box is ticked; unticking also dims the
		// button to half opacity.
		checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@SuppressLint("NewApi")
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
											boolean isChecked) {
				if (isChecked) {
					commiteButton.setEnabled(true);
					commiteButton.setAlpha(1);
				} else {
					commiteButton.setAlpha(0.5f);
					commiteButton.setEnabled(false);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The empty catch swallows any exception from a click, so a failure while validating or
		// starting a request shows nothing to the user.
		try {
			switch (v.getId()) {
				case R.id.back_btn:
					finish();
					break;
				case R.id.commit_btn:
					commitText();
					break;
				case R.id.get_securit_code:
					// time equals 60 only when no countdown runs; during a countdown it is 59 down
					// to 0, so taps are ignored until the handler resets it.
					if(time!=60){
						return;
					}
					String zjhm = idEditText.getText().toString().trim();
					if (zjhm.length() == 0) {
						PreferencesUtils.showMsg(mContext, "请输入身份证号！");
						return;
					}
					// Only a minimum length is checked, so input longer than 18 characters passes.
					if( zjhm.length()<18){
						PreferencesUtils.showMsg(mContext, "请输入正确的身份证号！");
						return;
					}
					String phone = phoneEditText.getText().toString();
					if (phone.length() == 0) {
						PreferencesUtils.showMsg(mContext, "请输入手机号！");
						return;
					}
					if(phone.length()!=11){
						PreferencesUtils.showMsg(mContext, "请输入正确的手机号！");
						return;
					}
					getCode(zjhm,phone);
					break;
				case R.id.protocal_textview:
					Intent webIntent = new Intent(getApplicationContext(), WebviewActivity.class);
					webIntent.putExtra("title", "身份验证协议");
					webIntent.putExtra("url", "http://www.housing-fund.example/cmsly/moveApp/registrationAgreement.do");
					startActivity(webIntent);
					break;
			}
		} catch (Exception e) {
		}
	}
	/****
	 * 获取并显示提示内容
	 */
	private void getMsgContent(){
		// The notice is shown, as HTML, only when the response counts as success and curValue is
		// non-empty; errors leave the area hidden.
		String url = "http://www.housing-fund.example/cmsly/moveApp/sysConfigSer.do?configId=1008&cellphonetype=android";
		HttpUtil.doGet(url, "URL_STRING", new VolleyInterface(VolleyInterface.mListener,VolleyInterface.mErrorListener) {

			@Override
			public void onSuccess(JSONObject response) {
				try {
					if(HttpUtil.isBoolean(response)){
						String showStr=response.getString("curValue");
						if(showStr!=null&&showStr.length()>0){
							findViewById(R.id.msg_show).setVisibility(View.VISIBLE);
							((TextView)findViewById(R.id.show_content_txt)).setText(Html.fromHtml(showStr));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(VolleyError error) {

			}
		});
	}
	/**
	 * Both are written only by a successful getCode and read by commitText, which ties a
	 * submission to the last code request.
	 */
	String validateCode;
	String phone;
	/**
	 * 获取验证码
	 */
	private void getCode(String zjhm, final String phone) {
		// Disabled while the request is in flight so it cannot be sent twice; both callbacks
		// enable it again.
		getCodeButton.setAlpha(0.5f);
		getCodeButton.setEnabled(false);
		String url = "http://www.housing-fund.example/cmsly/moveApp/getJyShortMessage.do?mobilePhone=" + phone + "&zjhm=" + zjhm+"&cellphonetype=android";
		// Cleared first, so commitText refuses to submit while a request is pending or after it
		// fails.
		validateCode = "";
		HttpUtil.doGet(url, "URL_GET_CODE", new VolleyInterface(VolleyInterface.mListener,VolleyInterface.mErrorListener) {

			@Override
			public void onSuccess(JSONObject response) {
				try {
					getCodeButton.setAlpha(1);
					getCodeButton.setEnabled(true);
					if (!HttpUtil.isBoolean(response)) {
						String msg = response.getString("msg");
						if(msg.length()>0){
							PreferencesUtils.showMsg(mContext, msg);
						}else{
							PreferencesUtils.showMsg(mContext, "获取验证码失败,请检查身份证和手机号是否匹配");
						}
						return;
					}
					// The phone is kept only now, so a number edited after requesting the code is
					// rejected at submit.
					ResetPasswordActivity.this.phone=phone;
					// Starts the countdown; the first message drops time from 60 to 59 at once.
					handler.sendEmptyMessage(1);
					validateCode = response.getString("validateCode");
					// This shared timestamp feeds the expiry check in commitText.
					Constants.GET_PHONE_CODE_TIME = System.currentTimeMillis();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(VolleyError error) {
				getCodeButton.setAlpha(1);
				getCodeButton.setEnabled(true);
				PreferencesUtils.showMsg(getApplicationContext(), "获取验证码失败！");
			}
		});
	}

	/**
	 * Filled by commitText and read by registCommand, so registCommand must run only after
	 * commitText passes every check.
	 */
	String name;
	String id;
	String psw;

	/****
	 * 提交文本内容
	 */
	private void commitText() {
		if(type ==1){
			name = namEditText.getText().toString().trim();
			if (name.length() == 0) {
				PreferencesUtils.showMsg(this, "请输入姓名！");
				return;
			}
		}
		id = idEditText.getText().toString().trim();
		if (id.length() == 0) {
			PreferencesUtils.showMsg(this, "请输入身份证号！");
			return;
		}
		if( id.length()<18){
			PreferencesUtils.showMsg(this, "请输入正确的身份证号！");
			return;
		}
		psw = passwordEditText.getText().toString().trim();
		if (psw.length() == 0) {
			PreferencesUtils.showMsg(this, "请输入密码！");
			return;
		}
		if(type ==2) {
			String psw2 = passwordEditText1.getText().toString().trim();
			if (!psw.equals(psw2)) {
				PreferencesUtils.showMsg(this, "两次密码不一致！");
				return;
			}
		}
		String inputPhone = phoneEditText.getText().toString().trim();
		if (inputPhone.length() == 0) {
			PreferencesUtils.showMsg(this, "请输入手机号！");
			return;
		}
		String code = codeEditText.getText().toString().trim();
		if (code.length() == 0) {
			PreferencesUtils.showMsg(this, "请输入验证码！");
			return;
		}
		// Coming before the phone and code comparisons, this check reports a missing code request
		// rather than a mismatch.
		if (TextUtils.isEmpty(validateCode)) {
			PreferencesUtils.showMsg(getApplicationContext(), "请先获取验证码");
			return;
		}
		if (!inputPhone.equals(phone)) {
			PreferencesUtils.showMsg(getApplicationContext(), "与之前输入号码不一致！");
			return;
		}
		if (!code.equals(validateCode)) {
			PreferencesUtils.showMsg(getApplicationContext(), "验证码输入错误！");
			return;
		}
		if (System.currentTimeMillis() - Constants.GET_PHONE_CODE_TIME > 900000) {// 15分钟验证码过期时间
			PreferencesUtils.showMsg(getApplicationContext(), "验证码已超时，请重新获取！");
			return;
		}
		registCommand();
	}

	/**
	 * Countdown state shared by the code button check in onClick and by the handler.
	 */
	private int time = 60;
	/**
	 * Each message with what 1 lowers time and posts the next one a second later; after 60 ticks
	 * time is 0, and the 61st message sets it back to 60 and restores the label, so the button
	 * accepts taps again after about 61 seconds.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (time > 0) {
					time--;
					handler.sendEmptyMessageDelayed(1, 1000);
					getCodeButton.setText(time + "s");
				} else {
					time = 60;
					getCodeButton.setText("获取");
				}
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onDestroy() {
		// Drops pending countdown messages so the handler stops touching views after the activity
		// is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * 提交注册或重置密码
	 */
	private void registCommand() {
		// Only type 2 selects reset; every other value, 0 included, selects register.
		String url="";
		if(type==2){
			url="http://www.housing-fund.example/cmsly/moveApp/resetPassword.do";
		}else{
			url="http://www.housing-fund.example/cmsly/moveApp/shortMessageRegister.do";
		}
		HashMap<String, String> params = new HashMap<String, String>();
		// If UTF-8 encoding throws, the name is sent unencoded.
		if(type==1){//注册
			try {
				name= URLEncoder.encode(name, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			params.put("xingming", name);
		}
		params.put("zjhm", id);
		// The one-argument encode uses the platform default charset.
		params.put("password", URLEncoder.encode(psw));
		params.put("mobilePhone", phone);
		params.put("cellphonetype","android");
		params.put("type",type+"");
		params.put("phoneimei",DeviceUtils.getUniqueId(this));
		// HttpUtil.getPath builds the final URL from these parameters, and the request goes out as
		// a GET.
		url=HttpUtil.getPath(url, params);
		HttpUtil.doGet(url, "URL_RESET", new VolleyInterface(VolleyInterface.mListener,VolleyInterface.mErrorListener) {

			@Override
			public void onSuccess(JSONObject response) {
				try {
					// A non-empty server msg is shown as is; otherwise a generic failure text is
					// shown and the activity stays open.
					if (!HttpUtil.isBoolean(response)) {
						String msg = response.getString("msg");
						if(msg.length()>0) {
							PreferencesUtils.showMsg(mContext, msg);
							return;
						}
						PreferencesUtils.showMsg(mContext, "操作失败，服务器异常请重试！");
						return;
					}
					// grzh and appJumpUrl are optional; if xingming, zjhm or bindId is missing,
					// JSONException stops the remaining writes and the activity stays open.
					if(type ==1) {
						PreferencesUtils.showMsg(mContext, "身份验证成功!");
						PreferencesUtils.putSharePre(mContext, "login_name",response.getString("xingming"));
						PreferencesUtils.putSharePre(mContext, "login_id",response.getString("zjhm"));
						if (!response.isNull("grzh"))PreferencesUtils.putSharePre(mContext, "login_grzh",response.getString("grzh"));
						PreferencesUtils.putSharePre(mContext, "login_psw",psw);//密码
						PreferencesUtils.putSharePre(mContext, "bind_id",response.getString("bindId"));
						PreferencesUtils.putSharePre(mContext, "is_logined", true);
						PreferencesUtils.putSharePre(mContext, "is_bind_phone", "1");
						if (!response.isNull("appJumpUrl"))PreferencesUtils.putSharePre(mContext, "appJumpUrl", response.getString("appJumpUrl"));
						finish();
					}else{
						// Reset clears the login flag and the code timestamp, so the user must
						// sign in again.
						PreferencesUtils.showMsg(mContext, "密码重置成功，请重新登陆!");
						PreferencesUtils.putSharePre(mContext, "is_logined", false);
						PreferencesUtils.putSharePre(mContext, "phone_code",  "");
						Constants.GET_PHONE_CODE_TIME=0;
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onError(VolleyError error) {
				PreferencesUtils.showMsg(mContext, "操作失败，请检查网络并重试！");
			}
		});
	}
}
