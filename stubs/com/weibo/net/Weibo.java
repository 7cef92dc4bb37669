/** Stand-in for the Sina Weibo SDK's Weibo class: keeps the consumer config and the access token (no network; sign-in completes at once). */
package com.weibo.net;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Random;

public class Weibo {

	/** Base address that request urls are built on. */
	public static final String SERVER = "https://api.weibo.com/2/";

	private static final Random RANDOM = new Random();
	private static Weibo instance;
	private static String appKey = "";

	private String redirectUrl = "";
	private AccessToken accessToken;

	private Weibo() {
	}

	/** The one shared instance. */
	public static synchronized Weibo getInstance() {
		if (instance == null) {
			instance = new Weibo();
		}
		return instance;
	}

	/** Keeps the consumer key (the secret is not needed by the stand-in). */
	public void setupConsumerConfig(String key, String secret) {
		appKey = key;
	}

	public void setRedirectUrl(String url) {
		redirectUrl = url;
	}

	/** The consumer key configured, or "" before any configuration. */
	public static String getAppKey() {
		return appKey;
	}

	/** Completes at once: hands the listener a "code" of the stand-in's own (no "-" in it). */
	public void authorize(Activity activity, WeiboDialogListener listener) {
		Bundle values = new Bundle();
		values.putString("code", "sinacode" + Long.toHexString(RANDOM.nextLong()));
		values.putString("redirect_uri", redirectUrl);
		listener.onComplete(values);
	}

	/** Exchanges a code for a token of the stand-in's own (no "-" in it), valid for a day. */
	public Oauth2AccessToken getOauth2AccessToken(Context context, String key, String secret, String code, String redirectUri) throws WeiboException {
		if (TextUtils.isEmpty(code)) {
			throw new WeiboException("no authorization code");
		}
		return new Oauth2AccessToken("sinatoken" + Long.toHexString(RANDOM.nextLong()), 86400L);
	}

	public void setAccessToken(AccessToken token) {
		accessToken = token;
	}

	/** The token last set, or null. */
	public AccessToken getAccessToken() {
		return accessToken;
	}
}
