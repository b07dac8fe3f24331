/*
 * Hosts a QR scanner fragment and turns each decoded string into a web page launch. Strings that
 * are http URLs on the service host go to WebviewActivity after login-dependent query parameters
 * are added from preferences; anything else goes unchanged to Webview1Activity. Both paths pass
 * the decoded menutitle value as the page title and then finish the scanner, so a new scan needs a
 * new activity.
 */
package com.renvivex.dengzhougjj.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.renvivex.dengzhougjj.R;
import com.renvivex.dengzhougjj.utils.LogUtil;
import com.renvivex.dengzhougjj.utils.PreferencesUtils;
import com.renvivex.dengzhougjj.utils.StringUtil;
import com.renvivex.dengzhougjj.utils.Util3DES;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

public class ScanActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        ((TextView) findViewById(R.id.title_text)).setText("扫码");
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The callback is set before the commit so results from this fragment reach
        // analyzeCallback.
        CaptureFragment captureFragment = new CaptureFragment();
        // 设置二维码解析回调
        captureFragment.setAnalyzeCallback(analyzeCallback);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_zxing_container, captureFragment).commit();
    }

    /**
     * 二维码解析回调函数
     */
    CodeUtils.AnalyzeCallback analyzeCallback = new CodeUtils.AnalyzeCallback() {
        @Override
        public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
            // isServiceUrl chooses the branch: only matching URLs get stored user data appended.
            if(isServiceUrl(result)){
                String title="";
                if(result.contains("menutitle")){
                    // The one-argument URLDecoder.decode uses the platform default charset, unlike
                    // the other branch, which decodes as UTF-8.
                    Map<String, String> params= StringUtil.URLRequest(result);
                    title=URLDecoder.decode(params.get("menutitle"));
                }
                // An islogin marker requires a login; without one, a dialog appears, and
                // confirming it installs a new CaptureFragment with the same callback so scanning
                // resumes, while no page opens.
                if(result.contains("islogin")){
                    if(!PreferencesUtils.getSharePreBoolean(ScanActivity.this,"is_logined")){
                        new AlertDialog.Builder(ScanActivity.this)
                                .setTitle("提示")
                                .setMessage("您还没有登录，请登录")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        CaptureFragment captureFragment = new CaptureFragment();
                                        // 设置二维码解析回调
                                        captureFragment.setAnalyzeCallback(analyzeCallback);
                                        getSupportFragmentManager().beginTransaction().replace(R.id.fl_zxing_container, captureFragment).commit();
                                    }
                                })
                                .show();
                        return;
                    }
                    // Parameters are appended with "&", which assumes the URL already has a query;
                    // for example "...do?islogin=1" becomes "...do?islogin=1&bindId=..." followed
                    // by zjhm and grzhjm unless they are already present.
                    result+="&bindId="+ PreferencesUtils.getBindId(ScanActivity.this);
                    if(!result.contains("&zjhm=")){
                        result+="&zjhm="+PreferencesUtils.getSharePreStr(ScanActivity.this, "login_id");
                    }
                    if(!result.contains("&grzhjm=")){
                        try {
                            // If encryption throws, grzhjm is left off and the page still opens.
                            result+="&grzhjm="+Util3DES.encryptThreeDESECB(PreferencesUtils.getGrzh(ScanActivity.this));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
                // These additions apply to any service URL while logged in, with or without
                // islogin; the contains checks stop zjhm being added a second time after the
                // islogin block.
                if(PreferencesUtils.getSharePreBoolean(ScanActivity.this, "is_logined")){
                    if(result.contains("iszjhm")&&!result.contains("&zjhm=")){
                        result+="&zjhm="+PreferencesUtils.getSharePreStr(ScanActivity.this, "login_id");
                    }
                    if(result.contains("iszjhm")&&!result.contains("&zjhmjm=")){
                        try {
                            result+="&zjhmjm="+ Util3DES.encryptThreeDESECB(PreferencesUtils.getSharePreStr(ScanActivity.this,"login_id"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if(result.contains("isxingming")){
                        String xingming= PreferencesUtils.getSharePreStr(ScanActivity.this, "login_name");
                        // If UTF-8 encoding throws, encodedName stays null and string
                        // concatenation appends the text "null".
                        String encodedName= null;
                        try {
                            encodedName = URLEncoder.encode(xingming, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        result+="&xingming="+encodedName;
                    }
                    if(result.contains("ispswd")){
                        result+="&password="+URLEncoder.encode(PreferencesUtils.getSharePreStr(ScanActivity.this, "login_psw"));
                    }
                }
                // isScan marks the page as opened from a scan; WebviewActivity reads it together
                // with the url and title.
                Intent webIntent = new Intent(ScanActivity.this, WebviewActivity.class);
                webIntent.putExtra("isScan", true);
                webIntent.putExtra("url", result);
                webIntent.putExtra("title", title);
                startActivity(webIntent);
                finish();
            }else {
                // Other URLs are opened as scanned, with only the title taken from their query and
                // decoded as UTF-8.
                String title="";
                if(result.contains("menutitle")){
                    Map<String, String> params= StringUtil.URLRequest(result);
                    title=params.get("menutitle");
                    LogUtil.i("restitle"+title);
                    try {
                        title= URLDecoder.decode(title, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                Intent webIntent=new Intent(ScanActivity.this,Webview1Activity.class);
                LogUtil.i(result);
                webIntent.putExtra("url",result);
                webIntent.putExtra("title",title);
                startActivity(webIntent);
                finish();
            }
        }

        // A failed decode is ignored here.
        @Override
        public void onAnalyzeFailed() {
        }
    };

    /**
     * Requires the exact scheme "http" and a host matched without regard to case; an https link to
     * the same host returns false and takes the plain branch.
     */
    public static boolean isServiceUrl(String url) {
        Uri uri = Uri.parse(url);
        return "http".equals(uri.getScheme())
                && "www.housing-fund.example".equalsIgnoreCase(uri.getHost());
    }
}
