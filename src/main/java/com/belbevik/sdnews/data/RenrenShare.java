/*
 * Posts a text status to Renren after the user authorizes in an Activity. Callers set the text
 * with initData and then call oauthLogin. The listener's onComplete posts the publish to the
 * handler, which reports the outcome with a toast and logs a StatService event on success. The
 * cancel callbacks do nothing.
 */
package com.belbevik.sdnews.data;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.renren.api.connect.android.Renren;
import com.renren.api.connect.android.exception.RenrenAuthError;
import com.renren.api.connect.android.exception.RenrenException;
import com.renren.api.connect.android.status.StatusSetRequestParam;
import com.renren.api.connect.android.view.RenrenAuthListener;
import com.weibo.android.R;

/**
 * renren 登录授权
 * 
 */
public class RenrenShare {

	Handler handler;
	Context context;
	String content;
	String url;
	String imgurl;
	private Renren renren;

	public RenrenShare(Context context) {
		this.context = context;
		// The Handler binds to the looper of the thread that runs the constructor, and that is
		// where the publish call and the toasts run.
		this.handler = new Handler();
		renren = new Renren("YOUR_RENREN_API_KEY", "YOUR_RENREN_SECRET", "YOUR_RENREN_APP_ID", context);
	}

	public void initData(String content, String url, String imgurl) {
		// A space is appended to the status text. The URL and image fields are stored, but the
		// publish uses only content.
		this.content = content + " ";
		this.url = url;
		this.imgurl = imgurl;
	}

	public void oauthLogin() {

		// The context must be an Activity, or the cast throws ClassCastException.
		renren.authorize((Activity) context, listener);
	}

	final RenrenAuthListener listener = new RenrenAuthListener() {

		@Override
		public void onRenrenAuthError(RenrenAuthError renrenAuthError) {

			handler.post(new Runnable() {

				@Override
				public void run() {

					Toast.makeText(context, context.getString(R.string.auth_failed), Toast.LENGTH_SHORT).show();
				}
			});
		}

		@Override
		public void onComplete(Bundle values) {
			// The authorization values are kept in the bundle field; nothing in this class reads
			// them.
			bundle = values;
			handler.post(new Runnable() {

				@Override
				public void run() {
					try {

						// onComplete reads content, so initData must be called before
						// authorization finishes.
						StatusSetRequestParam ssp = new StatusSetRequestParam(content);
						renren.publishStatus(ssp);
						Toast.makeText(context, context.getString(R.string.publish_success), Toast.LENGTH_SHORT).show();
						StatService.onEvent(context, Globle.EVENT_SHARE_ID, "人人网分享");
					} catch (RenrenException e) {
						e.printStackTrace();
						Toast.makeText(context, context.getString(R.string.publish_failed), Toast.LENGTH_SHORT).show();
					} catch (Throwable e) {
						e.printStackTrace();
						Toast.makeText(context, context.getString(R.string.publish_failed), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}

		@Override
		public void onCancelLogin() {

		}

		@Override
		public void onCancelAuth(Bundle values) {

		}

	};

	Bundle bundle;
}
