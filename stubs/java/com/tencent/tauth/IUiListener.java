// Stand-in for the Tencent open SDK IUiListener: the answer to a QQ call.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
