/*
 * Hosts the main screen: a bottom tab bar switches between two lazily created WebViewFragment
 * pages in R.id.content, and a separate tab opens the phone dialer. onCreate binds the views,
 * starts push registration, silently logs in again with stored credentials, registers the WeChat
 * API, shows the first tab, checks for an app update, registers two broadcast receivers and starts
 * periodic location updates. Session data, the push token and coordinates are shared with the rest
 * of the app through PreferencesUtils. The isCanReceiverLogin flag lets the connectivity receiver
 * retry login once a network is back. onDestroy undoes the receivers and the location client that
 * onCreate set up, so both methods must stay in step.
 */
package com.renvivex.dengzhougjj.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.renvivex.dengzhougjj.Constants;
import com.renvivex.dengzhougjj.R;
import com.renvivex.dengzhougjj.fragment.WebViewFragment;
import com.renvivex.dengzhougjj.utils.DeviceUtils;
import com.renvivex.dengzhougjj.utils.DialogHelper;
import com.renvivex.dengzhougjj.utils.HttpUtil;
import com.renvivex.dengzhougjj.utils.LogUtil;
import com.renvivex.dengzhougjj.utils.PreferencesUtils;
import com.renvivex.dengzhougjj.utils.Utils;
import com.renvivex.dengzhougjj.utils.VolleyInterface;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

import q.rorbin.badgeview.QBadgeView;

@SuppressLint("NewApi")
public class MainZnkfActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The fourth tab is a RelativeLayout, unlike the other three, so the cast in initView has to
	 * match the layout type or it throws ClassCastException.
	 */
	private RelativeLayout userLinearLayout;

	private LinearLayout homeLinearLayout;

	private LinearLayout communicatLinearLayout;

	private LinearLayout businessLinearLayout;

	/**
	 * Assigned in onCreate before setTabSelection(0) and before the receivers are registered,
	 * because both start fragment transactions on it.
	 */
	private FragmentManager fragmentManager;

	/**
	 * Whichever path reaches it first, either tab 0 or the quit broadcast, creates it. Later paths
	 * only show or hide it, so the page inside survives tab switches.
	 */
	private WebViewFragment homeZnkfFragment;

	private WebViewFragment userZnkfFragment;

	/* 极光推送的注册ID */
	private String token = "";

	/**
	 * Blocks overlapping update checks. It is set before the request and cleared by a response, by
	 * a failed parse, and by the update dialog buttons.
	 */
	private boolean ISUPDATE = false;

	private ProgressDialog updateProgressDialog;

	/**
	 * Created in initLocation, the last step of onCreate, and stopped in onDestroy.
	 */
	private LocationClient mLocationClient = null;
	private BDLocationListener myListener = new MyLocationListener();
	/**
	 * Both start at 0.0 until the first fix arrives in MyLocationListener.
	 */
	private double longitude = 0.0;
	private double latitude = 0.0;

	// 极光推消息数量
	private QBadgeView mQBadgeView;

	// 是否在前台
	public static boolean isForeground = false;

	private long exitTime = 0;

	/**
	 * Stays null if createWXAPI throws, because regToWx discards the exception.
	 */
	private IWXAPI iwxapi;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main_znkf);
		// initView must run before initTab, which dereferences the four tab views.
		initView();
		init();
		login();
		regToWx();
		// Must be set before setTabSelection and registBraodcast, since both begin fragment
		// transactions on it.
		fragmentManager = getSupportFragmentManager();
		setTabSelection(0);
		initTab(0);
		checkUpdate();
		registBraodcast();
		initLocation();
	}

	/**
	 * Registers two receivers on the activity context. onDestroy unregisters both, so they must be
	 * registered exactly once per instance.
	 */
	private void registBraodcast() {
		IntentFilter mIntentFilter = new IntentFilter(
				"com.leyi.jggjj.quit_app");
		// An app-defined action: any sender of it brings this screen back to its home page.
		registerReceiver(receiver, mIntentFilter);

		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(ConnectionChangeReceiver, filter);
	}

	/**
	 * Returns the UI to the home tab. It hides both fragments, shows the home fragment (creating
	 * it with the portal main-home URL only if it is still null), and marks tab 0 as selected.
	 * commitAllowingStateLoss lets the commit go through even if the broadcast arrives after state
	 * has been saved. Any exception is discarded.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				FragmentTransaction transaction = fragmentManager
						.beginTransaction();
				hideFragments(transaction);
				if (homeZnkfFragment == null) {
					homeZnkfFragment = new WebViewFragment(
							getString(R.string.app_name),
							"http://www.gjj-portal.example/cmsly/moveApp/moveAppMainHome.do?cellphonetype=android");
					transaction.add(R.id.content, homeZnkfFragment);
				} else {
					transaction.show(homeZnkfFragment);
				}
				transaction.commitAllowingStateLoss();
				initTab(0);
			} catch (Exception e) {
				e.getMessage();
			}
		}
	};

	/**
	 * Receives each periodic fix from LocationClient. It keeps the coordinates in fields and also
	 * persists them as decimal strings under the keys longitude and latitude.
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			longitude = location.getLongitude();
			latitude = location.getLatitude();
			PreferencesUtils.putSharePre(getApplicationContext(), "longitude",
					String.valueOf(longitude));
			PreferencesUtils.putSharePre(getApplicationContext(), "latitude",
					String.valueOf(latitude));
		}
	}

	/**
	 * Creates and registers the WeChat API handle. Any exception is swallowed, so the rest of
	 * onCreate continues either way.
	 */
	private void regToWx() {
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		try {
			iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
			iwxapi.registerApp("YOUR_WX_APP_ID");
		} catch (Exception e) {
		}
	}

	private void initView() {
		homeLinearLayout = (LinearLayout) findViewById(R.id.tab_first);
		homeLinearLayout.setOnClickListener(this);
		communicatLinearLayout = (LinearLayout) findViewById(R.id.tab_second);
		communicatLinearLayout.setOnClickListener(this);
		businessLinearLayout = (LinearLayout) findViewById(R.id.tab_third);
		businessLinearLayout.setOnClickListener(this);
		userLinearLayout = (RelativeLayout) findViewById(R.id.tab_fourth);
		userLinearLayout.setOnClickListener(this);

		// Prepared here but not shown: a horizontal 0 to 100 progress dialog that the user cannot
		// dismiss.
		updateProgressDialog = new ProgressDialog(getApplicationContext());
		updateProgressDialog.setMessage(getText(R.string.dialog_downloading_msg));
		updateProgressDialog.setIndeterminate(false);
		updateProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		updateProgressDialog.setMax(100);
		updateProgressDialog.setProgress(0);
		updateProgressDialog.setCanceledOnTouchOutside(false);
		updateProgressDialog.setCancelable(false);
	}

	/**
	 * Hides both fragments first, then acts on the index. 0 adds or shows the home fragment and 3
	 * adds or shows the online-service fragment. 1 launches the dialer in a new task and leaves
	 * both fragments hidden. Any other index, such as the 2 that the third tab passes, matches no
	 * case, so the commit only hides everything.
	 */
	@SuppressLint("NewApi")
	private void setTabSelection(int index) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		switch (index) {
		case 0:
			if (homeZnkfFragment == null) {
				homeZnkfFragment = new WebViewFragment("智能客服",
						"http://www.gjj-portal.example/cmsly/moveApp/znkfapp/index.service?isznkfhome&menutitle=智能客服");
				transaction.add(R.id.content, homeZnkfFragment);
			} else {
				transaction.show(homeZnkfFragment);
			}
			break;
		case 1:
			// 打开拨号界面
			Intent mIntent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:0000-00000"));
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(mIntent);
			break;
		case 3:
			if (userZnkfFragment == null) {
				userZnkfFragment = new WebViewFragment("在线客服",
						"http://www.gjj-portal.example/cmsly/moveApp/znkfapp/rgkf.service?cellphonetype=android");
				transaction.add(R.id.content, userZnkfFragment);
			} else {
				transaction.show(userZnkfFragment);
			}
			break;
		}
		// A plain commit, so calling this after onSaveInstanceState throws IllegalStateException,
		// unlike the quit receiver's commitAllowingStateLoss.
		transaction.commit();
	}

	/**
	 * Only queues hide operations for fragments that already exist. It does not commit, so the
	 * caller's transaction decides when they take effect.
	 */
	@SuppressLint("NewApi")
	private void hideFragments(FragmentTransaction transaction) {
		try {
			if (homeZnkfFragment != null) {
				transaction.hide(homeZnkfFragment);
			}
			if (userZnkfFragment != null) {
				transaction.hide(userZnkfFragment);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_first:
			setTabSelection(0);
			initTab(0);
			break;
		case R.id.tab_second:
			// 打开拨号界面
			Intent mIntent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:0000-00000"));
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(mIntent);
			break;
		case R.id.tab_fourth:
			setTabSelection(3);
			initTab(3);
			break;
		case R.id.tab_third:
			setTabSelection(2);
			initTab(2);
			break;
		default:
			break;
		}
	}

	/**
	 * Marks exactly one tab as selected so its selected drawable state applies. Index 1 is never
	 * passed by this class, and unknown indices leave the selection as it is.
	 */
	private void initTab(int index) {
		switch (index) {
		case 0:
			try {
				homeLinearLayout.setSelected(true);
				communicatLinearLayout.setSelected(false);
				businessLinearLayout.setSelected(false);
				userLinearLayout.setSelected(false);
			} catch (Exception e) {
			}
			break;
		case 1:
			try {
				homeLinearLayout.setSelected(false);
				communicatLinearLayout.setSelected(true);
				businessLinearLayout.setSelected(false);
				userLinearLayout.setSelected(false);
			} catch (Exception e) {
			}
			break;
		case 2:
			try {
				homeLinearLayout.setSelected(false);
				communicatLinearLayout.setSelected(false);
				businessLinearLayout.setSelected(true);
				userLinearLayout.setSelected(false);
			} catch (Exception e) {
			}
			break;
		case 3:
			try {
				homeLinearLayout.setSelected(false);
				communicatLinearLayout.setSelected(false);
				businessLinearLayout.setSelected(false);
				userLinearLayout.setSelected(true);
			} catch (Exception e) {
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化极光推送
	 */
	private void init() {
		// 初始化极光推送
		JPushInterface.init(getApplicationContext());
		// 获取极光推送的唯一标識
		token = JPushInterface.getRegistrationID(this);
		// Persists whatever registration ID JPush returns at this moment under jpush_token.
		PreferencesUtils.putSharePre(this, "jpush_token", token);
	}

	@Override
	protected void onResume() {
		// isForeground is static, so it reflects the most recent resume or pause of any instance.
		isForeground = true;
		JPushInterface.onResume(getApplicationContext());
		super.onResume();
	}

	@Override
	protected void onPause() {
		isForeground = false;
		JPushInterface.onPause(getApplicationContext());
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Releases both receivers and the location client. These are registered and started
		// unconditionally in onCreate.
		unregisterReceiver(receiver);
		unregisterReceiver();
		mLocationClient.stop();
		super.onDestroy();
	}

	/**
	 * Fetches update info, then calls Utils.compareVersion with the server's latest version, its
	 * lowest supported version and the installed version name. A result above 0 shows an update
	 * prompt, and 2 makes it forced. As a side effect, the logo URL from the response is stored in
	 * Constants.logoURL.
	 */
	private void checkUpdate() {
		if (ISUPDATE)
			return;
		ISUPDATE = true;
		// 检查更新
		String path = "http://www.gjj-portal.example/cmsly/moveApp/sysClient.do?productCode=android&cellphonetype=android";
		HttpUtil.doGet(path, "URL_CHECK",
				new VolleyInterface(VolleyInterface.mListener,
						VolleyInterface.mErrorListener) {

					@Override
					public void onSuccess(JSONObject result) {
						// Cleared as soon as a response arrives, so another check can start even
						// while the dialog is still open.
						ISUPDATE = false;
						LogUtil.i("DownLoad.......", "升级！");
						try {
							if (HttpUtil.isBoolean(result)) {
								String clientVersion = result
										.getString("clientvErsion");
								String lowestVersion = result
										.getString("lowestVersion");
								Constants.logoURL = result.getString("logo");
								final String downloadUrl = result
										.getString("url");
								int shouldUpdate = Utils.compareVersion(
										clientVersion, lowestVersion,
										Utils.getAppVersionName(MainZnkfActivity.this));
								if (shouldUpdate > 0) {
									// For example, 2 gives the forced dialog with no second-button
									// handler. 1 gives the optional dialog, whose second button
									// also clears ISUPDATE.
									if (shouldUpdate == 2) {
										downDialg(downloadUrl, true);
									} else {
										downDialg(downloadUrl, false);
									}
								}
							}
						} catch (Exception e) {
							ISUPDATE = false;
						}
					}

					@Override
					public void onError(VolleyError error) {

					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK for request code 50 switches to the online-service tab. Other results
		// are ignored.
		if (requestCode == 50
				&& resultCode == RESULT_OK) {
			setTabSelection(3);
			initTab(3);
		}
	}

	/**
	 * 下载对话框
	 */
	private void downDialg(final String url, final boolean isFoceUpdate) {
		try {
			// Both branches open the download URL in an external viewer through ACTION_VIEW. The
			// forced branch passes true and a null second listener to DialogHelper.Confirm.
			if (isFoceUpdate) {
				DialogHelper.Confirm(MainZnkfActivity.this,
						getText(R.string.dialog_update_title),
						getText(R.string.dialog_update_msg),
						getText(R.string.dialog_update_btnupdate),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent mIntent = new Intent();
								mIntent.setAction(Intent.ACTION_VIEW);
								mIntent.setData(Uri.parse(url));
								startActivity(mIntent);
								ISUPDATE = false;
							}
						}, getText(R.string.dialog_update_btnnext),
						isFoceUpdate, null);
			} else {
				DialogHelper.Confirm(MainZnkfActivity.this,
						getText(R.string.dialog_update_title),
						getText(R.string.dialog_update_msg),
						getText(R.string.dialog_update_btnupdate),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent mIntent = new Intent();
								mIntent.setAction(Intent.ACTION_VIEW);
								mIntent.setData(Uri.parse(url));
								startActivity(mIntent);
								ISUPDATE = false;
							}
						}, getText(R.string.dialog_update_btnnext),
						isFoceUpdate, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								ISUPDATE = false;
							}
						});
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Set false while login() decides and true on every exit path. This lets the connectivity
	 * receiver run login() again only after a pass has finished.
	 */
	private boolean isCanReceiverLogin = false;

	/**
	 * Checks whether the saved session is still valid. If the user is not logged in, nothing
	 * happens. If the stored offline time is empty, the user is sent to LoginActivity and
	 * is_logined is cleared. Otherwise the elapsed time decides between sending the user to the
	 * login screen and replaying credentials through registCommand.
	 */
	private void login() {
		isCanReceiverLogin = false;
		if (!PreferencesUtils.getSharePreBoolean(MainZnkfActivity.this,
				"is_logined")) {
			isCanReceiverLogin = true;
			return;
		}
		String timeString = PreferencesUtils.getOffTime(getApplicationContext());
		if (TextUtils.isEmpty(timeString)) {
			PreferencesUtils.showMsg(getApplicationContext(), "登录有限时间超过，请重新登录");
			Intent mIntent = new Intent(getApplicationContext(),
					LoginActivity.class);
			PreferencesUtils.putSharePre(getApplicationContext(), "is_logined",
					false);
			startActivity(mIntent);
			isCanReceiverLogin = true;
		} else {
			int offTime = Integer.valueOf(timeString);
			long lastLoginTime = PreferencesUtils
					.getLoginTime(getApplicationContext());
			// 目前时间
			long nowTime = System.currentTimeMillis();
			// offTime is in seconds. With offTime 1800 and a last login at L ms, the session
			// expires once now exceeds L + 1800000. The 1000L makes the multiplication long, so
			// large values cannot overflow int. Any negative value means there is no time limit.
			if (offTime < 0) {
				// 不限时，直接重新登录
				isCanReceiverLogin = true;
				registCommand();
			} else if (nowTime > (lastLoginTime + offTime * 1000L)) {
				PreferencesUtils.showMsg(getApplicationContext(), "登录有限时间超过，请重新登录");
				Intent mIntent = new Intent(getApplicationContext(),
						LoginActivity.class);
				startActivity(mIntent);
				PreferencesUtils.putSharePre(getApplicationContext(),
						"is_logined", false);
				isCanReceiverLogin = true;
			} else {
				// 未超时，重新登录
				isCanReceiverLogin = true;
				registCommand();
			}
		}
	}

	/**
	 * Replays the stored credentials against login.do as GET query parameters and returns silently
	 * if the account or password is empty. On success it refreshes the cached profile and sets the
	 * JPush alias to the returned zjhm. On a failure response it clears the profile and shows the
	 * server's message.
	 */
	private void registCommand() {
		final String account = PreferencesUtils.getAccountId(this);
		final String pwd = PreferencesUtils.getAccountPsw(this);
		if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd))
			return;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("zjhm", account);
		// The one-argument URLEncoder.encode uses the platform default charset.
		params.put("password", URLEncoder.encode(pwd));
		params.put("phoneimei", DeviceUtils.getUniqueId(this));
		params.put("token", PreferencesUtils.getToken(this));
		params.put("cellphonetype", "android");
		String path = HttpUtil.getPath("http://www.gjj-portal.example/cmsly/moveApp/login.do", params);
		HttpUtil.doGet(path, "LOGIN",
				new VolleyInterface(VolleyInterface.mListener,
						VolleyInterface.mErrorListener) {

					@Override
					public void onSuccess(JSONObject result) {
						try {
							if (HttpUtil.isBoolean(result)) {
								LogUtil.i(result.toString());
								PreferencesUtils.putSharePre(
										MainZnkfActivity.this, "login_name",
										result.getString("xingming"));
								PreferencesUtils.putSharePre(
										MainZnkfActivity.this, "login_id",
										result.getString("zjhm"));
								// grzh may be absent or null in the response. In that case the
								// previous login_grzh value is kept.
								if (!result.isNull("grzh"))
									PreferencesUtils.putSharePre(
											MainZnkfActivity.this, "login_grzh",
											result.getString("grzh"));
								// Stores the raw password, not the encoded one, so each replay
								// encodes it exactly once.
								PreferencesUtils.putSharePre(
										MainZnkfActivity.this, "login_psw", pwd);
								PreferencesUtils.putSharePre(
										MainZnkfActivity.this,
										"login_offLine_time",
										result.getString("offLineTime"));
								// Records the moment of this successful login under login_time.
								PreferencesUtils.putSharePre(
										MainZnkfActivity.this, "login_time",
										System.currentTimeMillis());
								PreferencesUtils.putSharePre(
										MainZnkfActivity.this, "bind_id",
										result.getString("bindId"));
								PreferencesUtils.putSharePre(
										MainZnkfActivity.this, "is_bind_phone",
										result.getString("isBindPhone"));
								PreferencesUtils.putSharePre(
										MainZnkfActivity.this, "is_logined",
										true);
								JPushInterface.setAliasAndTags(
										getApplicationContext(),
										result.getString("zjhm"), null,
										new TagAliasCallback() {
											@Override
											public void gotResult(int code,
													String alias,
													Set<String> tags) {
												LogUtil.i("极光推送设置别名成功");
											}
										});
							} else {
								// Read first: if msg is missing, getString throws into the empty
								// catch, and none of the clearing below happens.
								String msg = result.getString("msg");
								// Wipes the cached profile and marks the user logged out. login_id
								// and login_grzh are left unchanged.
								PreferencesUtils.putSharePre(
										MainZnkfActivity.this, "login_name", "");
								PreferencesUtils.putSharePre(
										MainZnkfActivity.this, "login_psw", "");
								PreferencesUtils.putSharePre(
										MainZnkfActivity.this,
										"login_offLine_time", "");
								PreferencesUtils.putSharePre(
										MainZnkfActivity.this, "bind_id", "");
								PreferencesUtils.putSharePre(
										MainZnkfActivity.this, "is_bind_phone",
										"");
								PreferencesUtils.putSharePre(
										MainZnkfActivity.this, "is_logined",
										false);
								if (mQBadgeView != null) {
									mQBadgeView.hide(false);
								}
								// An empty message skips the dialog, but the session is still
								// cleared.
								if (msg.length() > 0) {
									new AlertDialog.Builder(MainZnkfActivity.this)
											.setTitle("提示").setMessage(msg)
											.setPositiveButton("确定",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.dismiss();
														}
													}).show();
								}
							}
						} catch (Exception e) {
						}
					}

					@Override
					public void onError(VolleyError error) {

					}
				});
	}

	/**
	 * Ignores changes that leave no connected network. When a network is connected and login() has
	 * finished a pass, it runs login() again, which may replay the stored credentials.
	 */
	public BroadcastReceiver ConnectionChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager
					.getActiveNetworkInfo();
			if (activeNetInfo == null || !activeNetInfo.isConnected())
				return;
			if (isCanReceiverLogin) {
				login();
			}
		}
	};

	/**
	 * A no-argument overload that removes only the connectivity receiver. The quit receiver is
	 * removed separately in onDestroy.
	 */
	private void unregisterReceiver() {
		unregisterReceiver(ConnectionChangeReceiver);
	}

	/**
	 * Requests high-accuracy fixes in Baidu's bd09ll coordinates, every 600000 ms (ten minutes),
	 * with GPS enabled, address and POI details, and no simulated GPS. Results are delivered to
	 * MyLocationListener.
	 */
	private void initLocation() {
		mLocationClient = new LocationClient(this); // 声明LocationClient类
		mLocationClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();

		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setScanSpan(600000);
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		option.setLocationNotify(true);
		option.setIsNeedLocationDescribe(true);
		option.setIsNeedLocationPoiList(true);
		option.setIgnoreKillProcess(false);
		option.SetIgnoreCacheException(false);
		option.setEnableSimulateGps(false);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity at once. Returning false means the key is not reported as
		// consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
