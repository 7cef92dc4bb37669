/*
 * Builds, in code at inflation time, a horizontal bottom-aligned bar of four image views; the bar
 * adds no click handling of its own.
 */
package com.belbevik.sdnews.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Menu
 */
public class MenuPanleView extends LinearLayout {
	

	ImageView img_login = null;
	ImageView img_wifi = null;
	ImageView img_setting = null;
	ImageView img_aboutour = null;

	Context context;

	public MenuPanleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Called from the constructor, so the four images exist as soon as the layout is inflated.
		initView();
	}

	public void initView() {
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setGravity(Gravity.BOTTOM);
		img_login = new ImageView(context);
		img_wifi = new ImageView(context);
		img_setting = new ImageView(context);
		img_aboutour = new ImageView(context);
		img_login.setImageDrawable(getResources().getDrawable(
				R.drawable.bt_loginsign));
		img_wifi.setImageDrawable(getResources().getDrawable(
				R.drawable.bt_wifi));
		img_setting.setImageDrawable(getResources().getDrawable(
				R.drawable.bt_setting));
		img_aboutour.setImageDrawable(getResources().getDrawable(
				R.drawable.bt_aboutour));
		// The order of addView sets the left-to-right order on screen.
		addView(img_login);
		addView(img_wifi);
		addView(img_setting);
		addView(img_aboutour);
		
		// Replaces the size given in XML, so the bar wraps its images in both directions.
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(lp);
		
	}
}
