// Stand-in for the QQ open SDK (share listener): Tencent calls onComplete when a share is recorded.
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
