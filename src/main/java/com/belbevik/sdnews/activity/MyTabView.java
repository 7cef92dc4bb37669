/*
 * Hosts the bottom tab strip and switches between the pages that implement IMyTabView. The
 * constructor also fills shared Globle values (device id, version, dates, screen size), so it
 * needs an Activity context that offers the telephony service. init builds one weighted image per
 * tab, gives each view the tab index as its id, and opens tab 0. onClick matches the clicked
 * view's id against each index, shows that page, hides every other page and swaps the tab images
 * to match.
 */
package com.belbevik.sdnews.activity;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belbevik.sdnews.data.Globle;

/**
 * 主界面 tab
 */
public class MyTabView extends RelativeLayout implements View.OnClickListener {

	IMyTabView[] tabitem = null;
	ImageView[] image_ = null;
	Context context;
	/**
	 * Index of the tab whose selected image is shown; starts at 0 because init opens the first
	 * tab.
	 */
	int current_index = 0;

	/**
	 * 构造方法
	 * 
	 */
	public MyTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		// 获取设备唯一标示
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String device_number = tm.getDeviceId();
		// getDeviceId can return null, for example on devices without telephony; the ANDROID_ID
		// setting is used instead.
		if (device_number == null) {
			device_number = android.provider.Settings.System.getString(
					context.getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID);
		}
		// A failure is only logged, and DEVICE_NUMBER is left unchanged.
		try {
			Globle.DEVICE_NUMBER = Globle.getStringMD5String(device_number);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Globle.VERSION = Globle.getAppVersion(context);
		Globle.LASTEST_VERSION = Globle.VERSION;
		// 获取屏幕尺寸
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)this.context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		Globle.SYSTEM_DATE = Globle.getCurrentDate();
		Globle.YESTERDAY_DATE = Globle.getYesterdayDate();
		// Pixel size of the default display, read through the Activity cast above.
		Globle.SCREEN_WIDTH = dm.widthPixels;
		Globle.SCREEN_HEIGHT = dm.heightPixels;
		
		Log.e("w_h", Globle.SCREEN_WIDTH + "--" + Globle.SCREEN_HEIGHT+"--"+dm.density);
	}

	/**
	 * 初始化界面
	 * 
	 */
	public void init(IMyTabView[] tabs) {
		// A null array builds nothing.
		if (tabs != null) {
			tabitem = tabs;
			image_ = new ImageView[tabitem.length];
			LinearLayout linear = new LinearLayout(context);
			LayoutParams params = new LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			linear.setLayoutParams(params);

			for (int i = 0; i < tabitem.length; i++) {
				ImageView img = new ImageView(context);
				img.setBackgroundResource(tabitem[i].getBackGroundImage());

				if (i == 0) {
					tabitem[i].viewDidAppear();
					img.setBackgroundResource(tabitem[i].getSelectImage());
				}

				// Weight 1 on each image gives every tab an equal share of the row; with four
				// tabs, each takes a quarter.
				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1);
				img.setLayoutParams(params1);
				// The id doubles as the tab index that onClick compares against, so the ids run
				// from 0 to n-1.
				img.setId(i);

				image_[i] = img;
				img.setOnClickListener(MyTabView.this);

				linear.addView(img);
			}
			addView(linear);
		}
	}

	@Override
	public void onClick(View v) {

		// Reset on every tab tap, including a tap on the current tab.
		NewsView.VIEW_FLAG = false;

		for (int i = 0; i < tabitem.length; i++) {
			if (v.getId() == i) {
				// Tapping the current tab skips the image swap but still calls viewDidAppear again
				// and hides the others.
				if (i != current_index) {
					current_index = i;
					((ImageView) v).setBackgroundResource(tabitem[i]
							.getSelectImage());
				}

				tabitem[i].viewDidAppear();

			} else {
				tabitem[i].viewDidDisappear();
				image_[i].setBackgroundResource(tabitem[i].getBackGroundImage());
			}

		}
	}
}
