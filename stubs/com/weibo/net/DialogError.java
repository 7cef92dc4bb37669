/** Stand-in for the Sina Weibo SDK's DialogError class: a sign-in page error. */
package com.weibo.net;

public class DialogError extends Exception {

	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
