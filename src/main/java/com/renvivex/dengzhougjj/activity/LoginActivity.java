/*
 * Signs a user in either with an ID number and password or through Alipay identity verification,
 * then records the session in shared preferences and returns RESULT_OK. The password path runs
 * commitText, registCommand and the login request. The Alipay path runs getAlipaysUrl. With no ID
 * known, that method gets an auth string and hands the SDK result to mHandler. Once an ID is
 * known, it requests a certification URL and opens it through doVerify, and the return arrives in
 * onNewIntent, which needs the certify_id saved earlier. Both successful paths write the same
 * preference keys and set the push alias to the returned zjhm.
 */
package com.renvivex.dengzhougjj.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alipay.sdk.app.AuthTask;
import com.android.volley.VolleyError;
import com.renvivex.dengzhougjj.R;
import com.renvivex.dengzhougjj.model.AuthResult;
import com.renvivex.dengzhougjj.utils.DeviceUtils;
import com.renvivex.dengzhougjj.utils.HttpUtil;
import com.renvivex.dengzhougjj.utils.LogUtil;
import com.renvivex.dengzhougjj.utils.PreferencesUtils;
import com.renvivex.dengzhougjj.utils.VolleyInterface;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, so onClick dispatches every button by view id.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener{

	private EditText identityCardEditText;
	private EditText pswEditText;
	private TextView titleTextView;
	private ProgressBar progressBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		initView();
	}

	/**
	 * All lookups go through findViewById, so this must run after setContentView. It wires the
	 * buttons, pre-fills the ID field and starts the notice request.
	 */
	private void initView() {
		findViewById(R.id.register_text).setVisibility(View.VISIBLE);
		findViewById(R.id.register_text).setOnClickListener(this);
		findViewById(R.id.forget_psw_btn).setOnClickListener(this);
		findViewById(R.id.login_by_face).setOnClickListener(this);
		findViewById(R.id.login_btn).setOnClickListener(this);
		findViewById(R.id.back_btn).setOnClickListener(this);
		identityCardEditText = (EditText) findViewById(R.id.user_name);
		pswEditText = (EditText) findViewById(R.id.user_psw);
		titleTextView = (TextView) findViewById(R.id.title_text);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		titleTextView.setText("登录");
		String account = PreferencesUtils
				.getAccountId(getApplicationContext());
		// An empty stored account leaves the field blank, which also makes the Alipay button take
		// the auth-string branch of getAlipaysUrl.
		if (account.length() > 0) {
			identityCardEditText.setText(account);
		}
		getMsgContent();
	}
	
	
    /**
	 * 支付宝身份核验
	 */
	
	static final int SDK_AUTH_FLAG = 1;
	/**
	 * Set only by the getUserCertify success callback and read by onNewIntent, so a verification
	 * return must follow a successful certification request in this instance; otherwise the
	 * request carries the earlier value, initially null.
	 */
	private String certify_id;
	/**
	 * Created in a field initializer while the activity is constructed on the main thread, so
	 * handleMessage runs there and can update views. It receives the map that AuthTask.authV2
	 * returned on the worker thread started in getAlipaysUrl.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LogUtil.i(msg.toString());
			@SuppressWarnings("unchecked")
			Map<String, String> resultMap = (Map<String, String>) msg.obj;
			// The user id and auth code taken from the SDK map are sent to the server in exchange
			// for the account's zjhm.
			AuthResult authResult = new AuthResult(resultMap, true);
			
			HashMap<String, String> _params = new HashMap<String, String>();
			_params.put("user_id", authResult.getUserId());
			_params.put("auth_code", authResult.getAuthCode());
			_params.put("cellphonetype", "android");
			String url =HttpUtil.getPath("http://www.fund-portal.example/cmsly/moveApp/zfbkjLoginGetUserInfo.do", _params);
			progressBar.setVisibility(View.VISIBLE);
			HttpUtil.doGet(url, "ALIPAYSUrl", new VolleyInterface(VolleyInterface.mListener, VolleyInterface.mErrorListener) {
						@Override
						public void onSuccess(JSONObject result) {
							// Hidden before parsing, so the spinner disappears even when a missing
							// key throws and the catch ends the callback.
							progressBar.setVisibility(View.GONE);
							try {
								if (HttpUtil.isBoolean(result)) {
									LogUtil.i(result.toString());
									String id = result.getString("zjhm");
									result.getString("xingming");
									PreferencesUtils.putSharePre(LoginActivity.this, "login_id", id);
									// Writing the returned zjhm into the field and then calling
									// getAlipaysUrl makes that call take its non-empty branch,
									// moving from the auth step to certification.
									identityCardEditText.setText(id);
									getAlipaysUrl();
								} else {
									String msg = result.getString("msg");
									if (msg.length() > 0) {
										PreferencesUtils.showMsg(LoginActivity.this, msg);
									}
								}
							} catch (Exception e) {

							}
						}

						@Override
						public void onError(VolleyError e) {
							progressBar.setVisibility(View.GONE);
							PreferencesUtils.showMsg(LoginActivity.this, "登陆失败，请检查网络并重试！");
						}

					});
		};
	};
	
	/**
	 * 支付宝认证返回后获取用户信息
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Handles an intent delivered to this existing instance, such as one for the returnUrl
		// scheme given to getUserCertify. getData is dereferenced directly, so the intent must
		// carry a URI.
		Uri uri = intent.getData();
		LogUtil.i(uri.toString());
		uri.getQueryParameter("params");
		uri.getQueryParameter("sign");
		HashMap<String, String> _params = new HashMap<String, String>();
		// certify_id links this request to the certification started in getAlipaysUrl; phoneimei
		// carries DeviceUtils.getUniqueId, as in the password login.
		_params.put("certify_id", certify_id);
		_params.put("phoneimei", DeviceUtils.getUniqueId(this));
		_params.put("cellphonetype", "android");
		String url = HttpUtil.getPath("http://www.fund-portal.example/cmsly/moveApp/getUserJm.do", _params);
		progressBar.setVisibility(View.VISIBLE);
		HttpUtil.doGet(url, "PAYSURL3", new VolleyInterface(VolleyInterface.mListener, VolleyInterface.mErrorListener) {
					@Override
					public void onSuccess(JSONObject result) {
						progressBar.setVisibility(View.GONE);
						try {
							if (HttpUtil.isBoolean(result)) {
								PreferencesUtils.putSharePre(LoginActivity.this, "login_name",
										result.getString("xingming"));
								PreferencesUtils.putSharePre(LoginActivity.this, "login_id",
										result.getString("zjhm"));
								// grzh and appJumpUrl are written only when present and non-null,
								// so a value stored by an earlier login stays when the server
								// omits them.
								if(!result.isNull("grzh")){
									PreferencesUtils.putSharePre(LoginActivity.this, "login_grzh",
											result.getString("grzh"));
								}
								PreferencesUtils.putSharePre(LoginActivity.this,
										"login_offLine_time", result.getString("offLineTime"));
								// login_time records System.currentTimeMillis at the moment of
								// success, next to the server's offLineTime string.
								PreferencesUtils.putSharePre(LoginActivity.this, "login_time",
										System.currentTimeMillis());
								PreferencesUtils.putSharePre(LoginActivity.this, "bind_id",
										result.getString("bindId"));
								PreferencesUtils.putSharePre(LoginActivity.this, "is_bind_phone",
										result.getString("isBindPhone"));
								PreferencesUtils.putSharePre(LoginActivity.this, "is_logined",
										true);
								if(!result.isNull("appJumpUrl")){
									PreferencesUtils.putSharePre(LoginActivity.this, "appJumpUrl",
											result.getString("appJumpUrl"));
								}
								
								// The push alias is the returned zjhm, with tags passed as null;
								// the callback only logs.
								JPushInterface.setAliasAndTags(getApplicationContext(), result.getString("zjhm"), null, new TagAliasCallback() {
									@Override
									public void gotResult(int resultCode, String alias, Set<String> tags) {
										LogUtil.i("极光推送设置别名成功");
									}
								});
								LogUtil.i(result.toString());
								// RESULT_OK before finish tells a caller that started this screen
								// for a result that login succeeded; back_btn finishes without
								// setting it.
								setResult(RESULT_OK);
								finish();
							} else {
								String msg = result.getString("msg");
								if (msg.length() > 0) {
									PreferencesUtils.showMsg(LoginActivity.this, msg);
								}
							}
						} catch (Exception e) {

						}
					}

					@Override
					public void onError(VolleyError result) {
						progressBar.setVisibility(View.GONE);
					}

				});
	}
	
	/**
	 * 获取提示内容
	 */
	private void getMsgContent() {
		// Requests a fixed configuration entry while the user types. Errors are ignored, leaving
		// the notice area as the layout defines it.
		String url = "http://www.fund-portal.example/cmsly/moveApp/sysConfigSer.do?configId=1008&cellphonetype=android";
		HttpUtil.doGet(url, "URL_STRING", new VolleyInterface(VolleyInterface.mListener, VolleyInterface.mErrorListener) {
					@Override
					public void onSuccess(JSONObject result) {
						try {
							if (HttpUtil.isBoolean(result)) {
								String content = result.getString("curValue");
								// Only a non-empty curValue reveals msg_show; the value is
								// rendered through Html.fromHtml, so markup in it becomes
								// formatting.
								if(content!=null && content.length()>0 ){
									findViewById(R.id.msg_show).setVisibility(View.VISIBLE);
									TextView btn = (TextView) findViewById(R.id.show_content_txt);
									btn.setText(Html.fromHtml(content));
								}
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
					@Override
					public void onError(VolleyError error) {
					}
				});
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.login_btn:
			commitText();
			break;
		// Registering opens ResetPasswordActivity with type 1 and finishes this screen. Forgetting
		// the password uses type 2 and keeps login on the back stack, so pressing back returns
		// here.
		case R.id.register_text:
			intent = new Intent(LoginActivity.this, ResetPasswordActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
			finish();
			break;
		case R.id.forget_psw_btn:
			intent = new Intent(LoginActivity.this, ResetPasswordActivity.class);
			intent.putExtra("type", 2);
			startActivity(intent);
			break;
		case R.id.login_by_face:
			getAlipaysUrl();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Set by commitText and read by registCommand and its success callback; the local id in
	 * getAlipaysUrl shadows this field.
	 */
	String id;
	String psw;
	/**
	 * 提交信息
	 */
	private void commitText() {
		// Checks run in order and stop at the first failure: an empty ID, then an ID shorter than
		// 18 characters, then an empty password. For example, a 17-character ID stops at the
		// second check and the password is never read.
		id  = identityCardEditText.getText().toString().trim();
		if (0 == id.length()) {
			PreferencesUtils.showMsg(this, "请输入身份证号！");
			return;
		}
		if (id.length()<18) {
			PreferencesUtils.showMsg(this, "请输入正确的身份证号！");
			return;
		}
		psw  = pswEditText.getText().toString().trim();
		if (0 == psw.length()) {
			PreferencesUtils.showMsg(this, "请输入网站查询密码！");
			return;
		}
		registCommand();
	}
	
	/**
	 * Returns false for a null context or when there is no active network. Otherwise it returns
	 * isAvailable of the active network, so a present but unavailable network also gives false.
	 */
	public boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager
                    .getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

	private void registCommand() {
		// Checked before any request is built, so an offline device gets the message without the
		// progress bar appearing.
		if(!isNetworkConnected(this)){
			PreferencesUtils.showMsg(getApplicationContext(), "网络不可用，请检查网络并重试！");
			return;
		}
		HashMap<String, String> _params = new HashMap<String, String>();
		_params.put("zjhm", id);
		// Only the password goes through the one-argument URLEncoder.encode, which uses the
		// platform default charset. A password of a&b reaches getPath as a%26b.
		_params.put("password", URLEncoder.encode(psw));
		_params.put("phoneimei", DeviceUtils.getUniqueId(this));
		_params.put("cellphonetype", "android");
		String url = HttpUtil.getPath("http://www.fund-portal.example/cmsly/moveApp/login.do", _params);
		progressBar.setVisibility(View.VISIBLE);
		HttpUtil.doGet(url, "LOGIN", new VolleyInterface(VolleyInterface.mListener, VolleyInterface.mErrorListener) {
					@Override
					public void onSuccess(JSONObject result) {
						progressBar.setVisibility(View.GONE);
						try {
							if (HttpUtil.isBoolean(result)) {
								LogUtil.i(result.toString());
								PreferencesUtils.putSharePre(LoginActivity.this, "login_name",
										result.getString("xingming"));
								PreferencesUtils.putSharePre(LoginActivity.this, "login_id",
										result.getString("zjhm"));
								if(!result.isNull("grzh")){
									PreferencesUtils.putSharePre(LoginActivity.this, "login_grzh",
											result.getString("grzh"));
								}
								PreferencesUtils.putSharePre(LoginActivity.this,
										"login_psw", psw);
								PreferencesUtils.putSharePre(LoginActivity.this,
										"login_offLine_time", result.getString("offLineTime"));
								PreferencesUtils.putSharePre(LoginActivity.this, "login_time",
										System.currentTimeMillis());
								PreferencesUtils.putSharePre(LoginActivity.this, "bind_id",
										result.getString("bindId"));
								PreferencesUtils.putSharePre(LoginActivity.this, "is_bind_phone",
										result.getString("isBindPhone"));
								
								PreferencesUtils.putSharePre(LoginActivity.this, "is_logined", true);
								if(!result.isNull("appJumpUrl")){
									PreferencesUtils.putSharePre(LoginActivity.this, "appJumpUrl",
											result.getString("appJumpUrl"));
								}
								JPushInterface.setAliasAndTags(getApplicationContext(), result.getString("zjhm"), null, new TagAliasCallback() {
									@Override
									public void gotResult(int resultCode, String alias, Set<String> tags) {
										LogUtil.i("极光推送设置别名成功");
									}
								});
								setResult(RESULT_OK);
								finish();
							} else {
								// Unlike the Alipay callbacks, an empty msg here still shows the
								// generic failure text.
								String msg = result.getString("msg");
								if (msg.length() > 0) {
									PreferencesUtils.showMsg(LoginActivity.this, msg);
								}else {
									PreferencesUtils.showMsg(LoginActivity.this, "登陆失败，请检查网络并重试！");
								}
							}
						} catch (Exception e) {

						}
					}

					@Override
					public void onError(VolleyError result) {
						progressBar.setVisibility(View.GONE);
						PreferencesUtils.showMsg(LoginActivity.this, "登陆失败，请检查网络并重试！");
					}

				});
	}
	
	private void getAlipaysUrl() {
		// The emptiness of this local id chooses the step. Empty means the Alipay auth flow, which
		// later fills the field; non-empty means certification for that ID.
		String id = identityCardEditText.getText().toString().trim();
		if(TextUtils.isEmpty(id)){
			String url = "http://www.fund-portal.example/cmsly/moveApp/zfbkjLoginGetAuthV2.do?cellphonetype=android";
			progressBar.setVisibility(View.VISIBLE);
			HttpUtil.doGet(url, "ALIPAYSUrl", new VolleyInterface(VolleyInterface.mListener, VolleyInterface.mErrorListener) {
						@Override
						public void onSuccess(JSONObject result) {
							progressBar.setVisibility(View.GONE);
							try {
								if (HttpUtil.isBoolean(result)) {
									LogUtil.i(result.toString());
									final String orderInfo = result.getString("authStr");
									// authV2 returns its result map synchronously, so it runs on a
									// new thread and the map travels to mHandler as message
									// SDK_AUTH_FLAG.
									Runnable authRunnable = new Runnable() {
										@Override
										public void run() {
											// 构造AuthTask 对象
											AuthTask authTask = new AuthTask(LoginActivity.this);
											// 调用授权接口，获取授权结果
											Map<String, String> result = authTask.authV2(orderInfo, true);
											Message msg = new Message();
											msg.what = SDK_AUTH_FLAG;
											msg.obj = result;
											mHandler.sendMessage(msg);
										}
									};
									// 在子线程中调用授权接口
									Thread authThread = new Thread(authRunnable);
									authThread.start();
								} else {
									String msg = result.getString("msg");
									if (msg.length() > 0) {
										PreferencesUtils.showMsg(LoginActivity.this, msg);
									}
								}
							} catch (Exception e) {

							}
						}

						@Override
						public void onError(VolleyError result) {
							progressBar.setVisibility(View.GONE);
							PreferencesUtils.showMsg(LoginActivity.this, "登陆失败，请检查网络并重试！");
						}

					});
		}else{
			HashMap<String, String> _params = new HashMap<String, String>();
			// returnUrl is a custom-scheme URI; an intent for it is what onNewIntent expects to
			// receive.
			_params.put("returnUrl", "dengzhougjjandroidapp://");
			_params.put("zjhm", id);
			_params.put("cellphonetype", "android");
			String url = HttpUtil.getPath("http://www.fund-portal.example/cmsly/moveApp/getUserCertify.do", _params);
			progressBar.setVisibility(View.VISIBLE);
			HttpUtil.doGet(url, "ALIPAYSUrl", new VolleyInterface(VolleyInterface.mListener, VolleyInterface.mErrorListener) {
						@Override
						public void onSuccess(JSONObject result) {
							progressBar.setVisibility(View.GONE);
							try {
								if (HttpUtil.isBoolean(result)) {
									LogUtil.i(result.toString());
									String url = result.getString("url");
									// Kept in the field for the later getUserJm request in
									// onNewIntent.
									certify_id = result.getString("certify_id");
									doVerify(url);
								} else {
									String msg = result.getString("msg");
									if (msg.length() > 0) {
										PreferencesUtils.showMsg(LoginActivity.this, msg);
									}
								}
							} catch (Exception e) {
								// When parsing this response throws, any LoadingActivity instance
								// that getInstance returns is finished.
								if (LoadingActivity.getInstance() != null) {
									LoadingActivity.getInstance().finish();
								}
							}
						}

						@Override
						public void onError(VolleyError result) {
							progressBar.setVisibility(View.GONE);
							PreferencesUtils.showMsg(LoginActivity.this, "登陆失败，请检查网络并重试！");
						}

					});
		}
	}
	
	/**
	 * 跳转支付宝进行身份认证，未安装支付宝时提示下载
	 * 
	 * @param url 认证地址
	 */
	private void doVerify(final String url) {
		// The certification URL is percent-encoded into the url parameter of the alipays deep
		// link, so its own ? and & don't split the outer query. For example, a?b=1&c=2 becomes
		// a%3Fb%3D1%26c%3D2.
		if (hasApplication()) {
			Intent action = new Intent(Intent.ACTION_VIEW);
			StringBuilder builder = new StringBuilder();
			builder.append("alipays://platformapi/startapp?appId=");
			builder.append("20000067");
			builder.append("&url=");
			builder.append(URLEncoder.encode(url));
			action.setData(Uri.parse(builder.toString()));
			startActivity(action);
		} else {
			// With no app for the alipays scheme, the user is asked first. Accepting opens the
			// download page in a browser with request code 50; declining only dismisses the
			// dialog.
			new AlertDialog.Builder(this).setMessage("是否下载并安装支付宝完成认证?")
					.setPositiveButton("好的", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							Intent action = new Intent(Intent.ACTION_VIEW);
							action.setData(Uri.parse("https://m.alipay.com"));
							startActivityForResult(action, 50);
						}
					}).setNegativeButton("算了", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}
	}
	/**
	 * 判断是否存在支付宝
	 * 
	 * @return 是否已安装支付宝
	 */
	private boolean hasApplication() {
		// Installation is inferred from whether any activity resolves a VIEW intent for the
		// alipays scheme; a null or empty list means not installed.
		PackageManager manager = getPackageManager();
		Intent action = new Intent(Intent.ACTION_VIEW);
		action.setData(Uri.parse("alipays://"));
		List<ResolveInfo> list = manager.queryIntentActivities(action,
				PackageManager.GET_RESOLVED_FILTER);
		if (list != null && list.size() > 0) {
			return true;
		}
		return false;
	}
}
