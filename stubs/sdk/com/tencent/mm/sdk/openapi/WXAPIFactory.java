package com.tencent.mm.sdk.openapi;

import android.content.Context;

/**
 * Stand-in for the WeChat SDK (sign-in and sharing, not rebuilt here): registering the app
 * succeeds and does nothing else, as no WeChat app is on this host.
 */
public class WXAPIFactory {

	/**
	 * All three arguments are ignored in this stub.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}
		};
	}
}
