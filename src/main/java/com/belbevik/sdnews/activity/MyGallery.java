package com.belbevik.sdnews.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 组图画廊
 */
public class MyGallery extends Gallery {

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
