/** Stand-in for the Sina Weibo SDK's Token class: a token string and its expiry. */
package com.weibo.net;

public class Token {

	private final String token;
	private String expiresIn = "";

	protected Token(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}

	/** Expiry in seconds, as text. */
	public void setExpiresIn(String expiresIn) {
		this.expiresIn = expiresIn;
	}
}
