/** Stand-in for the Sina Weibo SDK's Oauth2AccessTokenHeader class: marks OAuth 2 authorization (no content). */
package com.weibo.net;

public class Oauth2AccessTokenHeader {

	public Oauth2AccessTokenHeader() {
	}
}
