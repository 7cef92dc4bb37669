/** Stand-in for the Renren SDK's RenrenAuthError class: a sign-in error. */
package com.renren.api.connect.android.exception;

public class RenrenAuthError extends RuntimeException {

	private static final long serialVersionUID = 1L;
}
