/** Stand-in for the Sina Weibo SDK's AccessToken class: the token used to post. */
package com.weibo.net;

public class AccessToken extends Token {

	/** The secret is not needed by the stand-in. */
	public AccessToken(String token, String secret) {
		super(token);
	}
}
