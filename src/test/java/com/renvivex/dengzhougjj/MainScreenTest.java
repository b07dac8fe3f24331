/*
 * Tests the launcher flow and MainActivity: the loading screen handing over, tab switching and
 * each tab's page, and re-login on start and on connectivity change. It also covers session
 * expiry, the version check dialog, the unread badge, pressing back twice to exit, storing a
 * location fix and the image loader helper. Most tests write preferences with loggedIn, open
 * MainActivity, and then check the backend log for the requests it sent. shownPage is shared with
 * PageLinksTest to find the web view of the tab fragment that is not hidden.
 */
package com.renvivex.dengzhougjj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvivex.dengzhougjj.activity.LoadingActivity;
import com.renvivex.dengzhougjj.activity.LoginActivity;
import com.renvivex.dengzhougjj.activity.MainActivity;
import com.renvivex.dengzhougjj.utils.PreferencesUtils;
import com.renvivex.dengzhougjj.utils.Utils;

import java.security.Permission;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import q.rorbin.badgeview.QBadgeView;

/** Jobs 1-4, 6, 7, 22: start, tabs, re-login, update check, badge, back, location, images. */
public class MainScreenTest extends AppTestBase {

	/**
	 * Base URL of the tab pages; each tab loads one page here with cellphonetype=android added.
	 */
	private static final String PAGES = "http://www.housingfund.example/cmsly/moveApp/";

	static WebView shownPage(MainActivity main) {
		// Tab fragments are shown and hidden in place, so the visible one is the only fragment not
		// hidden; the method returns null if all are hidden.
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (!fragment.isHidden()) {
				return (WebView) fragment.getView().findViewById(R.id.webview);
			}
		}
		return null;
	}

	private AlertDialog waitForDialog() throws Exception {
		// The dialog appears only after the answer arrives, so the test polls until the latest
		// dialog is an AlertDialog.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void launcherOpensMainOnHomeTabAndTabsSwitchPages() throws Exception {
		// Starting from the launch intent also checks that the manifest names LoadingActivity as
		// the launcher.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
		// LoadingActivity keeps a static instance, which must be the one just built.
		assertSame(loading, LoadingActivity.getInstance());
		// The loading screen starts MainActivity at once, and that intent is then used to open it.
		Intent next = started(MainActivity.class);
		MainActivity main = open(MainActivity.class, next);
		assertTrue(main.findViewById(R.id.tab_first).isSelected());
		assertEquals(PAGES + "moveAppMainHome.do?cellphonetype=android", page(shownPage(main)));
		// The order ends on the first tab, so every click changes the page and the loop also
		// checks the return home.
		int[] tabs = {R.id.tab_second, R.id.tab_third, R.id.tab_fourth, R.id.tab_first};
		String[] pages = {"interactiveCommunication.do", "businessManagement.do", "personalCenter.do",
				"moveAppMainHome.do"};
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			// The switch is settled before the shown page is read.
			settle();
			assertEquals(PAGES + pages[i] + "?cellphonetype=android", page(shownPage(main)));
			for (int tab : tabs) {
				// Exactly one tab is selected at a time.
				assertEquals(tab == tabs[i], main.findViewById(tab).isSelected());
			}
		}
	}

	@Test
	public void reLoginAtStartAndOnNetworkReturnRefreshesLoginData() throws Exception {
		loggedIn();
		// An empty name lets the test see the re-login fill it in again from the backend's answer.
		PreferencesUtils.putSharePre(app, "login_name", "");
		open(MainActivity.class, null);
		waitFor(() -> "张三".equals(PreferencesUtils.getSharePreStr(app, "login_name")));
		// The re-login sends the stored password.
		assertTrue(backend.log.stream().anyMatch(path -> path.startsWith("login.do?") && path.contains("password=" + PSW)));
		assertEquals(ID, app.getSharedPreferences("jpush", Context.MODE_PRIVATE).getString("alias", null));
		// Clearing the log isolates the second login, which the connectivity broadcast triggers.
		backend.log.clear();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> backend.log.stream().anyMatch(path -> path.startsWith("login.do?")));
	}

	@Test
	public void expiredSessionOpensLoginScreen() throws Exception {
		loggedIn();
		// 1801 seconds ago exceeds the stored 1800-second offline limit by one second, so the
		// session counts as expired.
		PreferencesUtils.putSharePre(app, "login_time", System.currentTimeMillis() - 1801 * 1000L);
		open(MainActivity.class, null);
		started(LoginActivity.class);
		assertEquals("登录有限时间超过，请重新登录", ShadowToast.getTextOfLatestToast());
		assertFalse(PreferencesUtils.getSharePreBoolean(app, "is_logined"));
		settle();
		// An expired session opens the login screen without sending a re-login.
		assertFalse(backend.log.stream().anyMatch(path -> path.startsWith("login.do")));
	}

	@Test
	public void sessionWithoutLimitLogsInAgainHoweverOld() throws Exception {
		loggedIn();
		// An offline limit of -1 sets no limit: even with login_time 0, no login screen opens and
		// the re-login goes ahead.
		PreferencesUtils.putSharePre(app, "login_offLine_time", "-1");
		PreferencesUtils.putSharePre(app, "login_time", 0L);
		open(MainActivity.class, null);
		assertNull(nextStarted());
		waitFor(() -> backend.log.stream().anyMatch(path -> path.startsWith("login.do?")));
	}

	@Test
	public void refusedReLoginClearsDataAndShowsServerMessage() throws Exception {
		loggedIn();
		// The backend rejects this password, so the re-login fails, the server's message shows in
		// a dialog and the stored login data is wiped.
		PreferencesUtils.putSharePre(app, "login_psw", "changed-elsewhere");
		open(MainActivity.class, null);
		AlertDialog dialog = waitForDialog();
		assertEquals("身份证号或密码错误", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		assertFalse(PreferencesUtils.getSharePreBoolean(app, "is_logined"));
		assertEquals("", PreferencesUtils.getSharePreStr(app, "login_id"));
		assertEquals("", PreferencesUtils.getSharePreStr(app, "login_psw"));
	}

	@Test
	public void newerVersionOffersAnUpdateThatCanBePutOff() throws Exception {
		// Only the client version is raised, so the update stays optional and its cancel button is
		// visible.
		backend.settings.setProperty("clientVersion", "1.0.1");
		open(MainActivity.class, null);
		AlertDialog dialog = waitForDialog();
		assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling lets the dismiss take effect before isShowing is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertNull(nextStarted());
	}

	@Test
	public void versionBelowLowestForcesTheUpdate() throws Exception {
		backend.settings.setProperty("clientVersion", "2.1.0");
		// Raising lowestVersion makes the update forced: no cancel button and no cancelling.
		backend.settings.setProperty("lowestVersion", "2.0.0");
		open(MainActivity.class, null);
		AlertDialog dialog = waitForDialog();
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent download = nextStarted();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(backend.settings.getProperty("downloadUrl"), download.getDataString());
		// The forced dialog stays open after the download starts.
		assertTrue(dialog.isShowing());
	}

	@Test
	public void compareVersionComparesEachNumber() {
		// Parts compare as numbers, not text, so 1.10 ranks above 1.9.9. The result is 1 when only
		// the first version is above the third, 2 when the second is above the third too, and 0
		// when neither is above it, as with 1.0 against 1.0.1.
		assertEquals(0, Utils.compareVersion("1.0.0", "1.0.0", "1.0.0"));
		assertEquals(1, Utils.compareVersion("1.10.0", "1.2", "1.9.9"));
		assertEquals(2, Utils.compareVersion("1.10.0", "1.10", "1.9.9"));
		assertEquals(0, Utils.compareVersion("1.0", "1.0", "1.0.1"));
	}

	@Test
	public void badgeShowsUnreadCountOfMember() throws Exception {
		loggedIn();
		MainActivity main = open(MainActivity.class, null);
		ViewGroup red = (ViewGroup) main.findViewById(R.id.view_red);
		// The badge view is added to view_red only once the unread count arrives.
		waitFor(() -> red.getChildCount() > 0);
		QBadgeView badge = (QBadgeView) red.getChildAt(0);
		// 3 is the unread count the backend holds for the seeded member.
		assertEquals("3", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());
	}

	@Test
	public void badgeStaysAwayWhenLoggedOut() throws Exception {
		MainActivity main = open(MainActivity.class, null);
		settle();
		assertEquals(0, ((ViewGroup) main.findViewById(R.id.view_red)).getChildCount());
		// When logged out, no getMessageCount request is sent at all.
		assertFalse(backend.log.stream().anyMatch(path -> path.startsWith("getMessageCount")));
	}

	@Test
	public void backTwiceExits() {
		MainActivity main = open(MainActivity.class, null);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only warns.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		SecurityManager before = System.getSecurityManager();
		// The second press calls System.exit. A security manager that throws from checkExit turns
		// the exit into an exception the test can catch, and the empty checkPermission allows
		// setting the manager back afterwards.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Restoring in finally means a failed assertion can't leave exits blocked for later
			// tests.
			System.setSecurityManager(before);
		}
		// The activity was finished before exit was called.
		assertTrue(main.isFinishing());
	}

	@Test
	public void locationFixIsStored() {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		open(MainActivity.class, null);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(32.68);
		fix.setLongitude(112.08);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		// The fix is stored as strings under longitude and latitude, the keys PageLinksTest's
		// long_lat link reads.
		assertEquals("112.08", PreferencesUtils.getSharePreStr(app, "longitude"));
		assertEquals("32.68", PreferencesUtils.getSharePreStr(app, "latitude"));
	}

	@Test
	public void setImageLoaderShowsPlaceholderThenImage() throws Exception {
		ImageView empty = new ImageView(app);
		// With an empty URI the first resource stays shown; with a real one it shows first and is
		// replaced once the image loads.
		MyApplication.getInstance().setImageLoader("", empty, R.drawable.loading_1, R.drawable.loading_2);
		assertEquals(R.drawable.loading_1, shadowOf(empty.getDrawable()).getCreatedFromResId());
		ImageView image = new ImageView(app);
		MyApplication.getInstance().setImageLoader("drawable://" + R.drawable.ic_scan, image,
				R.drawable.loading_1, R.drawable.loading_2);
		waitFor(() -> shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.loading_1);
		assertTrue(image.getDrawable().getIntrinsicWidth() > 0);
	}
}
