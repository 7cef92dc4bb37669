/** Stand-in for the Sina Weibo SDK's Utility class: keeps the authorization header kind. */
package com.weibo.net;

public class Utility {

	private static Oauth2AccessTokenHeader authorization;

	public static void setAuthorization(Oauth2AccessTokenHeader header) {
		authorization = header;
	}
}
