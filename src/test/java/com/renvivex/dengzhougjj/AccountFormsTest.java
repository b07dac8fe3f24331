/*
 * Drives the account forms under Robolectric the way a user would: fill fields, click buttons, and
 * read the latest toast after each click. Each test checks the screen's messages and also the
 * effect on the stub backend's data and on stored preferences. So a test fails if a form sends a
 * request it should block, or skips one it should send. The inherited ID, PHONE and PSW name the
 * existing member, and NEW_ID and NEW_PHONE name the one created here.
 */
package com.renvivex.dengzhougjj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.renvivex.dengzhougjj.activity.ChangePasswordActivity;
import com.renvivex.dengzhougjj.activity.LoginActivity;
import com.renvivex.dengzhougjj.activity.ResetPasswordActivity;
import com.renvivex.dengzhougjj.activity.RetrievePasswordActivity;
import com.renvivex.dengzhougjj.activity.VerifyPhoneNumberActivity;
import com.renvivex.dengzhougjj.activity.WebviewActivity;
import com.renvivex.dengzhougjj.utils.PreferencesUtils;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 10-13, 20, 21: registration, password reset, agreement, retrieve, change password, bind phone. */
public class AccountFormsTest extends AppTestBase {

	/**
	 * Its 18 characters pass the id format check that rejects the 10-character id in
	 * codeRequestChecksIdAndPhone.
	 */
	private static final String NEW_ID = "410101199202022345";
	/**
	 * It has 11 digits, so it passes the phone length check.
	 */
	private static final String NEW_PHONE = "13800000002";

	/**
	 * The activity that fill and click act on; tests switch it as they move between screens.
	 */
	private Activity form;

	private void fill(int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	/**
	 * Toasts are reset before the click, so the returned text belongs to this click and not to an
	 * earlier one.
	 */
	private String click(int id) throws Exception {
		ShadowToast.reset();
		form.findViewById(id).performClick();
		settle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Opens the form as the login screen does: 1 registration, 2 password reset. */
	private ResetPasswordActivity openReset(int type) {
		// The real login screen button is clicked, and the form is opened from the intent that
		// screen started. The type extra therefore comes from LoginActivity, not from the test.
		form = open(LoginActivity.class, null);
		form.findViewById(type == 1 ? R.id.register_text : R.id.forget_psw_btn).performClick();
		ResetPasswordActivity reset = open(ResetPasswordActivity.class, started(ResetPasswordActivity.class));
		form = reset;
		return reset;
	}

	/** Asks the stub for a code for phone and types it in. */
	private void getCode(String id, String phone) throws Exception {
		fill(R.id.user_id, id);
		fill(R.id.user_phone, phone);
		click(R.id.get_securit_code);
		// The code request finishes asynchronously, so the test waits until the stub has recorded
		// a code for this phone before reading it.
		waitFor(() -> backend.codes.containsKey(phone));
		fill(R.id.user_security_code, backend.codes.get(phone));
	}

	@Test
	public void registrationWithCodeFromStubLogsMemberIn() throws Exception {
		ResetPasswordActivity reset = openReset(1);
		assertEquals("身份验证", ((TextView) reset.findViewById(R.id.title_text)).getText().toString());
		fill(R.id.user_name, "李四");
		fill(R.id.user_psw, "new456");
		getCode(NEW_ID, NEW_PHONE);
		click(R.id.commit_btn);
		// A successful registration finishes the form; the test waits for that before checking the
		// toast and stored state.
		waitFor(reset::isFinishing);
		assertEquals("身份验证成功!", ShadowToast.getTextOfLatestToast());
		// Registration must log the member in locally, and the stub must hold the new password.
		assertTrue(PreferencesUtils.getSharePreBoolean(app, "is_logined"));
		assertEquals("李四", PreferencesUtils.getSharePreStr(app, "login_name"));
		assertEquals(NEW_ID, PreferencesUtils.getSharePreStr(app, "login_id"));
		assertEquals("new456", backend.members.get(NEW_ID).password);
	}

	@Test
	public void codeCountdownRunsAfterACodeIsSent() throws Exception {
		TextView button = (TextView) openReset(1).findViewById(R.id.get_securit_code);
		getCode(NEW_ID, NEW_PHONE);
		// Right after a code is sent, the button shows the countdown instead of its label.
		assertEquals("59s", button.getText().toString());
		backend.log.clear();
		click(R.id.get_securit_code);
		// A second click during the countdown must send nothing to the stub.
		assertTrue(backend.log.isEmpty());
		// After 60 seconds of main looper time the countdown ends and the label is back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("获取", button.getText().toString());
	}

	@Test
	public void codeRequestChecksIdAndPhone() throws Exception {
		openReset(1);
		fill(R.id.user_id, "");
		assertEquals("请输入身份证号！", click(R.id.get_securit_code));
		fill(R.id.user_id, "4101011990");
		assertEquals("请输入正确的身份证号！", click(R.id.get_securit_code));
		fill(R.id.user_id, NEW_ID);
		assertEquals("请输入手机号！", click(R.id.get_securit_code));
		fill(R.id.user_phone, "1380000");
		assertEquals("请输入正确的手机号！", click(R.id.get_securit_code));
		// Every rejected attempt above stopped on the device: the stub log holds no code request.
		assertTrue(backend.log.stream().noneMatch(path -> path.startsWith("getJyShortMessage")));
		fill(R.id.user_phone, PHONE);
		click(R.id.get_securit_code);
		// The form's checks pass here, so this message comes from the stub, which rejects PHONE
		// for NEW_ID.
		waitForToast("身份证号与手机号不匹配");
	}

	@Test
	public void uncheckedAgreementDisablesCommit() {
		ResetPasswordActivity reset = openReset(1);
		((CheckBox) reset.findViewById(R.id.agree_protocol_checkbox)).setChecked(false);
		assertFalse(reset.findViewById(R.id.commit_btn).isEnabled());
		((CheckBox) reset.findViewById(R.id.agree_protocol_checkbox)).setChecked(true);
		assertTrue(reset.findViewById(R.id.commit_btn).isEnabled());
	}

	@Test
	public void resetChangesPasswordOnStubAndLogsOut() throws Exception {
		// The test starts logged in so it can show that a reset logs the member out.
		loggedIn();
		ResetPasswordActivity reset = openReset(2);
		assertEquals("密码重置", ((TextView) reset.findViewById(R.id.title_text)).getText().toString());
		fill(R.id.user_psw, "reset789");
		fill(R.id.user_psw_2, "reset789");
		getCode(ID, PHONE);
		click(R.id.commit_btn);
		waitFor(reset::isFinishing);
		assertEquals("密码重置成功，请重新登陆!", ShadowToast.getTextOfLatestToast());
		assertFalse(PreferencesUtils.getSharePreBoolean(app, "is_logined"));
		assertEquals("reset789", backend.members.get(ID).password);
		form = open(LoginActivity.class, null);
		fill(R.id.user_name, ID);
		fill(R.id.user_psw, PSW);
		click(R.id.login_btn);
		// The old password PSW must now fail, which proves the stub really changed it.
		waitForToast("身份证号或密码错误");
	}

	@Test
	public void resetFormChecksGiveTheirMessagesAndSendNothing() throws Exception {
		openReset(2);
		assertEquals("请输入身份证号！", click(R.id.commit_btn));
		fill(R.id.user_id, ID);
		assertEquals("请输入密码！", click(R.id.commit_btn));
		fill(R.id.user_psw, "a1");
		fill(R.id.user_psw_2, "a2");
		assertEquals("两次密码不一致！", click(R.id.commit_btn));
		fill(R.id.user_psw_2, "a1");
		assertEquals("请输入手机号！", click(R.id.commit_btn));
		fill(R.id.user_phone, PHONE);
		assertEquals("请输入验证码！", click(R.id.commit_btn));
		fill(R.id.user_security_code, "000000");
		// A typed code is refused while no code has been requested.
		assertEquals("请先获取验证码", click(R.id.commit_btn));
		getCode(ID, PHONE);
		String code = backend.codes.get(PHONE);
		// Picks a value that differs from the real code whatever the stub generated.
		fill(R.id.user_security_code, code.equals("000000") ? "111111" : "000000");
		assertEquals("验证码输入错误！", click(R.id.commit_btn));
		fill(R.id.user_security_code, code);
		// The phone changes only after the code is correct, so the mismatch check is the one that
		// fires.
		fill(R.id.user_phone, "13900000000");
		assertEquals("与之前输入号码不一致！", click(R.id.commit_btn));
		fill(R.id.user_phone, PHONE);
		// Moves the shared send time back 900001 ms, one more than the 900000 ms limit, so the
		// next commit counts as expired.
		Constants.GET_PHONE_CODE_TIME -= 900001;
		assertEquals("验证码已超时，请重新获取！", click(R.id.commit_btn));
		// Every failure stayed on the device: no reset request reached the stub.
		assertTrue(backend.log.stream().noneMatch(path -> path.startsWith("resetPassword")));
	}

	@Test
	public void agreementLinkOpensItsPage() throws Exception {
		openReset(1);
		click(R.id.protocal_textview);
		Intent intent = started(WebviewActivity.class);
		form = open(WebviewActivity.class, intent);
		assertEquals("身份验证协议", ((TextView) form.findViewById(R.id.title_text)).getText().toString());
		// The agreement page URL carries only the cellphonetype parameter.
		assertEquals("http://www.housing-fund.example/cmsly/moveApp/registrationAgreement.do?cellphonetype=android",
				page(form.findViewById(R.id.webview)));
	}

	@Test
	public void retrievePasswordShowsTitleAndClosesOnBack() throws Exception {
		form = open(RetrievePasswordActivity.class, null);
		assertEquals("找回密码", ((TextView) form.findViewById(R.id.title_text)).getText().toString());
		click(R.id.back_btn);
		assertTrue(form.isFinishing());
	}

	@Test
	public void changePasswordUpdatesStubAndStoredPassword() throws Exception {
		loggedIn();
		form = open(ChangePasswordActivity.class, null);
		assertEquals("请输入原密码！", click(R.id.commit_btn));
		fill(R.id.old_psw, "wrong");
		assertEquals("请输入新密码！", click(R.id.commit_btn));
		fill(R.id.new_psw, "next000");
		fill(R.id.new_psw_2, "next001");
		assertEquals("两次密码不一致！", click(R.id.commit_btn));
		fill(R.id.new_psw_2, "next000");
		// A wrong old password passes every check on the device and is rejected by the stub.
		click(R.id.commit_btn);
		waitForToast("原密码错误");
		fill(R.id.old_psw, PSW);
		click(R.id.commit_btn);
		waitFor(form::isFinishing);
		// RESULT_OK and the stored login_psw are set only on ChangePasswordActivity's success
		// path.
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		assertEquals("next000", PreferencesUtils.getSharePreStr(app, "login_psw"));
		assertEquals("next000", backend.members.get(ID).password);
	}

	@Test
	public void bindPhoneReachesStubAndMarksPhoneBound() throws Exception {
		// Sets up an account with an unbound phone directly in preferences, without logging in
		// through the screens.
		PreferencesUtils.putSharePre(app, "login_id", NEW_ID);
		PreferencesUtils.putSharePre(app, "is_bind_phone", "0");
		form = open(VerifyPhoneNumberActivity.class, null);
		assertEquals("请输入手机号！", click(R.id.get_securit_code));
		fill(R.id.user_phone, NEW_PHONE);
		// With a phone typed but no code, commit stops at the empty-code check before the
		// code-requested check.
		assertEquals("请输入验证码！", click(R.id.commit_btn));
		click(R.id.get_securit_code);
		waitFor(() -> backend.codes.containsKey(NEW_PHONE));
		// Prefixing x makes the code wrong while the phone still matches, so only the code check
		// fails.
		fill(R.id.user_security_code, "x" + backend.codes.get(NEW_PHONE));
		assertEquals("验证码输入错误！", click(R.id.commit_btn));
		fill(R.id.user_security_code, backend.codes.get(NEW_PHONE));
		click(R.id.commit_btn);
		waitFor(form::isFinishing);
		// Success must set is_bind_phone to 1 both locally and on the stub.
		assertEquals("1", PreferencesUtils.getSharePreStr(app, "is_bind_phone"));
		assertEquals("1", backend.members.get(NEW_ID).isBindPhone);
	}
}
