/*
 * Hosts the app's main screen: four bottom tabs, each backed by a WebViewFragment that loads one
 * server page, which is created on first use and afterwards only shown or hidden. onCreate wires
 * the tabs, starts JPush, replays a saved login if the stored session has not expired, registers
 * WeChat, checks for a newer client version, registers receivers for a quit broadcast and for
 * connectivity changes, and starts periodic Baidu location updates. Session state lives in shared
 * preferences ("is_logined", "login_time", "login_offLine_time"), which login(), registCommand()
 * and getMessageNum() read and write. A second back press within two seconds ends the process.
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
import android.view.Gravity;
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

/**
 * setTabSelection and initTab are always called with the same index: the first swaps the visible
 * fragment, and the second only marks which tab view is selected.
 */
@SuppressLint("NewApi")
public class MainActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout homeLinearLayout;
	private LinearLayout communicatLinearLayout;
	private LinearLayout businessLinearLayout;
	private RelativeLayout userLinearLayout;
	/**
	 * Each fragment stays null until its tab is first chosen, then is reused through hide/show, so
	 * its page is not reloaded when the user switches tabs.
	 */
	private WebViewFragment homeFragment;
	private WebViewFragment communicatFragment;
	private WebViewFragment businessFragment;
	private WebViewFragment userSettingFragment;
	private FragmentManager fragmentManager;
	/**
	 * Holds the JPush registration ID read in init(), which is also saved under "jpush_token".
	 */
	private String token = "";
	private IWXAPI iwxapi;

	private ProgressDialog updateProgressDialog;
	/**
	 * Guards checkUpdate() so only one version request runs at a time; it is set before the
	 * request and cleared on a successful response, on a parse failure, or by an update-dialog
	 * button.
	 */
	private boolean ISUPDATE = false;

	private View view_red;
	/**
	 * Created on the first successful unread-count response and bound to view_red; it is hidden
	 * when the user is not logged in or when a re-login is rejected.
	 */
	private QBadgeView mQBadgeView;
	
	private LocationClient mLocationClient = null;
	private BDLocationListener myListener = new MyLocationListener();
	/**
	 * Last fix from MyLocationListener, in the bd09ll coordinates chosen in initLocation().
	 */
	private double longitude = 0.0;
	private double latitude = 0.0;
	/**
	 * Time of the back press that last showed the exit hint; it starts at 0, so the first press
	 * always shows the hint.
	 */
	private long exitTime = 0;
	
	/**
	 * Set false on entry to login() and true on every return path; the connectivity receiver calls
	 * login() only while it is true.
	 */
	private boolean isCanReceiverLogin;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// Must run before initTab, which calls setSelected on the tab views looked up here.
		initView();
		init();
		login();
		regToWx();

		// Must be assigned before setTabSelection(0), which begins a transaction on it, and before
		// the quit receiver is registered, because that receiver uses it too.
		fragmentManager = getSupportFragmentManager();
		setTabSelection(0);
		initTab(0);

		checkUpdate();
		
		registBraodcast();
		
		// Started last; onDestroy calls stop() on mLocationClient, which is null until this runs.
		initLocation();
	}
	
	/**
	 * Both receivers stay registered for the activity's lifetime and are unregistered in
	 * onDestroy, the connectivity one through the no-argument unregisterReceiver overload.
	 */
	private void registBraodcast() {
		IntentFilter filter = new IntentFilter("com.leyi.jggjj.quit_app");
        registerReceiver(receiver, filter);
        
        
        IntentFilter netWorkFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(ConnectionChangeReceiver, netWorkFilter);
	}

	/**
	 * Any exception from the WeChat SDK is swallowed so that onCreate goes on to set up the tabs.
	 */
	private void regToWx() {
		try {
			// 通过WXAPIFactory工厂，获取IWXAPI的实例
			iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
			// 将应用的appId注册到微信
			iwxapi.registerApp("YOUR_WECHAT_APP_ID");
		} catch (Exception e) {
		}

	}

	/**
	 * The four tab views send clicks to onClick; the dialog is set up for horizontal 0–100
	 * progress that the user cannot cancel.
	 */
	private void initView() {
		homeLinearLayout = (LinearLayout) findViewById(R.id.tab_first);
		homeLinearLayout.setOnClickListener(this);
		communicatLinearLayout = (LinearLayout) findViewById(R.id.tab_second);
		communicatLinearLayout.setOnClickListener(this);
		businessLinearLayout = (LinearLayout) findViewById(R.id.tab_third);
		businessLinearLayout.setOnClickListener(this);
		userLinearLayout = (RelativeLayout) findViewById(R.id.tab_fourth);
		view_red = findViewById(R.id.view_red);
		userLinearLayout.setOnClickListener(this);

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
	 * Every fragment is hidden first, then the chosen one is added to R.id.content on its first
	 * use or shown again later, all in one commit. An index outside 0–3 just hides everything.
	 */
	@SuppressLint("NewApi")
	private void setTabSelection(int index) {
		// 开启一个Fragment事务
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
		hideFragments(transaction);

		// Example: the first tap on tab 1 constructs communicatFragment and adds it; returning to
		// tab 1 later takes the else branch and only shows it.
		switch (index) {
		case 0:

			if (homeFragment == null) {
				homeFragment = new WebViewFragment(getString(R.string.app_name),"http://www.housingfund.example/cmsly/moveApp/moveAppMainHome.do?cellphonetype=android");
				transaction.add(R.id.content, homeFragment);
			} else {
				transaction.show(homeFragment);
			}
			break;
		case 1:

			if (communicatFragment == null) {

				communicatFragment = new WebViewFragment("互动交流","http://www.housingfund.example/cmsly/moveApp/interactiveCommunication.do?cellphonetype=android");
				transaction.add(R.id.content, communicatFragment);
			} else {
				transaction.show(communicatFragment);
			}
			break;
		case 2:

			if (businessFragment == null) {
				businessFragment = new WebViewFragment("业务办理","http://www.housingfund.example/cmsly/moveApp/businessManagement.do?cellphonetype=android");
				transaction.add(R.id.content, businessFragment);
			} else {
				transaction.show(businessFragment);
			}
			break;

		case 3:
			if (userSettingFragment == null) {
				userSettingFragment = new WebViewFragment("我的","http://www.housingfund.example/cmsly/moveApp/personalCenter.do?cellphonetype=android");
				transaction.add(R.id.content, userSettingFragment);
			} else {
				transaction.show(userSettingFragment);
			}
			break;
		}
		transaction.commit();
	}

	@SuppressLint("NewApi")
	private void hideFragments(FragmentTransaction transaction) {
		try{
			if (homeFragment != null) {
				transaction.hide(homeFragment);
			}
			if (communicatFragment != null) {
				transaction.hide(communicatFragment);
			}
			if (businessFragment != null) {
				transaction.hide(businessFragment);
			}
			if (userSettingFragment != null) {
				transaction.hide(userSettingFragment);
			}
		}catch (Exception e) {
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_first:
			setTabSelection(0);
			initTab(0);
			break;
		case R.id.tab_fourth:
			setTabSelection(3);
			initTab(3);
			break;
		case R.id.tab_second:
			setTabSelection(1);
			initTab(1);
			break;
		case R.id.tab_third:
			setTabSelection(2);
			initTab(2);
			break;
		}
	}

	/**
	 * Marks exactly one tab view selected for indexes 0–3 so the layouts can draw the active
	 * state; any other index leaves every tab as it was. The break inside each try leaves the
	 * switch.
	 */
	private void initTab(int index) {

		switch (index) {
		case 0:
			try{
				homeLinearLayout.setSelected(true);
				communicatLinearLayout.setSelected(false);
				businessLinearLayout.setSelected(false);
				userLinearLayout.setSelected(false);
				break;
			}catch (Exception e) {
			}
			break;
			
		case 1:
			try{
				homeLinearLayout.setSelected(false);
				communicatLinearLayout.setSelected(true);
				businessLinearLayout.setSelected(false);
				userLinearLayout.setSelected(false);
				break;
			}catch (Exception e) {
			}
			break;
		case 2:
			try{
				homeLinearLayout.setSelected(false);
				communicatLinearLayout.setSelected(false);
				businessLinearLayout.setSelected(true);
				userLinearLayout.setSelected(false);
				break;
			}catch (Exception e) {
			}
			break;
			
		case 3:
			try{
				homeLinearLayout.setSelected(false);
				communicatLinearLayout.setSelected(false);
				businessLinearLayout.setSelected(false);
				userLinearLayout.setSelected(true);
			}catch (Exception e) {
			}
			
			break;
		}
	}

	/**
	 * JPush is initialized before its registration ID is read; the ID is stored so that other code
	 * can read it from preferences.
	 */
	private void init() {
		JPushInterface.init(getApplicationContext());// 初始化 JPush
		token = JPushInterface.getRegistrationID(this);
		PreferencesUtils.putSharePre(this,"jpush_token", token);
	}

	@Override
	protected void onResume() {
		// Static flag that is true between onResume and onPause and can be read without holding an
		// activity reference.
		isForeground = true;
		// Runs on every resume, so the badge updates after the user returns from another screen.
		getMessageNum();
		JPushInterface.onResume(getApplicationContext());// 极光推送统计
		
		super.onResume();
	}
	
	/**
	 * Skips the request and hides any badge when "is_logined" is false; otherwise it posts the
	 * stored "login_id" as zjhm and shows the unread count on view_red.
	 */
	private void getMessageNum() {
		
		if (!PreferencesUtils.getSharePreBoolean(this,"is_logined")) {
			if(mQBadgeView != null){
				mQBadgeView.hide(false);
			}
			
			return;
		}
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("zjhm", PreferencesUtils.getSharePreStr(this, "login_id"));
		map.put("cellphonetype", "android");
		
		HttpUtil.doPost(HttpUtil.getPath("http://www.housingfund.example/cmsly/moveApp/getMessageCount.do", map), "getMessageCount", null, new VolleyInterface(VolleyInterface.mListener,VolleyInterface.mErrorListener) {
			
			@Override
			public void onSuccess(JSONObject json) {
				try {
					if (HttpUtil.isBoolean(json)) {
						LogUtil.i(json.toString());
						// "unread" is parsed with Integer.valueOf, e.g. "3" gives a badge of 3; a
						// value that is not numeric throws into the catch below.
						String obj = json.getString("unread");
						if(mQBadgeView == null){
							mQBadgeView = new QBadgeView(MainActivity.this);
							// The badge is built once, anchored at the top-start of view_red with
							// no shadow; later responses only change its number.
							mQBadgeView.bindTarget(view_red).setBadgeNumber(Integer.valueOf(obj)).setShowShadow(false).setBadgeGravity(Gravity.START|Gravity.TOP);
						}else{
							mQBadgeView.setBadgeNumber(Integer.valueOf(obj));
						}
						
						
					}
				} catch (Exception e) {
					// On any failure while handling the response, a running LoadingActivity is
					// finished if LoadingActivity.getInstance() returns one.
					if(LoadingActivity.getInstance() != null)
						LoadingActivity.getInstance().finish();
				}
				
			}

			@Override
			public void onError(VolleyError volleyError) {
				
			}
		});
	}

	@Override
	protected void onPause() {
		isForeground = false;
		JPushInterface.onPause(getApplicationContext());
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Undoes registBraodcast and initLocation: both receivers are removed and location updates
		// stop.
		unregisterReceiver(receiver);
		unregisterReceiver();
		mLocationClient.stop();
		super.onDestroy();
	}

	// 版本检测
	private void checkUpdate() {

		// Returns at once while an earlier check is still pending.
		if (ISUPDATE)
			return;
		ISUPDATE = true;
		HttpUtil.doGet("http://www.housingfund.example/cmsly/moveApp/sysClient.do?productCode=android&cellphonetype=android", "URL_CHECK",
				new VolleyInterface(VolleyInterface.mListener,VolleyInterface.mErrorListener) {

					@Override
					public void onSuccess(JSONObject json) {
						ISUPDATE = false;
						LogUtil.i("DownLoad.......", "升级！");
						try {

							if (HttpUtil.isBoolean(json)) {

								// Fields read from a successful response: the version strings, a
								// logo URL and the download URL; a missing key throws into the
								// catch, which clears ISUPDATE.
								String clientVersion = json.getString("clientvErsion");
								String lowestVersion = json.getString("lowestVersion");
								// Stored in a static field so that other code can read it without
								// repeating the request.
								Constants.logoURL = json.getString("logo");
								
								final String url = json.getString("url");
								String version = Utils
										.getAppVersionName(MainActivity.this);
								// A result above 0 means an update is offered and 2 means it is
								// forced. Example: 1 opens the optional dialog, 2 opens the forced
								// dialog, and 0 does nothing (ISUPDATE was already cleared).
								int shouldUpdate = Utils.compareVersion(clientVersion, lowestVersion, version);
								if (shouldUpdate > 0) {
									if (shouldUpdate == 2) {
										// 强制更新
										downDialg(url,true);
									} else {
										downDialg(url,false);
									}
								}

							}
						} catch (Exception e) {
							ISUPDATE = false;
						}
					}

					@Override
					public void onError(VolleyError volleyError) {
					}
				});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only request code 50 with RESULT_OK switches to the fourth tab; other results are
		// ignored.
		if(requestCode == 50 && resultCode == RESULT_OK){
			setTabSelection(3);
			initTab(3);
		}
		
	}

	
	/**
	 * Both variants open the download URL with ACTION_VIEW from the positive button. The forced
	 * variant passes no listener for the second button; the optional variant clears ISUPDATE there
	 * too, so a later checkUpdate() can run.
	 */
	private void downDialg(final String url ,boolean isUpdate) {

		try{
			if (isUpdate) {
				DialogHelper.Confirm(this,getText(R.string.dialog_update_title),
						getText(R.string.dialog_update_msg),
						getText(R.string.dialog_update_btnupdate),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent i = new Intent();
								i.setAction(Intent.ACTION_VIEW);
								i.setData(Uri.parse(url));
								startActivity(i);
				                ISUPDATE = false;

							}
						}, getText(R.string.dialog_update_btnnext), isUpdate,null);
			} else {
				DialogHelper.Confirm(this,getText(R.string.dialog_update_title),
						getText(R.string.dialog_update_msg),
						getText(R.string.dialog_update_btnupdate),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent i = new Intent();
								i.setAction(Intent.ACTION_VIEW);
								i.setData(Uri.parse(url));
								startActivity(i);
				                ISUPDATE = false;
								
							}
						}, getText(R.string.dialog_update_btnnext), isUpdate,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								ISUPDATE = false;
							}
						});
			}
		}catch (Exception e) {
		}
		

	}
	
	
	/**
	 * Example: with exitTime 0, a press at 10000 ms shows the hint and sets exitTime to 10000; a
	 * press at 11500 (1500 ms later) finishes and exits, while a press at 12500 would show the
	 * hint again.
	 */
	public void exit() {
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			PreferencesUtils.showMsg(this, "再按一次退出程序");
			exitTime = System.currentTimeMillis();
		} else {
			finish();
			System.exit(0);
		}
	}

	
	/**
	 * On the quit broadcast it returns to the home tab the same way setTabSelection(0) does, but
	 * it uses commitAllowingStateLoss, so the commit does not throw if the broadcast arrives after
	 * the activity's state was saved.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
    		try{
    			 FragmentTransaction transaction = fragmentManager.beginTransaction();
    		        hideFragments(transaction);
    		        
    		        if (homeFragment == null) {
    					homeFragment = new WebViewFragment(getString(R.string.app_name),"http://www.housingfund.example/cmsly/moveApp/moveAppMainHome.do?cellphonetype=android");
    					transaction.add(R.id.content, homeFragment);
    				} else {
    					transaction.show(homeFragment);
    				}
    		        
    		        transaction.commitAllowingStateLoss();
    		        initTab(0);
    		}catch (Exception e) {
    			e.getMessage();
    		}
           
        }
    };
    
    /**
     * When a change leaves an active, connected network, login() runs again, but only while
     * isCanReceiverLogin is true.
     */
    public BroadcastReceiver ConnectionChangeReceiver = new BroadcastReceiver() {
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
    		
    		if(networkInfo != null && networkInfo.isConnected()){
    			if(isCanReceiverLogin){
    				login();
    			}
    		}
    	}

    };
	
	/**
	 * Replays the stored login on start and on reconnect. It does nothing when not logged in; it
	 * sends the user to LoginActivity when the stored offline time is empty or has passed;
	 * otherwise it calls registCommand().
	 */
	private void login() {
		
		isCanReceiverLogin = false;
		
		if (!PreferencesUtils.getSharePreBoolean(MainActivity.this,"is_logined")) {
			isCanReceiverLogin = true;
			return;
		}
		
		// The offline time is a count of seconds stored as text; an empty value is treated as an
		// expired session.
		String offLineTime = PreferencesUtils.getOffTime(getApplicationContext());
		if(TextUtils.isEmpty(offLineTime)){
			
			PreferencesUtils.showMsg(getApplicationContext(), "登录有限时间超过，请重新登录");
			Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
			PreferencesUtils.putSharePre(getApplicationContext(), "is_logined", false);
			startActivity(intent);
			isCanReceiverLogin = true;
			return;
			
		}
		int offTime = Integer.valueOf(offLineTime);
		long loginTime = PreferencesUtils.getLoginTime(getApplicationContext()) ;
		long currentTime = System.currentTimeMillis();
		
		// A negative offline time means the session never expires, so the login is always
		// replayed.
		if(offTime < 0){
			isCanReceiverLogin = true;
			registCommand();
			return;
		}
		
		// The 1000L makes the multiplication long; for example 3,000,000 s becomes 3,000,000,000
		// ms, which is more than an int can hold. With offTime 1800 and loginTime T, the session
		// ends after T + 1,800,000 ms.
		if (currentTime > loginTime + offTime * 1000L)  {
			// 过期
			PreferencesUtils.showMsg(getApplicationContext(), "登录有限时间超过，请重新登录");
			Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
			startActivity(intent);
			PreferencesUtils.putSharePre(getApplicationContext(), "is_logined", false);
			isCanReceiverLogin = true;
		}else{
			
			isCanReceiverLogin = true;
			registCommand();
			
		}
		
	}
	
	/**
	 * Returns without a request unless both the stored account ID and password are non-empty, then
	 * sends them with the device ID and push token as query parameters.
	 */
	private void registCommand(){
		
		final String account_id = PreferencesUtils.getAccountId(MainActivity.this);
		final String account_psw = PreferencesUtils.getAccountPsw(MainActivity.this);
		
		if(TextUtils.isEmpty(account_id) || TextUtils.isEmpty(account_psw)){
			return;
		}
		
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("zjhm", account_id);
		// Encoded here because the password goes into the URL that HttpUtil.getPath builds from
		// this map.
		map.put("password", URLEncoder.encode(account_psw));
		map.put("phoneimei", DeviceUtils.getUniqueId(MainActivity.this));
		map.put("token", PreferencesUtils.getToken(MainActivity.this));
		map.put("cellphonetype", "android");
		
		HttpUtil.doGet(HttpUtil.getPath("http://www.housingfund.example/cmsly/moveApp/login.do", map), "LOGIN", new VolleyInterface(VolleyInterface.mListener,VolleyInterface.mErrorListener) {
			
			@Override
			public void onSuccess(JSONObject json) {
				
				try {
					if (HttpUtil.isBoolean(json)) {
						// 设置推送教 别名
						LogUtil.i(json.toString());
						PreferencesUtils.putSharePre(MainActivity.this, "login_name", json.getString("xingming"));
						PreferencesUtils.putSharePre(MainActivity.this, "login_id",json.getString("zjhm"));
						// "grzh" is optional; when it is absent, the previously stored value is
						// kept.
						if(!json.isNull("grzh"))PreferencesUtils.putSharePre(MainActivity.this, "login_grzh",json.getString("grzh"));
						PreferencesUtils.putSharePre(MainActivity.this, "login_psw", account_psw);
						PreferencesUtils.putSharePre(MainActivity.this, "login_offLine_time",json.getString("offLineTime"));
						// Writing a fresh login time restarts the expiry window that login()
						// checks next time.
						PreferencesUtils.putSharePre(MainActivity.this, "login_time",System.currentTimeMillis());
						PreferencesUtils.putSharePre(MainActivity.this, "bind_id",json.getString("bindId"));
						PreferencesUtils.putSharePre(MainActivity.this, "is_bind_phone",json.getString("isBindPhone"));
						PreferencesUtils.putSharePre(MainActivity.this, "is_logined", true);
						
						// "appJumpUrl" is stored on success and on failure whenever the response
						// has one.
						if(!json.isNull("appJumpUrl")){
			        		PreferencesUtils.putSharePre(MainActivity.this,"appJumpUrl",json.getString("appJumpUrl"));
			        	}
			            
						// Uses the ID number as the JPush alias; the callback only logs, whatever
						// result code it gets.
						JPushInterface.setAliasAndTags(getApplicationContext(),json.getString("zjhm"), null,new TagAliasCallback() {
							@Override
							public void gotResult(int resultCode, String alias,Set<String> tags) {
								LogUtil.i("极光推送设置别名成功");
							}
						});
					}else{

						// A rejected login clears every stored session field, so getMessageNum()
						// and the next login() treat the user as logged out.
						String msg = json.getString("msg");
						
						PreferencesUtils.putSharePre(MainActivity.this, "login_name", "");
						PreferencesUtils.putSharePre(MainActivity.this, "login_id","");
						PreferencesUtils.putSharePre(MainActivity.this, "login_grzh","");
						PreferencesUtils.putSharePre(MainActivity.this, "login_psw", "");
						PreferencesUtils.putSharePre(MainActivity.this, "login_offLine_time","");
						PreferencesUtils.putSharePre(MainActivity.this, "bind_id","");
						PreferencesUtils.putSharePre(MainActivity.this, "is_bind_phone","");
						PreferencesUtils.putSharePre(MainActivity.this, "is_logined", false);
						
						if(!json.isNull("appJumpUrl")){
			        		PreferencesUtils.putSharePre(MainActivity.this,"appJumpUrl",json.getString("appJumpUrl"));
			        	}
						
						if(mQBadgeView != null){
							mQBadgeView.hide(false);
						}
						
						// An empty server message clears the session silently without showing a
						// dialog.
						if(msg.length() > 0){
							
							new AlertDialog.Builder(MainActivity.this)
					        .setTitle("提示")//设置对话框的标题  
					        .setMessage(msg)//设置对话框的内容  
					        //设置对话框的按钮  
					        .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
					            @Override  
					            public void onClick(DialogInterface dialog, int which) {  
					                dialog.dismiss();  
					            }  
					        })
					        .show();
							
						}
						
					}
				} catch (Exception e) {
					
				}
				
			}
			
			@Override
			public void onError(VolleyError volleyError) {
				
			}
		});
		
	}	
	
	/**
	 * Overload with no arguments that removes only the connectivity receiver; onDestroy removes
	 * the quit receiver separately.
	 */
	private void unregisterReceiver() {
        unregisterReceiver(ConnectionChangeReceiver);
    }
	
	public static boolean isForeground = false;
	
	/**
	 * Requests high-accuracy fixes in bd09ll coordinates with address, description and POI data,
	 * repeating every 10*60000 = 600,000 ms (ten minutes); each fix goes to myListener.
	 */
	private void initLocation(){
		mLocationClient = new LocationClient(this);	//声明LocationeClient类
		mLocationClient.registerLocationListener( myListener );	//注册监听函数
		//获取当前位置信息
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);	//Hight_Accuracy高精度、Battery_Saving低功耗、Device_Sensors仅设备(Gps)
		option.setCoorType("bd09ll");
		option.setScanSpan(10*60000);	//设置扫描间隔时间(单位毫秒)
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
		// A back press never reaches super.onKeyDown; it goes only through the two-press check in
		// exit(), while every other key keeps the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){

			exit();

			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 定位回调
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			
			longitude = location.getLongitude();
			latitude = location.getLatitude();
			PreferencesUtils.putSharePre(getApplicationContext(), "longitude", String.valueOf(longitude));
			PreferencesUtils.putSharePre(getApplicationContext(), "latitude", String.valueOf(latitude));
		}
	}

}
