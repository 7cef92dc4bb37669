/*
 * Posts text with a picture to Tencent Weibo using an OAuthV2 object that is already authorized.
 * loginAccount caches the token fields and then calls tencentShare. tencentShare calls TAPI.addPic
 * synchronously on the caller's thread and sends a success or failure message to the handler. The
 * handler shows the toast, cancels MainActivity.MyDialog and, on success, logs a StatService
 * event.
 */
package com.belbevik.sdnews.data;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.belbevik.sdnews.activity.MainActivity;
import com.tencent.weibo.api.TAPI;
import com.tencent.weibo.oauthv2.OAuthV2;

/**
 * 腾讯微博登录授权
 * 
 */
public class TencentWeiboShare {

	OAuthV2 oAuth;
	private static final int MSG_SEND_SUCCESS = 0;
	private static final int MSG_SEND_FAILURE = 1;
	Context context;
	String content = "";
	String pic = "";

	/**
	 * Bound to the constructing thread's looper, so results are shown there even when tencentShare
	 * runs on another thread.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SEND_SUCCESS:
				Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
				StatService.onEvent(context, Globle.EVENT_SHARE_ID, "腾讯微博分享");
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
			}
		}
	};

	/**
	 * Unlike the other share classes in this package, the text is stored without any suffix.
	 */
	public void initData(String content, String pic) {
		this.content = content;
		this.pic = pic;
	}

	public TencentWeiboShare(Context context) {
		this.context = context;
	}

	public void tencentShare(OAuthV2 oAuth) {
		TAPI tAPI = new TAPI("2.a");
		try {
			// Requests the "xml" response format. Success means only that addPic returned without
			// throwing; the response is not checked.
			tAPI.addPic(oAuth, "xml", content, "", pic);
		} catch (Exception e) {
			// On failure the connection is shut down and the failure is shown.
			e.printStackTrace();
			tAPI.shutdownConnection();
			handler.sendEmptyMessage(MSG_SEND_FAILURE);
			return;
		}
		tAPI.shutdownConnection();
		Message mess = new Message();
		mess.what = MSG_SEND_SUCCESS;
		handler.sendMessage(mess);

	}

	public void loginAccount(OAuthV2 oAuth) {

		// Fields are joined with "-": access token, openid, openkey and expiry.
		Globle.serializeCache(context, oAuth.getAccessToken() + "-" + oAuth.getOpenid() + "-" + oAuth.getOpenkey() + "-" + oAuth.getExpiresIn(), Globle.TENCENT_TOKEN_DATA);
		// 设置Token等授权信息
		oAuth.setAccessToken(oAuth.getAccessToken());
		oAuth.setOpenid(oAuth.getOpenid());
		oAuth.setOpenkey(oAuth.getOpenkey());
		// Sharing starts right after caching and uses the content and pic set earlier by initData.
		tencentShare(oAuth);
	}

}
