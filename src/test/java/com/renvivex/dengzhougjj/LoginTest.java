/*
 * Drives LoginActivity through its input checks, password login against the backend, the tip text
 * and both Alipay paths. Each test then checks the shared preferences, the started intents and the
 * backend's request log. openLogin keeps the controller so a later return link can be delivered
 * with newIntent, and logIn fills the ID and password fields and clicks the login button. Answers
 * are awaited with waitFor, and checks that nothing was sent call settle first.
 */
package com.renvivex.dengzhougjj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.AuthTask;
import com.renvivex.dengzhougjj.activity.LoginActivity;
import com.renvivex.dengzhougjj.model.AuthResult;
import com.renvivex.dengzhougjj.utils.PreferencesUtils;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 8-9: password login and Alipay identity login. */
public class LoginTest extends AppTestBase {

	/**
	 * Kept so a test can send a new intent to the same activity, as the Alipay return link does.
	 */
	private ActivityController<LoginActivity> controller;
	private LoginActivity login;

	private void openLogin() {
		controller = Robolectric.buildActivity(LoginActivity.class).setup();
		login = controller.get();
	}

	private void logIn(String id, String psw) {
		((EditText) login.findViewById(R.id.user_name)).setText(id);
		((EditText) login.findViewById(R.id.user_psw)).setText(psw);
		// The click runs the activity's own checks; the toast and the backend log show which
		// branch ran.
		login.findViewById(R.id.login_btn).performClick();
	}

	@Test
	public void eachInputCheckGivesItsMessageAndSendsNothing() throws Exception {
		openLogin();
		logIn("", PSW);
		assertEquals("请输入身份证号！", ShadowToast.getTextOfLatestToast());
		// A 14-digit number passes the presence check but fails the format check, so each message
		// is reached in turn.
		logIn("41010119900101", PSW);
		assertEquals("请输入正确的身份证号！", ShadowToast.getTextOfLatestToast());
		logIn(ID, "");
		assertEquals("请输入网站查询密码！", ShadowToast.getTextOfLatestToast());
		// With no active network, the last check fails even though every field check passes.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		logIn(ID, PSW);
		assertEquals("网络不可用，请检查网络并重试！", ShadowToast.getTextOfLatestToast());
		// settle gives a wrongly sent request time to reach the backend before asserting that no
		// login.do was logged.
		settle();
		assertFalse(backend.log.stream().anyMatch(path -> path.startsWith("login.do")));
	}

	@Test
	public void rightPasswordStoresLoginDataAndFinishesWithOk() throws Exception {
		// The password contains &, + and #, so the login succeeds only if the request carries
		// these characters intact.
		backend.members.get(ID).password = "a&b+c#";
		openLogin();
		logIn(ID, "a&b+c#");
		waitFor(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(PreferencesUtils.getSharePreBoolean(app, "is_logined"));
		assertEquals("张三", PreferencesUtils.getSharePreStr(app, "login_name"));
		assertEquals("100200300", PreferencesUtils.getSharePreStr(app, "login_grzh"));
		assertEquals("a&b+c#", PreferencesUtils.getSharePreStr(app, "login_psw"));
		assertEquals("B100200300", PreferencesUtils.getSharePreStr(app, "bind_id"));
		assertEquals("1800", PreferencesUtils.getSharePreStr(app, "login_offLine_time"));
		// The login also writes the ID as the alias in the jpush preferences file.
		assertEquals(ID, app.getSharedPreferences("jpush", Context.MODE_PRIVATE).getString("alias", null));
	}

	@Test
	public void wrongPasswordShowsServerMessage() throws Exception {
		openLogin();
		logIn(ID, "wrong");
		// The toast carries the server's message, while the activity stays open and no login flag
		// is set.
		waitForToast("身份证号或密码错误");
		assertFalse(login.isFinishing());
		assertFalse(PreferencesUtils.getSharePreBoolean(app, "is_logined"));
	}

	@Test
	public void tipTextShows() throws Exception {
		openLogin();
		// The tip panel is not visible right away, so the test waits for it.
		waitFor(() -> login.findViewById(R.id.msg_show).getVisibility() == View.VISIBLE);
		assertEquals("温馨提示：首次使用请先进行身份验证。",
				((TextView) login.findViewById(R.id.show_content_txt)).getText().toString());
	}

	@Test
	public void alipayCertificationWithIdLogsMemberInThroughDeepLink() throws Exception {
		openLogin();
		((EditText) login.findViewById(R.id.user_name)).setText(ID);
		login.findViewById(R.id.login_by_face).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否下载并安装支付宝完成认证?", shadowOf(install).getMessage().toString());
		install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		// The positive button opens the Alipay site.
		assertEquals("https://m.alipay.com", nextStarted().getDataString());

		Intent alipays = new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://"));
		ResolveInfo alipayApp = new ResolveInfo();
		alipayApp.activityInfo = new android.content.pm.ActivityInfo();
		alipayApp.activityInfo.packageName = "com.eg.android.AlipayGphone";
		alipayApp.activityInfo.name = "Launcher";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(alipays, alipayApp);
		login.findViewById(R.id.login_by_face).performClick();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		String verify = nextStarted().getDataString();
		assertTrue(verify.startsWith("alipays://platformapi/startapp?appId=20000067&url="));
		// certify_id is nested: it sits in the query of the URL passed as the url parameter of the
		// alipays link, hence the two parses.
		String certifyId = Uri.parse(Uri.parse(verify).getQueryParameter("url")).getQueryParameter("certify_id");
		// The return URL sent with getUserCertify.do uses the app's own scheme, so the
		// verification can link back to it.
		assertTrue(backend.log.stream().anyMatch(path -> path.startsWith("getUserCertify.do")
				&& path.contains("returnUrl=dengzhougjjandroidapp://")));

		Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse("dengzhougjjandroidapp://?params=p&sign=s"));
		// Checks that the manifest routes the return scheme to LoginActivity, which newIntent then
		// simulates.
		assertEquals(LoginActivity.class.getName(),
				app.getPackageManager().resolveActivity(back, 0).activityInfo.name);
		// With grzh cleared, the test checks that a member without an account number can still
		// finish the login.
		backend.members.get(ID).grzh = null; // no account number yet
		controller.newIntent(back);
		waitFor(login::isFinishing);
		// The certify_id from the verify link is sent back with getUserJm.do, tying the return to
		// the certification that was started.
		assertTrue(backend.log.stream().anyMatch(path -> path.startsWith("getUserJm.do")
				&& path.contains("certify_id=" + certifyId)));
		assertTrue(PreferencesUtils.getSharePreBoolean(app, "is_logined"));
		assertEquals(ID, PreferencesUtils.getSharePreStr(app, "login_id"));
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
	}

	@Test
	public void alipaySignInWithoutIdFillsTheMembersId() throws Exception {
		Map<String, String> answer = new HashMap<>();
		// The queued answer is what the next AuthTask call returns; its result string holds quoted
		// key=value pairs joined by &.
		answer.put("resultStatus", "9000");
		answer.put("result", "success=\"true\"&auth_code=\"A1B2\"&result_code=\"200\"&user_id=\"2088000000000001\"");
		AuthTask.setNextResult(answer);
		openLogin();
		login.findViewById(R.id.login_by_face).performClick();
		EditText id = (EditText) login.findViewById(R.id.user_name);
		// With no ID typed, the button signs in through Alipay, and the member's ID from the
		// backend is written into the field and stored.
		waitFor(() -> ID.equals(id.getText().toString()));
		assertEquals(ID, PreferencesUtils.getSharePreStr(app, "login_id"));
		waitFor(() -> backend.log.stream().anyMatch(path -> path.startsWith("getUserCertify.do")));
	}

	@Test
	public void cancelledAlipaySignInLogsNobodyIn() throws Exception {
		openLogin();
		// With no answer queued on AuthTask, the click ends in the failure toast and nothing is
		// filled in or stored.
		login.findViewById(R.id.login_by_face).performClick();
		waitForToast("支付宝授权失败，请重试");
		assertEquals("", ((EditText) login.findViewById(R.id.user_name)).getText().toString());
		assertFalse(PreferencesUtils.getSharePreBoolean(app, "is_logined"));
		// A missing key reads as an empty string.
		assertEquals("", PreferencesUtils.getSharePreStr(app, "login_id"));
	}

	@Test
	public void authResultReadsQuotedAndPlainValues() {
		Map<String, String> raw = new HashMap<>();
		raw.put("result", "success=true&auth_code=\"X9\"&user_id=2088");
		// Values may be quoted or plain: auth_code="X9" gives X9, and user_id=2088 gives 2088.
		AuthResult result = new AuthResult(raw, true);
		assertEquals("X9", result.getAuthCode());
		assertEquals("2088", result.getUserId());
		// A map with no result entry gives null rather than an exception.
		assertNull(new AuthResult(new HashMap<String, String>(), true).getUserId());
	}
}
