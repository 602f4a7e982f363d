// Stand-in for the Sina Weibo SDK WeiboShareSDK: makes share APIs that act as if a current Weibo client were installed
// (installed, environment fine, API level 10351, so requests go out as multi-messages) but send nothing and keep the
// last request; no answer ever comes back (handleWeiboResponse returns false).
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;

public class WeiboShareSDK {
	private static volatile IWeiboShareAPI lastCreated;

	public static IWeiboShareAPI createWeiboAPI(Context context, final String appKey) {
		IWeiboShareAPI api = new IWeiboShareAPI() {
			private volatile BaseRequest lastRequest;

			@Override
			public boolean registerApp() {
				return true;
			}

			@Override
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				return false;
			}

			@Override
			public boolean isWeiboAppInstalled() {
				return true;
			}

			@Override
			public boolean isWeiboAppSupportAPI() {
				return true;
			}

			@Override
			public int getWeiboAppSupportAPI() {
				return 10351;
			}

			@Override
			public void registerWeiboDownloadListener(IWeiboDownloadListener listener) {
			}

			@Override
			public boolean checkEnvironment(boolean showDownloadDialog) {
				return true;
			}

			@Override
			public boolean sendRequest(BaseRequest request) {
				lastRequest = request;
				return true;
			}

			@Override
			public BaseRequest getLastRequest() {
				return lastRequest;
			}
		};
		lastCreated = api;
		return api;
	}

	/** Stand-in only: the API made by the last createWeiboAPI call, or null. */
	public static IWeiboShareAPI getLastCreated() {
		return lastCreated;
	}
}
