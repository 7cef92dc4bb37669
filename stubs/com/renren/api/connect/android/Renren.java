/** Stand-in for the Renren SDK's Renren class: sign-in completes at once with a token of its own; a status is only logged (no network). */
package com.renren.api.connect.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.renren.api.connect.android.exception.RenrenException;
import com.renren.api.connect.android.status.StatusSetRequestParam;
import com.renren.api.connect.android.view.RenrenAuthListener;

import java.util.Random;

public class Renren {

	private static final Random RANDOM = new Random();

	private String accessToken;

	/** The app's keys are not needed by the stand-in. */
	public Renren(String apiKey, String secret, String appId, Context context) {
	}

	/** Keeps a token of its own and hands it to the listener as "access_token". */
	public void authorize(Activity activity, RenrenAuthListener listener) {
		accessToken = "renrentoken" + Long.toHexString(RANDOM.nextLong());
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		listener.onComplete(values);
	}

	/** Throws if not signed in, else logs the status text and answers. */
	public String publishStatus(StatusSetRequestParam param) throws RenrenException {
		if (accessToken == null) {
			throw new RenrenException("not authorized");
		}
		Log.i("Renren", "status " + param.getStatus());
		return "{\"result\":1}";
	}
}
