/** Stand-in for the Sina Weibo SDK's WeiboDialogListener interface: the outcome of sign-in. */
package com.weibo.net;

import android.os.Bundle;

public interface WeiboDialogListener {

	void onComplete(Bundle values);

	void onError(DialogError e);

	void onCancel();

	void onWeiboException(WeiboException e);
}
