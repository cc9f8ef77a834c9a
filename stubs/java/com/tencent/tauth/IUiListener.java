/* Stand-in for the Tencent QQ connect SDK (IUiListener), which is not served: the outcome callbacks of a QQ request. */
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
