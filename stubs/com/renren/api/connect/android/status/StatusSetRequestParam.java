/** Stand-in for the Renren SDK's StatusSetRequestParam class: the text of a status to publish. */
package com.renren.api.connect.android.status;

public class StatusSetRequestParam {

	private final String status;

	public StatusSetRequestParam(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}
}
