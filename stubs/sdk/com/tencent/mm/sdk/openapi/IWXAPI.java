/*
 * Declares only registerApp, unlike the SDK interface, which also sends requests.
 */
package com.tencent.mm.sdk.openapi;

/** Stand-in for the WeChat SDK (sign-in and sharing, not rebuilt here); see WXAPIFactory. */
public interface IWXAPI {
	boolean registerApp(String appId);
}
