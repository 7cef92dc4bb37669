/*
 * Shows a sign-up form for the current news item and submits it in the background. The submit
 * button checks that a user is logged in and that the text is not blank, then starts
 * BaomingThread. The thread sends the user id, the item's share link and the URL-encoded text to
 * Globle.BAOMING_URL. It passes the reply's status and message to the handler, which runs on the
 * main thread. The handler shows a toast for the reply code, records a StatService event and
 * closes the activity.
 */
package com.belbevik.sdnews.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.belbevik.sdnews.data.Globle;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Baoming extends Activity implements View.OnClickListener {
	protected static final int MSG_BAOMING_COMPLITE = 0;
	View view;// 空间视图
	LayoutInflater layoutInflater;

	/**
	 * Created while the activity is built, so it processes messages on the main thread, where
	 * toasts and finish() are allowed.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_BAOMING_COMPLITE:
				String status = msg.getData().getString("status");
				String message = msg.getData().getString("message");
				msg.getData().getString("contain");
				// Only status "sucess" with message "1" counts as success; for example, "sucess"
				// with "2" shows the already-joined toast. Empty values, sent when there was no
				// reply or it could not be parsed, reach the final network-error branch.
				if ("sucess".equals(status) && "1".equals(message)) {
					Toast.makeText(Baoming.this, "报名成功", Toast.LENGTH_SHORT)
							.show();
					StatService.onEvent(Baoming.this,
							Globle.EVENT_BAOMING_ID, "报名成功");
				} else if ("0".equals(message)) {// 参数错误
					Toast.makeText(Baoming.this, "参数错误", Toast.LENGTH_SHORT)
							.show();
				} else if ("2".equals(message)) {// 已经参加了此活动
					Toast.makeText(Baoming.this, "您已经参加过此活动",
							Toast.LENGTH_SHORT).show();
				} else if ("3".equals(message)) {// 没有此活动
					Toast.makeText(Baoming.this, "没有此活动", Toast.LENGTH_SHORT)
							.show();
				} else if ("4".equals(message)) {// 活动不存在
					Toast.makeText(Baoming.this, "活动不存在", Toast.LENGTH_SHORT)
							.show();
				} else if ("5".equals(message)) {// 活动已经停止报名
					Toast.makeText(Baoming.this, "活动已经停止报名",
							Toast.LENGTH_SHORT).show();
				} else { // 其他错误
					Toast.makeText(Baoming.this, "报名失败，请检查网络", Toast.LENGTH_SHORT)
							.show();
				}
				// A failure event is counted for every answer but a success.
				if (!("sucess".equals(status) && "1".equals(message)))
					StatService.onEvent(Baoming.this, Globle.EVENT_BAOMING_ID, "报名失败");
				// Closes the screen after every reply, success or not.
				Baoming.this.finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.baoming);
		layoutInflater = LayoutInflater.from(this);

		// Declared final so the click listener below can disable it.
		final Button btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String uid = Globle.CURRENT_USER_ID;
				String url = NewsView.qilunews.getSharelink();
				EditText txtMsg=(EditText)findViewById(R.id.txt_msg);
				String message = txtMsg.getText().toString();

				// An empty CURRENT_USER_ID is treated as not logged in, and the form is closed.
				if (uid.length() <= 0) {
					Toast.makeText(Baoming.this, "请先登录",
							Toast.LENGTH_LONG).show();
					finish();
				} else if (message != null && message.trim().length() <= 0) {
					Toast.makeText(Baoming.this, "请输入内容",
							Toast.LENGTH_LONG).show();
				} else {
					new BaomingThread(uid, url, message).start();
					// Disabling the button stops a second tap from starting a parallel request.
					btn_submit.setBackgroundResource(R.drawable.bt_mes_bm_b);
					btn_submit.setEnabled(false);
				}
			}
		});
		view = layoutInflater.inflate(R.layout.baoming, null);
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Baoming.this.finish();
			}
		});

	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Holds the values read on the main thread and posts its result through the outer activity's
	 * handler.
	 */
	class BaomingThread extends Thread {
		private String uid;
		private String url;
		private String message;

		public BaomingThread(String uid, String url, String message) {
			this.uid = uid;
			this.url = url;
			this.message = message;
		}

		public void run() {
			String baomingUrl = Globle.BAOMING_URL;
			// Encoding turns quotes into %22 and "a b" into "a+b", so the text cannot break the
			// JSON built below.
			String mContain = URLEncoder.encode(message);
			String mUid = uid;
			String mUrl = url;
			String mKey = Globle.BAOMING_SUBMIT_KEY;
			String mFrom = "1";
			String mAction = "join";

			// If this check fails, no message is posted and the activity stays open with the
			// button disabled.
			if (mUid.length() > 0
					&& (mContain == null || mContain.trim().length() > 0)) {

				// The uid and url values go in unescaped, so they must not contain a double quote
				// or backslash, or the JSON becomes invalid.
				String data = "{\"contain\":\"" + mContain + "\",\"uid\":\""
						+ mUid + "\",\"url\":\"" + mUrl + "\",\"key\":\""
						+ mKey + "\",\"from\":\"" + mFrom
						+ "\",\"action\":\"" + mAction + "\"}";
				// The string returned by Globle.encode is what gets posted as the single form
				// field jsonData.
				data = Globle.encode(data);

				ArrayList<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
				nvps.add(new BasicNameValuePair("jsonData", data));
				JSONObject jsonObject = Globle.getJsonObject(baomingUrl, nvps);

				// Both values default to empty, so a null reply or a missing key leads the handler
				// to its network-error branch.
				String status = "";
				String message = "";
				if (jsonObject != null) {
					try {
						status = jsonObject.getString("status");
						message = jsonObject.getString("message");

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				Message msg = new Message();
				msg.what = MSG_BAOMING_COMPLITE;
				Bundle bundle = new Bundle();
				bundle.putString("status", status);
				bundle.putString("message", message);
				bundle.putString("contain", mContain);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}
	}
}
