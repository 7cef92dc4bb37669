package com.belbevik.sdnews.activity;

import static com.belbevik.sdnews.AppTestSupport.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the first screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startShowsHeaderTabsAndChannelsAndTheGuideHidesForGood() {
		MainActivity activity = launch();
		assertTrue(activity.findViewById(R.id.relative_head).isShown());
		assertTrue(MainActivity.linear_weather.isShown());
		assertTrue(MainActivity.but_menu.isShown());
		ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.mytab)).getChildAt(0);
		assertEquals(4, tabs.getChildCount());
		assertEquals(R.drawable.bt_tapbar_qlxw_a, shadowOf(tabs.getChildAt(0).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.bt_tapbar_yxl_b, shadowOf(tabs.getChildAt(1).getBackground()).getCreatedFromResId());
		assertTrue(activity.findViewById(R.id.relative_news).isShown());
		assertFalse(activity.findViewById(R.id.relative_yxl).isShown());
		assertTrue(activity.findViewById(R.id.linear_channel).isShown());

		MainActivity.but_menu.performClick();
		assertTrue(activity.findViewById(R.id.img_login).isShown());

		assertTrue(MainActivity.img_guide1.isShown());
		MainActivity.img_guide1.performClick();
		assertFalse(MainActivity.img_guide1.isShown());
		launch();
		assertFalse(MainActivity.img_guide1.isShown());
	}
}
