// Stand-in for the QQ open SDK's IUiListener under its renamed name: the answer to a sign-in or share.
package com.tencent.tauth;

public interface b {

	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
