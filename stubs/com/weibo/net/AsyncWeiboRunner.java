/** Stand-in for the Sina Weibo SDK's AsyncWeiboRunner class: logs a post and reports success at once, on the calling thread (no network). */
package com.weibo.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

import java.io.IOException;

public class AsyncWeiboRunner {

	/** How the outcome of a request is reported. */
	public interface RequestListener {

		void onComplete(String response);

		void onIOException(IOException e);

		void onError(WeiboException e);
	}

	private final Weibo weibo;

	public AsyncWeiboRunner(Weibo weibo) {
		this.weibo = weibo;
	}

	/** Reports an error if no access token was set, else logs the post and answers with its text. */
	public void request(Context context, String url, WeiboParameters params, String httpMethod, RequestListener listener) {
		AccessToken token = weibo.getAccessToken();
		if (token == null || TextUtils.isEmpty(token.getToken())) {
			listener.onError(new WeiboException("not authorized"));
			return;
		}
		String status = params.get("status");
		String pic = params.get("pic");
		Log.i("Weibo", "post " + url + " status=" + status + " pic=" + pic);
		listener.onComplete("{\"id\":" + System.currentTimeMillis() + ",\"text\":" + JSONObject.quote(status) + "}");
	}
}
