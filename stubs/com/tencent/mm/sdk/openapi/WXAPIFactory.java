/*
 * Stand-in for the WeChat SDK's WXAPIFactory (no registry serves it). The API it makes accepts the
 * registration and talks to nothing.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}
		};
	}
}
