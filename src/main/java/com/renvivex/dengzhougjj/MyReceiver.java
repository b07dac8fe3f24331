/*
 * Receives JPush broadcasts and turns notifications into app navigation. onReceive switches on the
 * intent action. A notification that arrives while this app's task is on top raises a dialog
 * through systemDialog, and a notification the user taps is opened directly. Both paths read the
 * JSON extra through ParamJson and use its "type" and "url" fields. Marker words inside the URL
 * (islogin, iszjhm, isxingming, ispswd) decide which stored login values from PreferencesUtils are
 * appended before WebviewActivity starts. URLs that ScanActivity.isServiceUrl rejects go to
 * Webview1Activity unchanged.
 */
package com.renvivex.dengzhougjj;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.renvivex.dengzhougjj.activity.ScanActivity;
import com.renvivex.dengzhougjj.activity.Webview1Activity;
import com.renvivex.dengzhougjj.activity.WebviewActivity;
import com.renvivex.dengzhougjj.param.ParamJson;
import com.renvivex.dengzhougjj.utils.LogUtil;
import com.renvivex.dengzhougjj.utils.PreferencesUtils;
import com.renvivex.dengzhougjj.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction()
				+ ", extras: " + printBundle(bundle));

		// Registration and custom-message actions need no handling here; only the notification
		// actions drive UI.
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			// 无需处理
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED
				.equals(intent.getAction())) {
			// 无需处理
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED
				.equals(intent.getAction())) {// 接受到推送下来的通知

			// Kept so the dialog's buttons can later clear exactly this notification from the
			// tray.
			int notifactionId = bundle
					.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

			// EXTRA_EXTRA is the JSON string of custom fields; EXTRA_ALERT is the visible
			// notification text, which becomes the dialog message.
			String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
			String content = bundle.getString(JPushInterface.EXTRA_ALERT);
			// A notification without custom fields never gets a dialog, since the dialog's buttons
			// depend on its type and url.
			if (!TextUtils.isEmpty(extras)) {
				// 仅当本应用位于前台时弹窗提示
				if (isApplicationInForeground(context)) {
					systemDialog(notifactionId, context, extras, content);
				}
			}

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED
				.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户点击打开了通知");

			String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
			if (!TextUtils.isEmpty(extras)) {
				ParamJson paramJson = new ParamJson(extras);
				String urlString = paramJson.getString("url");
				String type = paramJson.getString("type");
				// A missing or empty type means nothing opens on tap, and type "1" also returns,
				// so only other types navigate.
				if (!TextUtils.isEmpty(type)) {
					if (type.equals("1")) {
						return;
					} else {
						if (ScanActivity.isServiceUrl(urlString)) {// 网页
							String title = "";
							if (urlString.contains("menutitle")) {
								int indexs = urlString.indexOf("menutitle=");
								// The search for the next '&' starts at the parameter's own
								// position, so it finds the end of menutitle's value rather than
								// an earlier separator.
								int indexe = urlString.indexOf("&", indexs);
								// menutitle 为最后一个参数时取到末尾
								if (indexe < 0) {
									// Example: for "a?x=1&menutitle=Abc", indexs is 6 and no '&'
									// follows, so indexe becomes 19 and substring(16, 19) yields
									// "Abc".
									indexe = urlString.length();
								}
								String dataStr = urlString.substring(
										indexs + "menutitle=".length(), indexe);
								// The value is percent-encoded inside the URL, so decoding turns
								// escapes and '+' back into the title text.
								title = URLDecoder.decode(dataStr);
							}
							// Read once and used both for the islogin gate and for the optional
							// parameters further down.
							boolean iflogin = PreferencesUtils
									.getSharePreBoolean(context,
											Constants.IS_LOGIN);
							// The islogin marker makes login mandatory; without it, a user who is
							// not logged in still reaches the page, just without the identity
							// parameters.
							if (urlString.contains("islogin")) {// 需要登陆
								if (!iflogin) {// 没有登陆
									AlertDialog dialog = new AlertDialog.Builder(
											context).setTitle("提示")
											.setMessage("您还没有登录，请登录")
											.setPositiveButton("确定", null)
											.create();
									// The receiver's context is not an Activity and has no window
									// token, so the dialog is typed as a system alert to be shown
									// at all.
									dialog.getWindow().setType(
											WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
									dialog.show();
									return;
								}
								// Each append starts with '&', so these appends assume the URL
								// already has a '?' query part.
								urlString += "&bindId="
										+ PreferencesUtils
												.getBindId(context);
								// The contains check keeps zjhm from appearing twice when the
								// pushed URL already supplies it. The iszjhm branch below uses the
								// same guard, so zjhm is added at most once.
								if (!urlString.contains("&zjhm=")) {
									urlString += "&zjhm="
											+ PreferencesUtils.getSharePreStr(
													context, Constants.LOGINID);
								}
							}
							// Only a logged-in user gets the identity parameters; each marker word
							// adds its own value independently.
							if (!iflogin) {
							} else {// 登陆成功
								if (urlString.contains("iszjhm")
										&& !urlString.contains("&zjhm=")) {
									urlString += "&zjhm="
											+ PreferencesUtils.getSharePreStr(
													context, Constants.LOGINID);
								}
								// The stored name is UTF-8 percent-encoded so non-ASCII characters
								// survive as a query value.
								if (urlString.contains("isxingming")) {
									String xingming = null;
									try {
										xingming = URLEncoder.encode(
												PreferencesUtils.getSharePreStr(
														context,
														Constants.LOGINNAME),
												"UTF-8");
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
									urlString += "&xingming=" + xingming;
								}
								if (urlString.contains("ispswd")) {
									String pswString = PreferencesUtils
											.getSharePreStr(context,
													Constants.LOGINPSW);
									urlString += "&password=" + URLEncoder.encode(pswString);
								}

							}
							Intent webIntent = new Intent(context,
									WebviewActivity.class);
							// A BroadcastReceiver context has no task of its own, so starting an
							// activity from it needs NEW_TASK, otherwise startActivity throws.
							webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							// WebviewActivity reads isScan and title; the title stays empty unless
							// menutitle was present.
							webIntent.putExtra("isScan", true);
							webIntent.putExtra("url", urlString);
							webIntent.putExtra("title", title);
							webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(webIntent);
						} else {
							Intent webIntent = new Intent(context,
									Webview1Activity.class);
							webIntent.putExtra("url", urlString);
							webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							webIntent.putExtra("title", "");
							context.startActivity(webIntent);
						}
					}
				}
			}

		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent
				.getAction())) {
			Log.d(TAG,
					"[MyReceiver] 用户收到到RICH PUSH CALLBACK: "
							+ bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else if (JPushInterface.ACTION_CONNECTION_CHANGE
				.equals(intent.getAction())) {
			// Connection changes are only logged; false is the default when the extra is absent.
			boolean connected = intent.getBooleanExtra(
					JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.w(TAG, "[MyReceiver]" + intent.getAction()
					+ " connected state change to " + connected);
		} else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	/**
	 * Builds the foreground notification dialog. The id, context, JSON extra and alert text are
	 * final so the posted Runnable and its button listeners can capture them.
	 */
	private void systemDialog(final int notifactionId,
			final Context contextApp, final String extras, final String content) {
		// This outer try only guards posting the Runnable; failures while building or showing the
		// dialog are caught inside run.
		try {

			// 加入主线程队列，在主线程中弹框
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					try {
						final ParamJson paramJson = new ParamJson(extras);
						AlertDialog.Builder builder = new AlertDialog.Builder(
								contextApp);
						// The dialog is non-cancelable, so back or outside taps cannot close it;
						// the user must press a button, and the buttons are where the notification
						// gets cleared.
						builder.setTitle("通知").setMessage(content)
								.setCancelable(false);
						String type = paramJson.getString("type");
						// No type, or type "1", gives a single acknowledge button; type "2" offers
						// view-later and view-now.
						if (TextUtils.isEmpty(type)) {
							builder.setPositiveButton("我知道了",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Clearing by the saved id removes the tray entry, so
											// an acknowledged notice is not left to be tapped
											// again.
											JPushInterface
													.clearNotificationById(
															contextApp,
															notifactionId);
											dialog.dismiss();
										}
									});
						} else if (type.equals("1")) {
							builder.setPositiveButton("我知道了",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											JPushInterface
													.clearNotificationById(
															contextApp,
															notifactionId);
											dialog.dismiss();
										}
									});
						} else if (type.equals("2")) {
							builder.setNegativeButton("稍后查看",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											JPushInterface
													.clearNotificationById(
															contextApp,
															notifactionId);
											dialog.dismiss();
										}
									})
									.setPositiveButton(
											"现在查看",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// View-now repeats the tap handling in onReceive
													// with one difference: the title comes from the
													// parameter map built by StringUtil.URLRequest
													// instead of manual index arithmetic.
													String urlString = paramJson
															.getString("url");
													// Cleared before navigating, so the tray entry goes
													// away whichever activity is opened.
													JPushInterface.clearNotificationById(contextApp, notifactionId);
													if (ScanActivity.isServiceUrl(urlString)) {// 网页
														String title = "";
														if (urlString
																.contains("menutitle")) {
															Map<String, String> paramMap = StringUtil
																	.URLRequest(urlString);
															title = URLDecoder.decode(paramMap.get("menutitle"));
														}
														boolean iflogin = PreferencesUtils
																.getSharePreBoolean(
																		contextApp,
																		Constants.IS_LOGIN);
														if (urlString
																.contains("islogin")) {// 需要登陆
															if (!iflogin) {// 没有登陆
																AlertDialog loginDialog = new AlertDialog.Builder(
																		contextApp)
																		.setTitle(
																				"提示")
																		.setMessage(
																				"您还没有登录，请登录")
																		.setPositiveButton(
																				"确定",
																				null)
																		.create();
																loginDialog.getWindow()
																		.setType(
																				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
																loginDialog.show();
																return;
															}
															urlString += "&bindId="
																	+ PreferencesUtils
																			.getBindId(contextApp);
															if (!urlString
																	.contains("&zjhm=")) {
																urlString += "&zjhm="
																		+ PreferencesUtils
																				.getSharePreStr(
																						contextApp,
																						Constants.LOGINID);
															}
														}
														if (!iflogin) {
														} else {// 登陆成功
															if (urlString
																	.contains("iszjhm")
																	&& !urlString
																			.contains("&zjhm=")) {
																urlString += "&zjhm="
																		+ PreferencesUtils
																				.getSharePreStr(
																						contextApp,
																						Constants.LOGINID);
															}
															if (urlString
																	.contains("isxingming")) {
																String xingming = null;
																try {
																	xingming = URLEncoder
																			.encode(PreferencesUtils
																					.getSharePreStr(
																							contextApp,
																							Constants.LOGINNAME),
																					"UTF-8");
																} catch (UnsupportedEncodingException e) {
																	e.printStackTrace();
																}
																urlString += "&xingming="
																		+ xingming;
															}
															if (urlString
																	.contains("ispswd")) {
																String pswString = PreferencesUtils
																		.getSharePreStr(
																				contextApp,
																				Constants.LOGINPSW);
																urlString += "&password="
																		+ URLEncoder.encode(pswString);
															}

														}
														Intent webIntent = new Intent(
																contextApp,
																WebviewActivity.class);
														webIntent
																.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
														webIntent.putExtra(
																"isScan", true);
														webIntent.putExtra(
																"url",
																urlString);
														webIntent.putExtra(
																"title", title);
														contextApp
																.startActivity(webIntent);
														dialog.dismiss();
													} else {
														Intent webIntent = new Intent(
																contextApp,
																Webview1Activity.class);
														webIntent.putExtra(
																"url",
																urlString);
														webIntent
																.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
														webIntent.putExtra(
																"title", "");
														contextApp
																.startActivity(webIntent);
													}

												}
											});
						} else {

						}
						// The builder uses the receiver's context, so the window type is switched
						// to a system alert before show, as with onReceive's login prompt.
						AlertDialog dialog = builder.create();
						dialog.getWindow().setType(
								WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
						dialog.show();
					} catch (Exception e) {
						// Any error while parsing or showing is only logged through LogUtil; the
						// notification then stays in the tray.
						e.getMessage();
						LogUtil.i(e.getMessage());
					}
				}
			});

		} catch (Exception e) {
			e.getMessage();
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		// One line per extra, each prefixed with a newline, so the log shows the whole bundle
		// after the action name.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			// The typed getters match how onReceive reads these two extras: the id as an int and
			// the connection flag as a boolean. All other keys are read as strings.
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
				// An empty JSON extra is logged and skipped so it is never handed to the JSON
				// parser.
				if (bundle.getString(JPushInterface.EXTRA_EXTRA).isEmpty()) {
					Log.i(TAG, "This message has no Extra data");
					continue;
				}

				try {
					JSONObject json = new JSONObject(
							bundle.getString(JPushInterface.EXTRA_EXTRA));
					Iterator<String> it = json.keys();

					while (it.hasNext()) {
						String myKey = it.next();
						// Each field of the JSON extra becomes its own line; for example,
						// {"type":"2"} logs as value: [type - 2].
						sb.append("\nkey:" + key + ", value: [" + myKey
								+ " - " + json.optString(myKey) + "]");
					}
				} catch (JSONException e) {
					// A parse failure only drops the expanded fields; the other keys still print.
					Log.e(TAG, "Get message extra JSON error!");
				}

			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	// 判断本应用是否位于任务栈顶（前台）
	public static boolean isApplicationInForeground(final Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the most recent task is requested, since only its top activity decides the answer.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			// True only when the top activity belongs to this app's own package; an empty task
			// list falls through to false.
			if (topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}
}
