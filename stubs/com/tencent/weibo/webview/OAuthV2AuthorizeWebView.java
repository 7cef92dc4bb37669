/** Stand-in for the Tencent Weibo SDK's OAuthV2AuthorizeWebView activity: signs in at once and returns result code 2 with the "oauth" extra filled (no network, no page). */
package com.tencent.weibo.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.weibo.oauthv2.OAuthV2;

import java.util.Random;

public class OAuthV2AuthorizeWebView extends Activity {

	private static final Random RANDOM = new Random();

	/** Fills the given OAuthV2 with values of its own (no "-" in them) and finishes. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OAuthV2 oauth = (OAuthV2) getIntent().getSerializableExtra("oauth");
		if (oauth == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		oauth.setAccessToken("qqtoken" + Long.toHexString(RANDOM.nextLong()));
		oauth.setOpenid("qqopenid" + Long.toHexString(RANDOM.nextLong()));
		oauth.setOpenkey("qqopenkey" + Long.toHexString(RANDOM.nextLong()));
		oauth.setExpiresIn("604800");
		setResult(2, new Intent().putExtra("oauth", oauth));
		finish();
	}
}
