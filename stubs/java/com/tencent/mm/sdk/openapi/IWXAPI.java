// Stand-in for the WeChat SDK IWXAPI: the WeChat share service. The stand-in sends nothing; it keeps the last request.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(SendMessageToWX.Req req);

	/** Stand-in only: the last request handed to sendReq, or null. */
	SendMessageToWX.Req getLastReq();
}
