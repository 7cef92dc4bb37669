package com.belbevik.sdnews.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * 关于我们
 */
public class AboutUs extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutus);
	}
}
