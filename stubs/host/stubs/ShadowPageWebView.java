package stubs;

import static org.robolectric.shadow.api.Shadow.extract;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Host instrumentation for Robolectric, whose WebView fetches no page: records every URL a WebView
 * is told to load, so that the host can tell which page it shows (the last load that is not a
 * javascript: call). Used through @Config(shadows = ShadowPageWebView.class).
 */
@Implements(WebView.class)
public class ShadowPageWebView extends ShadowWebView {

	public final List<String> loads = new ArrayList<>();

	@Implementation
	@Override
	protected void loadUrl(String url) {
		loads.add(url);
		super.loadUrl(url);
	}

	/** The page the WebView was last told to load. */
	public static String page(WebView webView) {
		List<String> loads = ((ShadowPageWebView) extract(webView)).loads;
		for (int i = loads.size() - 1; i >= 0; i--) {
			if (!loads.get(i).startsWith("javascript:")) {
				return loads.get(i);
			}
		}
		return null;
	}
}
