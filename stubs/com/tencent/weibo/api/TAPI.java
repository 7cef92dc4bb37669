/** Stand-in for the Tencent Weibo SDK's TAPI class: logs a post and answers at once (no network). */
package com.tencent.weibo.api;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.weibo.oauthv2.OAuthV2;

public class TAPI {

	public TAPI(String apiVersion) {
	}

	/** Throws if the oauth has no access token, else logs the post and answers. */
	public String addPic(OAuthV2 oauth, String format, String content, String clientip, String picpath) throws Exception {
		if (oauth == null || TextUtils.isEmpty(oauth.getAccessToken())) {
			throw new Exception("not authorized");
		}
		Log.i("TAPI", "add content=" + content + " pic=" + picpath);
		return "<root><ret>0</ret><msg>ok</msg></root>";
	}

	/** Nothing to close. */
	public void shutdownConnection() {
	}
}
