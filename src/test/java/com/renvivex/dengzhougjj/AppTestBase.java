/*
 * Base for the Robolectric tests. Before each test it starts the backend with startAsProxy,
 * installs the key store provider and keeps the Application. After each test it stops the shared
 * Volley queue and destroys the image loader singleton, so no state carries over. Subclasses open
 * activities with open, read started intents with nextStarted and started, and poll the main
 * looper with waitFor or settle, because answers are delivered on that looper.
 */
package com.renvivex.dengzhougjj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvivex.dengzhougjj.utils.PreferencesUtils;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.AndroidKeyStoreProvider;
import stubs.BackendServer;
import stubs.ShadowPageWebView;

/** The host as the start command sets it up: backend stand-in, proxy setting, key store. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPageWebView.class)
public abstract class AppTestBase {

	/**
	 * ID number and password of the seeded member that loggedIn stores. The tests rely on the
	 * backend accepting this pair.
	 */
	protected static final String ID = "410101199001011234";
	protected static final String PSW = "abc123";
	protected static final String PHONE = "13800000001";
	protected BackendServer backend;
	protected Application app;

	@Before
	public void startHost() throws Exception {
		backend = BackendServer.startAsProxy();
		AndroidKeyStoreProvider.install();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopHost() {
		// Stopping the shared queue keeps requests from one test from answering into the next.
		MyApplication.getHttpQueues().stop();
		// ImageLoader is a singleton, so destroying it clears its configuration between tests.
		ImageLoader.getInstance().destroy();
	}

	/** Runs the main looper, where Volley delivers answers, until cond holds. */
	protected void waitFor(Callable<Boolean> cond) throws Exception {
		// Polls at most 250 times with 20 ms sleeps, about five seconds plus looper work, then
		// fails.
		for (int i = 0; i < 250; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call()) {
				return;
			}
			// The sleep gives worker threads time to finish a request, so the next idle can
			// deliver its answer.
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** Waits until the toast says text. */
	protected void waitForToast(final String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Lets requests in flight, if any, arrive. */
	protected void settle() throws Exception {
		// Unlike waitFor there is no condition here: ten rounds of about 20 ms each, after which a
		// test can assert that something did not happen.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Stores the login data of the seeded member as a login does. */
	protected void loggedIn() {
		// These are the same keys a real login writes; LoginTest reads them back after logging in
		// through the screen.
		PreferencesUtils.putSharePre(app, "is_logined", true);
		PreferencesUtils.putSharePre(app, "login_id", ID);
		PreferencesUtils.putSharePre(app, "login_psw", PSW);
		PreferencesUtils.putSharePre(app, "login_name", "张三");
		PreferencesUtils.putSharePre(app, "login_grzh", "100200300");
		PreferencesUtils.putSharePre(app, "bind_id", "B100200300");
		PreferencesUtils.putSharePre(app, "is_bind_phone", "1");
		// An offline time of 1800 with login_time set to now keeps the session fresh;
		// MainScreenTest backdates login_time by 1801 seconds to expire it.
		PreferencesUtils.putSharePre(app, "login_offLine_time", "1800");
		PreferencesUtils.putSharePre(app, "login_time", System.currentTimeMillis());
	}

	protected <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup runs create, start, post-create, resume and visible, so the activity is fully
		// shown when it is returned.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected Intent nextStarted() {
		// Consumes the intent, so each call returns the next started activity, or null once none
		// is left.
		return shadowOf(app).getNextStartedActivity();
	}

	/** The next activity started, which must be of type. */
	protected Intent started(Class<? extends Activity> type) {
		Intent intent = nextStarted();
		// Compares by the class name in the intent's component.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	protected String page(WebView webView) {
		return ShadowPageWebView.page(webView);
	}
}
