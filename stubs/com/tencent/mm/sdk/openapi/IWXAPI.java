/*
 * Stand-in for the WeChat SDK's IWXAPI (no registry serves it). Only app registration is used.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	/** Registers the app id with WeChat; true when accepted. */
	boolean registerApp(String appId);
}
