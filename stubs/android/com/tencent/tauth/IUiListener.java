// Stand-in for the QQ open SDK (not the real SDK): receives the end of a QQ request.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
