/*
 * Hosts a web page inside a fragment and acts as the native side of that page: URL keywords and
 * alert messages from the page are read as commands. Navigations pass through one WebViewClient
 * hook that appends stored account values, opens native activities, or asks for a fingerprint or
 * password before opening a second page. The URL waiting for that check is kept in nextUrl, and
 * the fingerprint dialog, the password request and onActivityResult all read it. When a page
 * finishes loading, on resume and after an auth result, the page's refreshData JavaScript function
 * is called so it can sync with the login state. A connectivity receiver and a 24-hour check in
 * onStart reload the page.
 */
package com.renvivex.dengzhougjj.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.renvivex.dengzhougjj.R;
import com.renvivex.dengzhougjj.activity.ChangePasswordActivity;
import com.renvivex.dengzhougjj.activity.LoginActivity;
import com.renvivex.dengzhougjj.activity.MainZnkfActivity;
import com.renvivex.dengzhougjj.activity.PolicyListActivity;
import com.renvivex.dengzhougjj.activity.ScanActivity;
import com.renvivex.dengzhougjj.activity.VerifyPhoneNumberActivity;
import com.renvivex.dengzhougjj.activity.WebviewActivity;
import com.renvivex.dengzhougjj.utils.CRequest;
import com.renvivex.dengzhougjj.utils.HttpUtil;
import com.renvivex.dengzhougjj.utils.LogUtil;
import com.renvivex.dengzhougjj.utils.PreferencesUtils;
import com.renvivex.dengzhougjj.utils.StringUtil;
import com.renvivex.dengzhougjj.utils.Util3DES;
import com.renvivex.dengzhougjj.utils.VolleyInterface;
import com.renvivex.dengzhougjj.view.MyDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.json.JSONObject;

/**
 * The ValidFragment lint warning is suppressed because the fragment receives its title and start
 * URL through its constructor instead of a Bundle.
 */
@SuppressLint({"NewApi", "ValidFragment"})
public class WebViewFragment extends BaseFragment {
    // url is the start page, later given a platform marker; isSameHost compares intercepted links
    // against its host.
    private WebView webView;
    private String url = "";
    private String titleString;
    private TextView titleTextView;
    // Last URL that reached the auth branches of shouldOverrideUrlLoading; the fingerprint and
    // password callbacks open it once the user is verified.
    private String nextUrl;
    private boolean isRefresh;
    public WebViewFragment(String title, String url) {
        super();
        this.titleString = title;
        this.url = url;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        // Views must be inflated here before the WebView settings, the loading animation and the
        // receiver below can use them.
        setContentView(this, R.layout.fragment_webview);
        titleTextView = (TextView) findViewById(R.id.title_text);
        ImageView scanImage=(ImageView)findViewById(R.id.iv_scan);
        scanImage.setVisibility(View.VISIBLE);
        scanImage.setOnClickListener(this);
        titleTextView.setText(titleString);
        findViewById(R.id.back_btn).setVisibility(View.GONE);
        webView = (WebView) findViewById(R.id.webview);
        WebSettings setting = webView.getSettings();
        setting.setAllowFileAccess(true);
        setting.setJavaScriptEnabled(true);
        setting.setDomStorageEnabled(true);
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        setting.setJavaScriptEnabled(true);
        setting.setSupportZoom(false);
        setting.setBuiltInZoomControls(false);
        setting.setUseWideViewPort(true);
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        setting.setLoadWithOverviewMode(true);

        imageView = (ImageView) findViewById(R.id.img);
        // The same AnimationDrawable is started and stopped by initView and by onProgressChanged,
        // so this must run before initView.
        loadingAnimation = (AnimationDrawable) getResources().getDrawable(
                R.drawable.image_loading);
        imageView.setBackgroundDrawable(loadingAnimation);
        // Paired with the unregisterReceiver call in onDestroy; registering anywhere else would
        // break that pairing.
        registerReceiver();
        if (url.contains("eachRefresh")) {
            isRefresh = true;
        } else {
            isRefresh = false;
        }
        // Tags the start URL so the server can tell the app's platform, and skips this when the
        // tag is already there. For "/p" the result is "/p?cellphonetype=android"; for "/p?a=1" it
        // is "/p?a=1&cellphonetype=android".
        if (!url.contains("cellphonetype=android")) {
            if (!url.contains("?")) {
                url = url + "?cellphonetype=android";
            } else {
                url = url + "&cellphonetype=android";
            }
        }

        titleTextView.setText(titleString);
        initView();
    }

    // The first load time is saved under "time" so onStart can decide whether a day has passed.
    private void initView() {
        webView.loadUrl(url);
        Long loadTime = new Date().getTime();
        PreferencesUtils.putSharePre(getActivity(), "time", String.valueOf(loadTime));
        loadingAnimation.start();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A logged-out user is sent to LoginActivity with request code 1, and
                // onActivityResult then handles any stored jump URL. A logged-in user gets the
                // bind id and the encrypted account number appended, but only when the link is on
                // the start page's host.
                if (url.contains("islogin")) {
                    if (!PreferencesUtils.getSharePreBoolean(getActivity(), "is_logined")) {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivityForResult(intent, 1);
                        return true;
                    } else if (isSameHost(url)) {
                        try {
                            // The contains checks keep a parameter from being added twice when a
                            // link that already carries it is intercepted again.
                            if (!url.contains("&bindId=")) {
                                url = url + "&bindId=" + PreferencesUtils.getBindId(getActivity());
                            }
                            if (!url.contains("&grzhjm=")) {
                                url = url + "&grzhjm=" + Util3DES.encryptThreeDESECB(PreferencesUtils.getGrzh(getActivity()));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
                // The same host check guards the encrypted ID number, the URL-encoded name and the
                // URL-encoded password, so these stored values are only added to links on the
                // start page's host.
                if (url.contains("iszjhm") && isSameHost(url)) {
                    if (!url.contains("&zjhmjm=")) {
                        try {
                            url = url + "&zjhmjm=" + Util3DES.encryptThreeDESECB(PreferencesUtils.getSharePreStr(getActivity(), "login_id"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (url.contains("isxingming") && isSameHost(url)) {
                    String name = null;
                    try {
                        name = URLEncoder.encode(PreferencesUtils.getSharePreStr(getActivity(), "login_name"), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    url = url + "&xingming=" + name;
                }
                if (url.contains("ispswd") && isSameHost(url)) {
                    url = url + "&password=" + URLEncoder.encode(PreferencesUtils.getSharePreStr(getActivity(), "login_psw"));
                }
                // The page asks for a data refresh by navigating to a keyword URL. The navigation
                // is dropped and refreshData is called with an empty argument.
                if (url.contains("autoRefreshData")) {
                    webView.loadUrl("javascript:refreshData('')");
                    return true;
                }
                if (url.contains("isznkfhome")) {
                    Intent intent = new Intent(getActivity(), MainZnkfActivity.class);
                    startActivity(intent);
                    return true;
                }
                // When the phone binding flag is "1" the ispass branch does not return, so the
                // link goes on to the auth and menutitle checks below. The else-if chain that
                // follows is only tested for URLs without "ispass".
                if (url.contains("ispass")) {
                    if (!PreferencesUtils.getSharePreStr(getActivity(), "is_bind_phone").equals("1")) {
                        Intent intent = new Intent(getActivity(), VerifyPhoneNumberActivity.class);
                        startActivity(intent);
                        return true;
                    }
                } else if (url.contains("getPolicyList.do")) {
                    Intent intent = new Intent(getActivity(), PolicyListActivity.class);
                    // Adding "&" means indexOf always finds an end for the last parameter. For
                    // "x?a=1&menutitle=Foo" the copy is "...menutitle=Foo&", index1 points at
                    // "menutitle=", and index1+10 skips those ten characters, so the title is
                    // "Foo".
                    String urlTemp=url+"&";
                    int index1=urlTemp.indexOf("menutitle=");
                    int index2=urlTemp.indexOf("&",index1);
                    String title;
                    // 没有 menutitle 参数时使用默认标题
                    if(index1==-1){
                        title="政策列表";
                    } else {
                        title = urlTemp.substring(index1+10,index2);
                    }
                    intent.putExtra("title", URLDecoder.decode(title));
                    intent.putExtra("url", url);
                    startActivity(intent);
                    return true;
                } else if (url.contains("modifypassword")) {
                    Intent intent = new Intent(getActivity(), ChangePasswordActivity.class);
                    startActivityForResult(intent, 1);
                    return true;
                } else if (url.contains("appexit")) {
                    showDialog();
                    return true;
                } else if (url.contains("share_1")) {
                    return true;
                } else if (url.contains("share_2")) {
                    return true;
                } else if (url.contains("share_3")) {
                    return true;
                } else if (url.contains("share_4")) {
                    return true;
                } else if (url.contains("share_5")) {
                    return true;
                }
                // Saved before the auth branches because the password and fingerprint results
                // arrive asynchronously, after this method has already returned.
                nextUrl = url;

                // Level 1 always asks for the password. Level 2 asks for a fingerprint only, and
                // level 3 asks for a fingerprint that may fall back to the password. Each level
                // returns true without loading the link itself.
                if (url.contains("nextverpsd=1")) {
                    mPasswordDialog = new MaterialDialog.Builder(getActivity())
                            .title("温馨提示").content("请输入密码验证")
                            .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                            .input("", "", new MaterialDialog.InputCallback() {

                                @Override
                                public void onInput(MaterialDialog dialog, CharSequence input) {
                                    // 进入其他页面必须验证密码
                                    String id = PreferencesUtils
                                            .getAccountId(getActivity());
                                    verPassword(id, input.toString(), 1);
                                }
                            }).show();
                    return true;
                }
                if (url.contains("nextverpsd=2")) { // 不管进入哪个模块需要用户授权
                    if (supportFingerprint()) {
                        //  指纹
                        initKey();
                        // initKey must run first because initCipher reads the keyStore field it
                        // sets. The true flag is passed on to the dialog as isOnlyFinger, and the
                        // 1 comes back to the listener as the auth type.
                        initCipher(true, 1);
                    } else {
                        // Without fingerprint support this branch opens the menutitle page
                        // directly and asks for no password.
                        if (url.contains("menutitle")) {
                            Intent intent = new Intent(getActivity(), WebviewActivity.class);
                            intent.putExtra("url", url);
                            String urlTemp=url+"&";
                            int index1=urlTemp.indexOf("menutitle=");
                            int index2=urlTemp.indexOf("&",index1);
                            String title = urlTemp.substring(index1+10,index2);

                            title=URLDecoder.decode(title);
                            LogUtil.i(title+url);
                            String rightBtn="";
                            if(url.contains("nextrightbtn=")){
                                Map<String, String> nextRightBtnMap = CRequest.URLRequest(url);
                                rightBtn=nextRightBtnMap.get("nextrightbtn");
                            }
                            intent.putExtra("title",title);
                            intent.putExtra("nextrightbtn",rightBtn);
                            startActivity(intent);
                        }
                    }
                    return true;
                }
                // 查询信息指纹和密码
                if (url.contains("nextverpsd=3")) {
                    if (supportFingerprint()) {
                        //  指纹
                        initKey();
                        // Unlike level 2, false is passed as the only-fingerprint flag. Without
                        // fingerprint support, level 3 uses the same password dialog as level 1.
                        initCipher(false, 1);
                    } else {
                        mPasswordDialog = new MaterialDialog.Builder(getActivity())
                                .title("温馨提示").content("请输入密码验证")
                                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                                .input("", "", new MaterialDialog.InputCallback() {

                                    @Override
                                    public void onInput(MaterialDialog dialog, CharSequence input) {
                                        // 进入其他页面必须验证密码
                                        String id = PreferencesUtils
                                                .getAccountId(getActivity());
                                        verPassword(id, input.toString(), 1);
                                    }
                                }).show();
                    }
                    return true;
                }
                // 经纬度
                if (url.contains("long_lat")) {
                    String longitudeStr = PreferencesUtils.getSharePreStr(getActivity(), "longitude");
                    String latitudeStr = PreferencesUtils.getSharePreStr(getActivity(), "latitude");
                    if (!TextUtils.isEmpty(longitudeStr) && !TextUtils.isEmpty(latitudeStr)) {
                        // The placeholder is replaced by two real parameters, for example
                        // "x?long_lat" becomes "x?longitude=113.1&latitude=32.6". When either
                        // stored value is empty the placeholder is left as it is.
                        url = url.replace("long_lat", "longitude=" + longitudeStr + "&latitude=" + latitudeStr);
                        LogUtil.i("url" + url);
                    }
                }
                // Any remaining link that carries a menutitle opens in a separate WebviewActivity,
                // not in this fragment. The activity gets the decoded title and the optional
                // nextrightbtn value parsed by CRequest, which is empty when the URL has none.
                if (url.contains("menutitle")) {
                    Intent intent = new Intent(getActivity(), WebviewActivity.class);
                    intent.putExtra("url", url);
                    String urlTemp=url+"&";
                    int index1=urlTemp.indexOf("menutitle=");
                    int index2=urlTemp.indexOf("&",index1);
                    String title = urlTemp.substring(index1+10,index2);

                    title=URLDecoder.decode(title);
                    LogUtil.i(title+url);
                    String rightBtn="";
                    if(url.contains("nextrightbtn=")){
                        Map<String, String> nextRightBtnMap = CRequest.URLRequest(url);
                        rightBtn=nextRightBtnMap.get("nextrightbtn");
                    }
                    intent.putExtra("title",title);
                    intent.putExtra("nextrightbtn",rightBtn);
                    startActivity(intent);
                    return true;
                }
                // These links move back in history rather than loading. returnBack=1 goes one page
                // back and returnBack=2 goes two pages back. Any other returnBack value is
                // consumed with no effect.
                if (url.contains("returnBack=")) {
                    if (url.contains("returnBack=1")) {
                        webView.goBack();
                    } else if (url.contains("returnBack=2")) {
                        webView.goBackOrForward(-2);
                    }
                    return true;
                }
                // The link, with whatever parameters were added above, loads in this same WebView.
                // True is returned because the load has already been started here.
                view.loadUrl(url);
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Each time a page reaches 100 percent the spinner is hidden and refreshData is
                // called. A logged-in user's account number is passed 3DES-encrypted; otherwise
                // the argument is empty. If encryption throws, the argument stays empty.
                if (progress == 100) {
                    imageView.setVisibility(View.GONE);
                    loadingAnimation.stop();
                    if (PreferencesUtils.getSharePreBoolean(getActivity(), "is_logined")) {
                        String encryptGrzhjm = "";
                        try {
                            encryptGrzhjm = Util3DES.encryptThreeDESECB(PreferencesUtils.getGrzh(getActivity()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        webView.loadUrl("javascript:refreshData('" + encryptGrzhjm + "')");
                    } else {
                        webView.loadUrl("javascript:refreshData('')");
                    }
                } else {
                    // A new load that starts after a finished one shows the spinner again, and the
                    // animation is started only if it is not already running.
                    if (imageView.getVisibility() == View.GONE) {
                        imageView.setVisibility(View.VISIBLE);
                        if (!loadingAnimation.isRunning()) {
                            loadingAnimation.start();
                        }
                    }
                }
                super.onProgressChanged(view, progress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                Log.d("jjy", "onJsAlert:" + message);
                // Alert text is used as a channel from the page. Two fixed messages show or hide
                // mProgressDialog. Text containing "alert_" is shown in a native dialog with every
                // "alert_" removed, so "alert_Saved" appears as "Saved". Any other text becomes a
                // short toast.
                if (message.equals("show_daldialog")) {
                    mProgressDialog.show();
                } else if (message.equals("hide_daldialog")) {
                    mProgressDialog.dismiss();
                } else if (message.contains("alert_")) {
                    new AlertDialog.Builder(getActivity()).setTitle("提示")
                            .setMessage(message.replaceAll("alert_", ""))
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                } else {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
                // Confirming here ends the page's alert() call, and returning true stops the
                // WebView from showing its own dialog on top of the native one.
                result.confirm();
                return true;
            }
        });
    }

    private boolean isSameHost(String target) {
        // For the start URL, Uri.getHost returns the host part. If the start URL has no host the
        // method returns false, and a target with no host also fails, because
        // equalsIgnoreCase(null) is false.
        String baseHost = Uri.parse(url).getHost();
        String targetHost = Uri.parse(target).getHost();
        return baseHost != null && baseHost.equalsIgnoreCase(targetHost);
    }

    private void showDialog() {
        MyDialog.Builder builder = new MyDialog.Builder(getActivity());
        builder.setMessage("确认退出登录？");
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Logging out clears the login flag, the stored password and the bind id, then
                // sends the app's quit broadcast. Closing screens is left to whatever receivers
                // handle that broadcast.
                PreferencesUtils.putSharePre(getActivity(),
                        "is_logined", false);
                PreferencesUtils.putSharePre(getActivity(),
                        "login_psw", "");
                PreferencesUtils.putSharePre(getActivity(),
                        "bind_id", "");
                Intent intent_quit = new Intent(
                        "com.leyi.jggjj.quit_app");
                getActivity().sendBroadcast(intent_quit);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the same refreshData call as a finished page load, so the page picks up a login or
        // logout that happened on another screen.
        if (PreferencesUtils.getSharePreBoolean(getActivity(), "is_logined")) {
            String encryptGrzhjm = "";
            try {
                encryptGrzhjm = Util3DES.encryptThreeDESECB(PreferencesUtils.getGrzh(getActivity()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            webView.loadUrl("javascript:refreshData('" + encryptGrzhjm + "')");
        } else {
            webView.loadUrl("javascript:refreshData('')");
        }

    }

    @Override
    public void onDestroy() {
        unregisterReceiver();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        Long refreshTime = new Date().getTime();
        // Reads the time that initView stored.
        Long loadTime = Long.valueOf(PreferencesUtils.getSharePreStr(getActivity(), "time"));
        //如果两次加载的时间隔大于24小时，则进行刷新。
        if (refreshTime - loadTime > 24 * 60 * 60 * 1000) {
            webView.reload();
            PreferencesUtils.putSharePre(getActivity(), "time", String.valueOf(refreshTime));
        }
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter(
                "android.net.conn.CONNECTIVITY_CHANGE");
        getActivity().registerReceiver(ConnectionChangeReceiver, intentFilter);
    }

    private void unregisterReceiver() {
        // Uses the same receiver instance that registerReceiver added, which unregisterReceiver
        // requires.
        getActivity().unregisterReceiver(ConnectionChangeReceiver);
    }

    public BroadcastReceiver ConnectionChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectionManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = connectionManager
                    .getActiveNetworkInfo();
            // A connectivity broadcast reloads the page only when there is an active network and
            // it is connected; losing the network does nothing.
            if (mNetworkInfo != null) {
                if (mNetworkInfo.isConnected()) {
                    webView.reload();
                }
            }
        }
    };

    // This listener is attached to the scan icon in onCreateView, and any click on it opens
    // ScanActivity.
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getActivity(), ScanActivity.class);
        startActivity(intent);
    }

    private KeyStore keyStore;
    private FingerprintDialogFragment fingerprintDialogFragment;

    public boolean supportFingerprint() {
        // Fingerprint APIs exist only from API 23. The checks run in order: hardware, secure lock
        // screen, then an enrolled fingerprint. The first one that fails shows a toast and returns
        // false, which sends the caller to its password or direct-open branch.
        if (Build.VERSION.SDK_INT < 23) {
            Toast.makeText(getActivity(), "您的系统版本过低，不支持指纹功能", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            KeyguardManager keyguardManager = getActivity().getSystemService(KeyguardManager.class);
            FingerprintManager fingerprintManager = getActivity().getSystemService(FingerprintManager.class);
            if (!fingerprintManager.isHardwareDetected()) {
                Toast.makeText(getActivity(), "您的手机不支持指纹功能", Toast.LENGTH_SHORT).show();
                return false;
            } else if (!keyguardManager.isKeyguardSecure()) {
                Toast.makeText(getActivity(), "您还未设置锁屏，请先设置锁屏并添加一个指纹", Toast.LENGTH_SHORT).show();
                return false;
            } else if (!fingerprintManager.hasEnrolledFingerprints()) {
                Toast.makeText(getActivity(), "您至少需要在系统设置中添加一个指纹", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }


    // Shared by initView, which starts it, and by onProgressChanged, which stops it or starts it
    // again.
    AnimationDrawable loadingAnimation;
    private ImageView imageView;
    // Holds the most recent password dialog so that verPassword's callbacks can dismiss it after
    // the server answers.
    private MaterialDialog mPasswordDialog;

    @TargetApi(Build.VERSION_CODES.M)
    private void initKey() {
        try {
            // load(null) initialises the Android key store before it can be used. The key under
            // "default_key" is AES/CBC/PKCS7 and needs user authentication, so it can only be used
            // after a fingerprint check. Any failure is rethrown as a RuntimeException, which ends
            // the navigation callback with a crash.
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES,
                    "AndroidKeyStore");
            keyGenerator.init(new KeyGenParameterSpec.Builder("default_key", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            keyGenerator.generateKey();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void initCipher(boolean isOnlyFingerprint, int auth) {
        try {
            // The key is read from the keyStore field set by initKey. Calling this without initKey
            // first leaves that field null.
            SecretKey key = (SecretKey) keyStore.getKey("default_key", null);
            Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            // The cipher is set to encrypt mode with the auth-bound key and handed to the dialog,
            // which keeps it along with the auth type and the only-fingerprint flag.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            showFingerPrintDialog(cipher, isOnlyFingerprint, auth);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // 指纹密码验证
    private void showFingerPrintDialog(Cipher cipher, boolean isOnlyFingerprint, final int auth) {
        // A new dialog is created on each request and shown through the child fragment manager.
        // isOnlyFinger is set after show is called.
        fingerprintDialogFragment = new FingerprintDialogFragment();
        fingerprintDialogFragment.setCipher(cipher);
        fingerprintDialogFragment.setType(auth);
        fingerprintDialogFragment.show(getChildFragmentManager(), "fingerprint");
        fingerprintDialogFragment.isOnlyFinger(isOnlyFingerprint);
        fingerprintDialogFragment.setOnSelectItemListener(new FingerprintDialogFragment.OnClickItemListener() {


            @Override
            public void onAuthenPassword(final int authType) { // 改为密码验证
                // Fallback from the fingerprint dialog: the auth type the dialog reports is passed
                // to verPassword, and a correct password opens nextUrl.
                mPasswordDialog = new MaterialDialog.Builder(getActivity())
                        .title("温馨提示").content("请输入您的登录密码")
                        .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                        .input("", "", new MaterialDialog.InputCallback() {

                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                String id = PreferencesUtils.getAccountId(getActivity());
                                verPassword(id, input.toString(), authType);
                            }
                        })
                        .show();
            }

            @Override
            public void onAuthenticated(final int auth) {
                // After a successful fingerprint check, nextUrl opens in WebviewActivity only if
                // it has a menutitle. The title and button are parsed as in
                // shouldOverrideUrlLoading; otherwise nothing opens.
                fingerprintDialogFragment.dismiss();
                LogUtil.i("nextUrl" + nextUrl);
                if (nextUrl.contains("menutitle")) {
                    Intent intent = new Intent(getActivity(),
                            WebviewActivity.class);
                    intent.putExtra("url", nextUrl);
                    String urlTemp=nextUrl+"&";
                    int index1=urlTemp.indexOf("menutitle=");
                    int index2=urlTemp.indexOf("&",index1);
                    String title = urlTemp.substring(index1+10,index2);

                    title=URLDecoder.decode(title);
                    LogUtil.i(title+nextUrl);
                    String rightBtn="";
                    if(nextUrl.contains("nextrightbtn=")){
                        Map<String, String> nextRightBtnMap = CRequest.URLRequest(nextUrl);
                        rightBtn=nextRightBtnMap.get("nextrightbtn");
                    }
                    intent.putExtra("title",title);
                    intent.putExtra("nextrightbtn",rightBtn);
                    startActivity(intent);

                }
            }
        });
    }

    private void verPassword(String id, String psw, final int auth) {
        // An empty input gets a toast and no request, and the password dialog stays open.
        if (TextUtils.isEmpty(psw)) {
            Toast.makeText(getActivity(), "请输入您的登录密码", Toast.LENGTH_SHORT).show();
            return;
        }
        // The query has the account id, the URL-encoded password and the platform tag.
        // HttpUtil.getPath builds the full address, and the request is tagged "verPassword".
        final HashMap<String, String> map = new HashMap<String, String>();
        map.put("zjhm", id);
        map.put("password", URLEncoder.encode(psw));
        map.put("cellphonetype", "android");
        String url = HttpUtil.getPath("http://www.fund-service.example/cmsly/moveApp/verPassword.do", map);
        HttpUtil.doGet(url, "verPassword", new VolleyInterface(
                VolleyInterface.mListener, VolleyInterface.mErrorListener) {

            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // When HttpUtil.isBoolean accepts the result, the dialog is closed and nextUrl
                    // opens if it has a menutitle. Otherwise the server's non-empty msg is shown
                    // and the dialog stays open for another try. Any exception while handling the
                    // result is ignored.
                    if (HttpUtil.isBoolean(result)) {
                        mPasswordDialog.dismiss();
                        LogUtil.i("nextUrl" + nextUrl);
                        if (nextUrl.contains("menutitle")) {
                            Intent intent = new Intent(getActivity(),
                                    WebviewActivity.class);
                            intent.putExtra("url", nextUrl);
                            String urlTemp=nextUrl+"&";
                            int index1=urlTemp.indexOf("menutitle=");
                            int index2=urlTemp.indexOf("&",index1);
                            String title = urlTemp.substring(index1+10,index2);

                            title=URLDecoder.decode(title);
                            LogUtil.i(title+nextUrl);
                            String rightBtn="";
                            if(nextUrl.contains("nextrightbtn=")){
                                Map<String, String> nextRightBtnMap = CRequest.URLRequest(nextUrl);
                                rightBtn=nextRightBtnMap.get("nextrightbtn");
                            }
                            intent.putExtra("title",title);
                            intent.putExtra("nextrightbtn",rightBtn);
                            startActivity(intent);
                        }
                    } else {
                        String msg = result.getString("msg");
                        if (msg.length() > 0) {
                            PreferencesUtils.showMsg(getActivity(), msg);
                        }
                    }
                } catch (Exception e) {
                }

            }

            @Override
            public void onError(VolleyError error) {
                // A network error closes the password dialog, and nextUrl is not opened.
                mPasswordDialog.dismiss();
            }

        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both LoginActivity and ChangePasswordActivity return here. The request and result codes
        // are not checked; only the login flag and a non-empty stored jump URL decide whether
        // anything opens.
        super.onActivityResult(requestCode, resultCode, data);

        if (PreferencesUtils.getSharePreBoolean(getActivity(), "is_logined") && !StringUtil.isEmpty(PreferencesUtils.getAppJumpUrl(getActivity()))) {
            Intent intent = new Intent(getApplicationContext(), WebviewActivity.class);
            // The jump URL also becomes nextUrl, and its menutitle is parsed the same way as in
            // shouldOverrideUrlLoading.
            nextUrl = PreferencesUtils.getAppJumpUrl(getActivity());
            intent.putExtra("url", nextUrl);
            String urlTemp = nextUrl + "&";
            int index1 = urlTemp.indexOf("menutitle=");
            int index2 = urlTemp.indexOf("&", index1);
            String title = urlTemp.substring(index1 + 10, index2);

            title = URLDecoder.decode(title);
            LogUtil.i(title + nextUrl);
            String rightBtn = "";
            if (nextUrl.contains("nextrightbtn=")) {
                Map<String, String> nextRightBtnMap = CRequest.URLRequest(nextUrl);
                rightBtn = nextRightBtnMap.get("nextrightbtn");
            }
            intent.putExtra("title", title);
            intent.putExtra("nextrightbtn", rightBtn);
            startActivity(intent);
        }
    }
}
