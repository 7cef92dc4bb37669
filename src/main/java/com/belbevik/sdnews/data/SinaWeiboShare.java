/*
 * Shares text, optionally with an image, to Sina Weibo through OAuth2. initData sets the text and
 * picture, and loginAccount configures the Weibo singleton and sends MSG_SEND_OAUTH so the handler
 * opens the authorization dialog. AuthDialogListener exchanges the returned code for a token,
 * installs and caches it, then calls shareWeibo. upload posts asynchronously with this object as
 * the request listener, and its callbacks send a success or failure message back to the handler.
 * The handler shows a toast, cancels MainActivity.MyDialog and, on success, logs a StatService
 * event.
 */
package com.belbevik.sdnews.data;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.belbevik.sdnews.activity.MainActivity;
import com.weibo.net.AccessToken;
import com.weibo.net.AsyncWeiboRunner;
import com.weibo.net.DialogError;
import com.weibo.net.Oauth2AccessToken;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboDialogListener;
import com.weibo.net.WeiboException;
import com.weibo.net.WeiboParameters;

import java.io.IOException;

/**
 * 新浪微博登录授权
 * 
 */
public class SinaWeiboShare implements View.OnClickListener, AsyncWeiboRunner.RequestListener {

	/**
	 * Set from a successful token exchange; a failed exchange shares nothing and leaves them as
	 * they were.
	 */
	String token = "";
	String expires_in = "";

	/**
	 * These message codes are the only ones the handler acts on.
	 */
	private static final int MSG_SEND_SUCCEED = 0;
	private static final int MSG_SEND_FAILURE = 1;
	private static final int MSG_SEND_OAUTH = 2;
	/**
	 * Null until loginAccount runs; both the authorize step and the token caching dereference it.
	 */
	public Weibo weibo;
	Context context;
	String content = "";
	String pic = "";

	/**
	 * Created along with the object, so it runs on the looper of the constructing thread; the
	 * request callbacks route their toasts through it.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SEND_SUCCEED:
				Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
				StatService.onEvent(context, Globle.EVENT_SHARE_ID, "新浪微博分享");
				if (MainActivity.MyDialog != null) {
					MainActivity.MyDialog.cancel();
				}
				break;

			case MSG_SEND_FAILURE:
				Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
				if (MainActivity.MyDialog != null) {
					MainActivity.MyDialog.cancel();
				}
				break;

			case MSG_SEND_OAUTH:
				// The cast requires the context to be an Activity.
				weibo.authorize((Activity) context, new AuthDialogListener());
				break;

			}
		}
	};

	public void initData(String content, String pic) {
		// A fixed suffix is appended to the status text before it is posted.
		this.content = content + "点击查看";
		this.pic = pic;
	}

	public SinaWeiboShare(Context context) {
		this.context = context;

	}

	@Override
	public void onClick(View v) {

	}


	class AuthDialogListener implements WeiboDialogListener {

		@Override
		public void onComplete(Bundle values) {
			String code = values.getString("code"); // 此处获取Authorization
													// Code

			Oauth2AccessToken accessToken1 = null;
			try {
				// Exchanges the authorization code for an OAuth2 token synchronously, on the
				// thread that delivers the dialog callback.
				accessToken1 = Weibo.getInstance().getOauth2AccessToken(context, Globle.CONSUMER_KEY, Globle.CONSUMER_SECRET, code, Globle.REDIRECT_URI);
			} catch (WeiboException e) {
				e.printStackTrace();
			}
			// If the exchange threw, accessToken1 is null: the failure is shown and nothing is
			// cached or shared.
			if (accessToken1 != null) {
				// 此处获取Access Token
				token = accessToken1.getToken();
				expires_in = String.valueOf(accessToken1.getExpiresIn());
			} else {
				handler.sendEmptyMessage(MSG_SEND_FAILURE);
				return;
			}
			// The AccessToken pairs the new token with the consumer secret and the expiry. It is
			// set on the singleton, which upload later uses through the weibo field.
			AccessToken accessToken = new AccessToken(token, Globle.CONSUMER_SECRET);

			accessToken.setExpiresIn(expires_in);
			Weibo.getInstance().setAccessToken(accessToken);

			// The cached value has the form "<token>-<code>-<expires_in>" and is stored under
			// Globle.SINA_TOKEN_DATA. Here weibo is the instance that loginAccount took from
			// Weibo.getInstance().
			Globle.serializeCache(context, weibo.getAccessToken().getToken() + "-" + code + "-" + expires_in, Globle.SINA_TOKEN_DATA);

			shareWeibo(weibo);
		}

		@Override
		public void onError(DialogError e) {
			// Dialog errors and cancellation only show a toast; no message is sent, so
			// MainActivity.MyDialog is not cancelled on these paths.
			Toast.makeText(context.getApplicationContext(), "授权错误 : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(context.getApplicationContext(), "取消授权", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(context.getApplicationContext(), "授权异常 : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}

	}

	/*
	 * 分享到新浪微博
	 */
	public void shareWeibo(Weibo weibo) {

		try {
			// Only exceptions thrown while starting the request are caught here; results arrive
			// later through onComplete, onIOException or onError. Empty lon and lat mean no
			// location is sent.
			upload(weibo, Weibo.getAppKey(), pic, content, "", "");
		} catch (WeiboException e) {

			e.printStackTrace();
		}

	}

	/**
	 * upload
	 * 
	 * @param weibo
	 *            weibo
	 * @param source
	 *            source
	 * @param file
	 *            file
	 * @param status
	 *            status
	 * @param lon
	 *            lon
	 * @param lat
	 *            lat
	 * @throws WeiboException
	 *             WeiboException
	 */
	private void upload(Weibo weibo, String source, String file, String status, String lon, String lat) throws WeiboException {
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("source", source);
		bundle.add("status", status);
		if (!TextUtils.isEmpty(lon)) {
			bundle.add("lon", lon);
		}
		if (!TextUtils.isEmpty(lat)) {
			bundle.add("lat", lat);
		}
		String url = null;
		// A non-empty picture switches the endpoint from statuses/update.json to
		// statuses/upload.json and adds the pic parameter.
		if (file != null && !"".equals(file)) {
			bundle.add("pic", file);
			url = Weibo.SERVER + "statuses/upload.json";
		} else {
			url = Weibo.SERVER + "statuses/update.json";
		}
		AsyncWeiboRunner weiboRunner = new AsyncWeiboRunner(weibo);
		weiboRunner.request(context, url, bundle, "POST", this);
	}

	@Override
	public void onComplete(String response) {
		Message mess = new Message();
		// Any completed response counts as success; the response body is not inspected.
		mess.what = MSG_SEND_SUCCEED;
		handler.sendMessage(mess);
	}

	@Override
	public void onIOException(IOException e) {
		Message mess = new Message();
		mess.what = MSG_SEND_FAILURE;
		handler.sendMessage(mess);
	}

	@Override
	public void onError(WeiboException e) {
		Message mess = new Message();
		mess.what = MSG_SEND_FAILURE;
		handler.sendMessage(mess);
	}

	public void loginAccount() {

		weibo = Weibo.getInstance();

		// The authorize call is not made here but deferred to the handler through MSG_SEND_OAUTH,
		// after the singleton has its consumer config and redirect URL.
		weibo.setupConsumerConfig(Globle.CONSUMER_KEY, Globle.CONSUMER_SECRET);
		weibo.setRedirectUrl(Globle.REDIRECT_URI);

		Message mess = new Message();
		mess.what = MSG_SEND_OAUTH;
		handler.sendMessage(mess);
	}

}
