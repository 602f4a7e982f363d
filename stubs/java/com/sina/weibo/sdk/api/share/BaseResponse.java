// Stand-in for the Sina Weibo SDK BaseResponse: the Weibo client's answer to a share (code and message).
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	public int errCode;
	public String errMsg;
}
