package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's AuthTask (a sign-in service, not rebuilt here). No Alipay app is
 * on this host, so every sign-in answers "cancelled" (resultStatus 6001), unless a test's own call
 * to setNextResult has given the answer for the next sign-in.
 */
public class AuthTask {

	private static Map<String, String> nextResult;

	public AuthTask(Activity activity) {
	}

	/** For tests only: the answer of the next authV2 call. */
	public static synchronized void setNextResult(Map<String, String> result) {
		nextResult = result;
	}

	public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
		synchronized (AuthTask.class) {
			if (nextResult != null) {
				Map<String, String> result = nextResult;
				nextResult = null;
				return result;
			}
		}
		// The real SDK opens Alipay's sign-in and waits for the user; this returns at once.
		Map<String, String> cancelled = new HashMap<String, String>();
		cancelled.put("resultStatus", "6001");
		cancelled.put("memo", "用户取消");
		cancelled.put("result", "");
		return cancelled;
	}
}
