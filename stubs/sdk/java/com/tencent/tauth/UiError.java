// Stand-in for the QQ open SDK (share error): the message IUiListener.onError receives.
package com.tencent.tauth;

public class UiError {

	public String errorMessage;
}
