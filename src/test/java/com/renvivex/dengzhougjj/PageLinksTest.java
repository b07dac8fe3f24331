/*
 * Tests how MainActivity's page client handles links and page events. link calls
 * shouldOverrideUrlLoading on the shown tab's web view, and each test checks the screen started,
 * the URL loaded in place or the dialog shown. Query markers steer the handling: islogin asks for
 * login, iszjhm, isxingming and ispswd add member data, nextverpsd asks for a password or
 * fingerprint check, and others refresh, go back, log out or open native screens. Page alerts and
 * progress, reloads after a day or on connectivity return, the stored URL opened after login, and
 * the customer service screen are covered too.
 */
package com.renvivex.dengzhougjj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.renvivex.dengzhougjj.activity.ChangePasswordActivity;
import com.renvivex.dengzhougjj.activity.LoginActivity;
import com.renvivex.dengzhougjj.activity.MainActivity;
import com.renvivex.dengzhougjj.activity.MainZnkfActivity;
import com.renvivex.dengzhougjj.activity.PolicyListActivity;
import com.renvivex.dengzhougjj.activity.VerifyPhoneNumberActivity;
import com.renvivex.dengzhougjj.activity.WebviewActivity;
import com.renvivex.dengzhougjj.fragment.FingerprintDialogFragment;
import com.renvivex.dengzhougjj.utils.PreferencesUtils;
import com.renvivex.dengzhougjj.utils.Util3DES;
import com.renvivex.dengzhougjj.view.MyDialog;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5, 15-18: page links, logout, password and fingerprint checks, customer service. */
public class PageLinksTest extends AppTestBase {

	private static final String SITE = "http://www.housingfund.example/cmsly/moveApp/";
	private static final String MENU = "&menutitle=%E6%88%91%E7%9A%84%E8%B4%A6%E6%88%B7"; // 我的账户
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private WebView web;

	private void openMain() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		// Taken from the first tab; tests that switch tabs fetch it again.
		web = MainScreenTest.shownPage(main);
	}

	private boolean link(String url) {
		// A true result means the client handled the URL itself instead of letting the web view
		// load it.
		return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
	}

	@Test
	public void loginMarkersAskForLoginOrAddTheLoginParameters() throws Exception {
		openMain();
		// When logged out, an islogin link opens the login screen.
		assertTrue(link(SITE + "a.do?islogin"));
		started(LoginActivity.class);
		loggedIn();
		PreferencesUtils.putSharePre(app, "login_psw", "a&b+c#");
		String url = SITE + "a.do?islogin&iszjhm&isxingming&ispswd";
		assertTrue(link(url));
		// Each marker adds its value: bindId as stored, grzh and ID 3DES-encrypted, and name and
		// password percent-encoded as UTF-8, so a&b+c# becomes a%26b%2Bc%23.
		assertEquals(url + "&bindId=B100200300&grzhjm=" + Util3DES.encryptThreeDESECB("100200300")
				+ "&zjhmjm=" + Util3DES.encryptThreeDESECB(ID) + "&xingming=%E5%BC%A0%E4%B8%89&password=a%26b%2Bc%23",
				page(web));
		// On a link off the site's host the markers are left alone and the URL loads unchanged.
		link("http://www.elsewhere.example/b.do?islogin&iszjhm&isxingming&ispswd");
		assertEquals("http://www.elsewhere.example/b.do?islogin&iszjhm&isxingming&ispswd", page(web));
	}

	@Test
	public void grzhjmDecryptsBackToTheStoredGrzh() throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		// The key is the UTF-8 bytes of DESECB_KEY cut or zero-padded to 24, the DESede key
		// length, and the input is Base64 without line wrapping; decrypting with these settings
		// confirms the format encryptThreeDESECB produces.
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(Constants.DESECB_KEY.getBytes("UTF-8"), 24), "DESede"));
		byte[] plain = cipher.doFinal(Base64.decode(Util3DES.encryptThreeDESECB("100200300"), Base64.NO_WRAP));
		assertEquals("100200300", new String(plain, "UTF-8"));
	}

	@Test
	public void screenLinksOpenTheirScreens() {
		openMain();
		// The menutitle parameter becomes the screen title, and the full URL is passed on.
		assertTrue(link(SITE + "getPolicyList.do?type=1" + MENU));
		Intent policy = started(PolicyListActivity.class);
		assertEquals("我的账户", policy.getStringExtra("title"));
		assertEquals(SITE + "getPolicyList.do?type=1" + MENU, policy.getStringExtra("url"));
		link(SITE + "getPolicyList.do?type=2");
		// Without a menutitle, type 2 gets the default title 政策列表.
		assertEquals("政策列表", started(PolicyListActivity.class).getStringExtra("title"));
		link(SITE + "modifypassword.do");
		started(ChangePasswordActivity.class);
		assertTrue(link(SITE + "ispass.do"));
		started(VerifyPhoneNumberActivity.class);
		assertTrue(link(SITE + "znkf.do?isznkfhome"));
		started(MainZnkfActivity.class);
		// nextrightbtn is passed as its own extra, and the opened screen adds
		// cellphonetype=android when loading the URL.
		assertTrue(link(SITE + "account.do?a=1" + MENU + "&nextrightbtn=edit"));
		Intent menu = started(WebviewActivity.class);
		assertEquals("我的账户", menu.getStringExtra("title"));
		assertEquals("edit", menu.getStringExtra("nextrightbtn"));
		WebviewActivity screen = open(WebviewActivity.class, menu);
		assertEquals("我的账户", ((TextView) screen.findViewById(R.id.title_text)).getText().toString());
		assertEquals(SITE + "account.do?a=1" + MENU + "&nextrightbtn=edit&cellphonetype=android",
				page((WebView) screen.findViewById(R.id.webview)));
	}

	@Test
	public void pageActionsHappenInPlace() {
		openMain();
		String before = page(web);
		// share_ links are handled without changing the page.
		assertTrue(link(SITE + "share_1"));
		assertEquals(before, page(web));
		link(SITE + "x.do?autoRefreshData");
		// When logged out, autoRefreshData calls the page's refreshData with an empty argument.
		assertEquals("javascript:refreshData('')", shadowOf(web).getLastLoadedUrl());
		PreferencesUtils.putSharePre(app, "longitude", "112.08");
		PreferencesUtils.putSharePre(app, "latitude", "32.68");
		link(SITE + "near.do?long_lat");
		// long_lat is replaced by the stored longitude and latitude.
		assertEquals(SITE + "near.do?longitude=112.08&latitude=32.68", page(web));
		// With canGoBack set, returnBack results in exactly one goBack call.
		shadowOf(web).setCanGoBack(true);
		link(SITE + "x.do?returnBack=1");
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		// A link with no marker is loaded in place and still reported as handled.
		assertTrue(link(SITE + "plain.do"));
		assertEquals(SITE + "plain.do", page(web));
	}

	@Test
	public void appexitAsksThenLogsOutBackToHomeTab() throws Exception {
		loggedIn();
		openMain();
		// The logout link is followed from the fourth tab to check that the screen returns to the
		// first.
		main.findViewById(R.id.tab_fourth).performClick();
		settle();
		web = MainScreenTest.shownPage(main);
		assertTrue(link(SITE + "appexit"));
		MyDialog dialog = (MyDialog) ShadowDialog.getLatestDialog();
		assertEquals("确认退出登录？", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
		// Confirming clears the login flag and password and switches to the home tab's page.
		dialog.findViewById(R.id.dialog_positive).performClick();
		settle();
		assertFalse(dialog.isShowing());
		assertFalse(PreferencesUtils.getSharePreBoolean(app, "is_logined"));
		assertEquals("", PreferencesUtils.getSharePreStr(app, "login_psw"));
		assertTrue(main.findViewById(R.id.tab_first).isSelected());
		assertEquals(SITE + "moveAppMainHome.do?cellphonetype=android", page(MainScreenTest.shownPage(main)));
	}

	/**
	 * Fills the latest MaterialDialog's input and confirms, then settles so the check's answer can
	 * arrive.
	 */
	private MaterialDialog passwordDialog(String input) throws Exception {
		MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
		dialog.getInputEditText().setText(input);
		dialog.getActionButton(DialogAction.POSITIVE).performClick();
		settle();
		return dialog;
	}

	@Test
	public void passwordCheckOpensPageOnlyForTheRightPassword() throws Exception {
		loggedIn();
		openMain();
		String url = SITE + "fund.do?nextverpsd=1" + MENU;
		assertTrue(link(url));
		// An empty entry is refused with a prompt; each new try follows the link again to get a
		// fresh dialog.
		passwordDialog("");
		assertEquals("请输入您的登录密码", ShadowToast.getTextOfLatestToast());
		link(url);
		passwordDialog("wrong");
		// A wrong password is refused, and nothing is started.
		waitForToast("密码错误");
		assertNull(nextStarted());
		link(url);
		passwordDialog(PSW);
		// The right password opens the original URL in WebviewActivity.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(url, started(WebviewActivity.class).getStringExtra("url"));
	}

	private ShadowFingerprintManager fingers() {
		return Shadow.extract(app.getSystemService(FingerprintManager.class));
	}

	/**
	 * Sets whether hardware is present, how many fingers are enrolled and whether a secure lock
	 * screen exists, the three conditions the fallbacks below depend on.
	 */
	private void fingerprint(boolean hardware, boolean lock, int fingers) {
		fingers().setIsHardwareDetected(hardware);
		fingers().setDefaultFingerprints(fingers);
		shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(lock);
	}

	private FingerprintDialogFragment fingerprintDialog() {
		for (Fragment page : main.getSupportFragmentManager().getFragments()) {
			// The fingerprint dialog is a child fragment of a tab fragment under the tag
			// fingerprint, so each tab's child manager is searched.
			Fragment dialog = page.getChildFragmentManager().findFragmentByTag("fingerprint");
			if (dialog != null) {
				return (FingerprintDialogFragment) dialog;
			}
		}
		return null;
	}

	@Test
	public void acceptedFingerOpensThePage() throws Exception {
		fingerprint(true, true, 1);
		openMain();
		// With hardware, a lock screen and a finger all present, nextverpsd=2 shows the
		// fingerprint dialog, and its password button stays hidden.
		String url = SITE + "fund.do?nextverpsd=2" + MENU;
		assertTrue(link(url));
		settle();
		assertEquals(View.GONE, fingerprintDialog().getView().findViewById(R.id.use_password).getVisibility());
		fingers().authenticationSucceeds();
		settle();
		assertEquals(url, started(WebviewActivity.class).getStringExtra("url"));
		// A successful scan starts the page and removes the dialog.
		assertNull(fingerprintDialog());
	}

	@Test
	public void fingerprintFallsBackWithItsMessage() throws Exception {
		fingerprint(false, true, 1);
		openMain();
		link(SITE + "fund.do?nextverpsd=2" + MENU);
		// Without hardware, type 2 shows the reason and opens the page anyway.
		assertEquals("您的手机不支持指纹功能", ShadowToast.getTextOfLatestToast());
		started(WebviewActivity.class);
		fingerprint(true, false, 1);
		link(SITE + "fund.do?nextverpsd=3" + MENU);
		// Without a lock screen, type 3 shows the reason and falls back to the password dialog
		// instead.
		assertEquals("您还未设置锁屏，请先设置锁屏并添加一个指纹", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
		ShadowDialog.getLatestDialog().dismiss();
		fingerprint(true, true, 0);
		link(SITE + "fund.do?nextverpsd=2" + MENU);
		// With no enrolled finger, type 2 again opens the page directly.
		assertEquals("您至少需要在系统设置中添加一个指纹", ShadowToast.getTextOfLatestToast());
		started(WebviewActivity.class);
		fingerprint(true, true, 1);
		link(SITE + "fund.do?nextverpsd=3" + MENU);
		settle();
		// For type 3 the dialog's use-password button switches to the password dialog.
		fingerprintDialog().getView().findViewById(R.id.use_password).performClick();
		settle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void pageAlertsAndProgressDriveTheScreen() throws Exception {
		loggedIn();
		openMain();
		// The callback is empty; the test only reads whether the alert was confirmed.
		JsResult result = new JsResult(r -> { });
		// The alert text acts as a command: show_daldialog and hide_daldialog open and close a
		// progress dialog, alert_ shows the rest in a dialog, and any other text becomes a toast.
		shadowOf(web).getWebChromeClient().onJsAlert(web, SITE, "show_daldialog", result);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		shadowOf(web).getWebChromeClient().onJsAlert(web, SITE, "hide_daldialog", result);
		assertFalse(progress.isShowing());
		shadowOf(web).getWebChromeClient().onJsAlert(web, SITE, "alert_办理成功", result);
		Dialog alert = ShadowDialog.getLatestDialog();
		assertEquals("办理成功", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
		shadowOf(web).getWebChromeClient().onJsAlert(web, SITE, "已提交", result);
		assertEquals("已提交", ShadowToast.getTextOfLatestToast());
		// Each alert is confirmed so the page's script can continue.
		assertTrue(result.getResult());
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(View.GONE, main.findViewById(R.id.img).getVisibility());
		// At 100% the loading image hides, and refreshData is called with the logged-in member's
		// encrypted grzh.
		assertEquals("javascript:refreshData('" + Util3DES.encryptThreeDESECB("100200300") + "')",
				shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void appJumpUrlOpensAfterLogin() {
		openMain();
		link(SITE + "a.do?islogin");
		Intent login = started(LoginActivity.class);
		loggedIn();
		PreferencesUtils.putSharePre(app, "appJumpUrl", SITE + "notice.do?id=7" + MENU);
		// A RESULT_OK from login opens the stored appJumpUrl, with its menutitle as the title.
		shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
		Intent jump = started(WebviewActivity.class);
		assertEquals(SITE + "notice.do?id=7" + MENU, jump.getStringExtra("url"));
		assertEquals("我的账户", jump.getStringExtra("title"));
	}

	@Test
	public void pageReloadsAfterADayAndOnNetworkReturn() {
		openMain();
		controller.pause().stop();
		// time is set one millisecond over a day ago, so the restart reloads the page once.
		PreferencesUtils.putSharePre(app, "time", String.valueOf(System.currentTimeMillis() - 24 * 3600 * 1000L - 1));
		controller.restart();
		assertEquals(1, shadowOf(web).getReloadInvocations());
		// A connectivity broadcast reloads it again, making two.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, shadowOf(web).getReloadInvocations());
	}

	@Test
	public void customerServiceShowsItsPagesAndDials() throws Exception {
		loggedIn();
		MainZnkfActivity znkf = open(MainZnkfActivity.class, null);
		WebView home = (WebView) znkf.findViewById(R.id.webview);
		// The home page is on another host and keeps its given query, with cellphonetype=android
		// added.
		assertEquals("http://www.gjj-portal.example/cmsly/moveApp/znkfapp/index.service?isznkfhome&menutitle=智能客服"
				+ "&cellphonetype=android", page(home));
		assertEquals("智能客服", ((TextView) znkf.findViewById(R.id.title_text)).getText().toString());
		znkf.findViewById(R.id.tab_second).performClick();
		// The second tab dials the service number instead of switching the page.
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0000-00000", dial.getDataString());
		znkf.findViewById(R.id.tab_fourth).performClick();
		settle();
		assertTrue(znkf.findViewById(R.id.tab_fourth).isSelected());
		for (Fragment fragment : znkf.getSupportFragmentManager().getFragments()) {
			if (!fragment.isHidden()) {
				assertEquals("http://www.gjj-portal.example/cmsly/moveApp/znkfapp/rgkf.service?cellphonetype=android",
						page((WebView) fragment.getView().findViewById(R.id.webview)));
			}
		}
		// Opening this screen while logged in also sends a login request.
		waitFor(() -> backend.log.stream().anyMatch(path -> path.startsWith("login.do?")));
	}
}
