/*
 * Hosts the Settings activity inside this ActivityGroup: onCreate clears the containerBody layout,
 * starts Settings through the local activity manager under the id "settings" and adds its window's
 * decor view, while the back button finishes this screen.
 */
package com.belbevik.sdnews.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

/**
 * set 设置
 */

public class SettingsFrame extends ActivityGroup {

	private RelativeLayout container = null;
	
	Button but_back = null;

	//创建主界面
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_frame);
		
		but_back = (Button)findViewById(R.id.but_back);
		but_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
				
			}
		});
		
		container = (RelativeLayout) this.findViewById(R.id.containerBody);
		container.removeAllViews();
		
		// 在容器中嵌入设置界面
		Intent intent = new Intent(this, Settings.class);
		// The embedded screen appears by adding its decor view; removeAllViews above leaves it as
		// the container's only child.
		Window window = getLocalActivityManager().startActivity("settings", intent);
		
		View decorView = window.getDecorView();
		container.addView(decorView);
		
	
	}

	
	

}
