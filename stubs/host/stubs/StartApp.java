package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.renvivex.dengzhougjj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Starts the app in its host, Robolectric, as Android starts it: the manifest's application, then
 * its launcher activity and the activity that one opens, with the backend stand-in running and the
 * HTTP proxy setting pointed at it. Prints what the first screen shows. Run by the README's start
 * command (mvn test -Dtest=StartApp); not a test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPageWebView.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		BackendServer backend = BackendServer.startAsProxy();
		AndroidKeyStoreProvider.install();
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class), launch).setup();
		Intent next = shadowOf(app).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class), next).setup().get();
		// The wait is fixed at fifty idle passes 20 ms apart, about one second. A phone's main
		// looper keeps running, so replies that arrive later would still show there but are missed
		// here.
		for (int i = 0; i < 50; i++) { // let the start's requests come back
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		System.out.println("== " + launch.getComponent().getShortClassName() + " opened "
				+ next.getComponent().getShortClassName());
		System.out.println("title: " + ((TextView) screen.findViewById(R.id.title_text)).getText());
		for (int id : new int[] {R.id.tab_first, R.id.tab_second, R.id.tab_third, R.id.tab_fourth}) {
			ViewGroup tab = (ViewGroup) screen.findViewById(id);
			if (tab.isSelected()) {
				System.out.println("selected tab: " + ((TextView) tab.getChildAt(0)).getText());
			}
		}
		WebView page = (WebView) screen.findViewById(R.id.webview);
		System.out.println("page: " + ShadowPageWebView.page(page));
		System.out.println("backend requests: " + backend.log);
		System.out.println("scan icon shown: " + (screen.findViewById(R.id.iv_scan).getVisibility() == View.VISIBLE));
	}
}
