// Stand-in for the Sina Weibo SDK request base: what IWeiboShareAPI.sendRequest takes, named by its transaction.
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
	public String transaction;
}
