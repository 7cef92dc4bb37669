/** Stand-in for the Renren SDK's RenrenException class: a failed call. */
package com.renren.api.connect.android.exception;

public class RenrenException extends Exception {

	private static final long serialVersionUID = 1L;

	public RenrenException(String message) {
		super(message);
	}
}
