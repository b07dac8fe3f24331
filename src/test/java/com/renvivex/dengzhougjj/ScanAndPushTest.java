/*
 * Checks where the QR scanner and the push-notification receiver send a URL, driving both through
 * Robolectric. Scans are fed straight into the CaptureFragment's analyze callback, and pushes
 * arrive as broadcasts carrying a JSON extras string with a type and a url. A URL under FUND gets
 * login values appended according to the marker words in its query and opens in WebviewActivity.
 * Any other URL opens unchanged in Webview1Activity, and both take their title from menutitle. An
 * islogin URL with no user logged in shows a login prompt and opens nothing.
 */
package com.renvivex.dengzhougjj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.renvivex.dengzhougjj.activity.MainActivity;
import com.renvivex.dengzhougjj.activity.ScanActivity;
import com.renvivex.dengzhougjj.activity.Webview1Activity;
import com.renvivex.dengzhougjj.activity.WebviewActivity;
import com.renvivex.dengzhougjj.utils.PreferencesUtils;
import com.renvivex.dengzhougjj.utils.Util3DES;
import com.uuzuche.lib_zxing.activity.CaptureFragment;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 14 and 19: QR scan and push notifications. */
public class ScanAndPushTest extends AppTestBase {

	/**
	 * Prefix of the fund's own pages; in the expectations below, only URLs starting with it get
	 * login values appended.
	 */
	private static final String FUND = "http://www.housing-fund.example/cmsly/moveApp/";
	private static final String TITLE = "&menutitle=%E5%85%AC%E5%91%8A"; // 公告
	/** Another site whose host name only begins with the fund's. */
	private static final String LOOKALIKE = "http://www.housing-fund.example.other.example/n.do?islogin&ispswd";

	/**
	 * The scanner fragment sits in fl_zxing_container; the tests call its analyze callback with a
	 * null bitmap, as if a code had just been decoded.
	 */
	private CaptureFragment capture(ScanActivity scan) {
		return (CaptureFragment) scan.getSupportFragmentManager().findFragmentById(R.id.fl_zxing_container);
	}

	@Test
	public void scannedFundUrlOpensPageWithTheLoginParametersItsMarkersAskFor() throws Exception {
		loggedIn();
		// The characters &, + and # would split or cut the query if appended raw, so the expected
		// URL carries them as %26, %2B and %23.
		PreferencesUtils.putSharePre(app, "login_psw", "a&b+c#");
		backend.members.get(ID).password = "a&b+c#";
		open(MainActivity.class, null).findViewById(R.id.iv_scan).performClick();
		ScanActivity scan = open(ScanActivity.class, started(ScanActivity.class));
		assertEquals("扫码", ((TextView) scan.findViewById(R.id.title_text)).getText().toString());
		// In the notification test, islogin adds bindId and zjhm and isxingming adds the encoded
		// name. So here iszjhm brings the 3DES values grzhjm and zjhmjm, and ispswd brings the
		// password, all appended after the full query.
		String url = FUND + "q.do?islogin&iszjhm&isxingming&ispswd" + TITLE;
		capture(scan).getAnalyzeCallback().onAnalyzeSuccess(null, url);
		Intent page = started(WebviewActivity.class);
		assertEquals(url + "&bindId=B100200300&zjhm=" + ID + "&grzhjm=" + Util3DES.encryptThreeDESECB("100200300")
				+ "&zjhmjm=" + Util3DES.encryptThreeDESECB(ID) + "&xingming=%E5%BC%A0%E4%B8%89&password=a%26b%2Bc%23",
				page.getStringExtra("url"));
		assertEquals("公告", page.getStringExtra("title"));
		assertTrue(scan.isFinishing());
		scan = open(ScanActivity.class, null);
		// With no markers, a fund URL passes through untouched, even when a user is logged in.
		capture(scan).getAnalyzeCallback().onAnalyzeSuccess(null, FUND + "plain.do?a=1");
		assertEquals(FUND + "plain.do?a=1", started(WebviewActivity.class).getStringExtra("url"));
	}

	@Test
	public void scannedLoginUrlWhileLoggedOutAsksToLoginAndScansAgain() {
		ScanActivity scan = open(ScanActivity.class, null);
		CaptureFragment first = capture(scan);
		first.getAnalyzeCallback().onAnalyzeSuccess(null, FUND + "q.do?islogin");
		// The scan screen prompts with the support-library AlertDialog, not the android.app one
		// that ShadowAlertDialog tracks in the push tests.
		android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("您还没有登录，请登录", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming puts a fresh CaptureFragment in place so scanning can start again; idling the
		// main looper lets that posted work run before it is checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNotSame(first, capture(scan));
		assertEquals(View.VISIBLE, capture(scan).getView().getVisibility());
		assertNull(nextStarted());
	}

	@Test
	public void scannedOtherUrlOpensOutsidePageWithDecodedTitle() {
		ScanActivity scan = open(ScanActivity.class, null);
		capture(scan).getAnalyzeCallback().onAnalyzeSuccess(null, "https://news.example/a?id=1" + TITLE);
		Intent page = started(Webview1Activity.class);
		assertEquals("https://news.example/a?id=1" + TITLE, page.getStringExtra("url"));
		assertEquals("公告", page.getStringExtra("title"));
	}

	private void push(String action, String extras) throws Exception {
		// The category is the app's package name; id 7 matches the notification that the in-front
		// test posts and expects to be cancelled.
		app.sendBroadcast(new Intent(action).addCategory(app.getPackageName())
				.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7).putExtra(JPushInterface.EXTRA_ALERT, "公积金已到账")
				.putExtra(JPushInterface.EXTRA_EXTRA, extras));
		settle();
	}

	@Test
	public void openedNotificationOpensItsPage() throws Exception {
		loggedIn();
		String url = FUND + "n.do?islogin&isxingming" + TITLE;
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"type\":\"2\",\"url\":\"" + url + "\"}");
		Intent page = started(WebviewActivity.class);
		// Without iszjhm or ispswd, only bindId, zjhm and the name are added.
		assertEquals(url + "&bindId=B100200300&zjhm=" + ID + "&xingming=%E5%BC%A0%E4%B8%89", page.getStringExtra("url"));
		assertEquals("公告", page.getStringExtra("title"));
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"type\":\"2\",\"url\":\"https://news.example/b\"}");
		assertEquals("https://news.example/b", started(Webview1Activity.class).getStringExtra("url"));
		// This host carries islogin and ispswd, yet the URL must open unchanged outside, so no
		// login values or password reach another site.
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"type\":\"2\",\"url\":\"" + LOOKALIKE + "\"}");
		assertEquals(LOOKALIKE, started(Webview1Activity.class).getStringExtra("url"));
		// Type 1 opens nothing on tap, even with a fund URL.
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"type\":\"1\",\"url\":\"" + url + "\"}");
		assertNull(nextStarted());
	}

	@Test
	public void openedLoginNotificationWhileLoggedOutSaysSo() throws Exception {
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"type\":\"2\",\"url\":\"" + FUND + "n.do?islogin\"}");
		assertEquals("您还没有登录，请登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(nextStarted());
	}

	private void appInFront() {
		// Makes the app's ScanActivity the top running task; the receiver shows dialogs only once
		// this is set.
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(app, ScanActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
	}

	@Test
	public void notificationInFrontShowsDialogOfItsType() throws Exception {
		// The app is not yet in front, so no dialog appears.
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"type\":\"2\"}");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		appInFront();
		// Type 1 is an acknowledgement dialog: the alert text and a single button.
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"type\":\"1\"}");
		AlertDialog ack = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("公积金已到账", shadowOf(ack).getMessage().toString());
		assertEquals("我知道了", ack.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals(View.GONE, ack.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posted so the test can see that accepting the type-2 dialog cancels notification 7.
		notifications.notify(7, new Notification());
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"type\":\"2\",\"url\":\"" + FUND + "n.do?a=1\"}");
		AlertDialog later = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("稍后查看", later.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		later.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		// No user is logged in and the URL has no markers, so it opens unchanged.
		assertEquals(FUND + "n.do?a=1", started(WebviewActivity.class).getStringExtra("url"));
		assertNull(shadowOf(notifications).getNotification(7));
		loggedIn();
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"type\":\"2\",\"url\":\"" + LOOKALIKE + "\"}");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(LOOKALIKE, started(Webview1Activity.class).getStringExtra("url"));
	}
}
