// Stand-in for the WeChat SDK WXAPIFactory: makes IWXAPI stand-ins that send nothing and keep the last request.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {
	private static volatile IWXAPI lastCreated;

	public static IWXAPI createWXAPI(Context context, String appId) {
		IWXAPI api = new IWXAPI() {
			private volatile SendMessageToWX.Req lastReq;

			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				lastReq = req;
				return true;
			}

			@Override
			public SendMessageToWX.Req getLastReq() {
				return lastReq;
			}
		};
		lastCreated = api;
		return api;
	}

	/** Stand-in only: the API made by the last createWXAPI call, or null. */
	public static IWXAPI getLastCreated() {
		return lastCreated;
	}
}
