/** Stand-in for the Sina Weibo SDK's Oauth2AccessToken class: the answer of the token exchange. */
package com.weibo.net;

public class Oauth2AccessToken {

	private final String token;
	private final long expiresIn;

	Oauth2AccessToken(String token, long expiresIn) {
		this.token = token;
		this.expiresIn = expiresIn;
	}

	public String getToken() {
		return token;
	}

	/** Expiry in seconds. */
	public long getExpiresIn() {
		return expiresIn;
	}
}
