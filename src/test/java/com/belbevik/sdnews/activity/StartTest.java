/*
 * Launches MainActivity against the local server and checks the first screen. This covers the 山东
 * list of 22 rows in channel 8, the weather for 济南, the header and the four tabs with the first
 * one selected. It also checks that the guide image, once tapped, stays hidden on a later launch.
 * A second test presses back on the list and confirms that the exit dialog's positive button kills
 * the process.
 */
package com.belbevik.sdnews.activity;

import static com.belbevik.sdnews.AppTestSupport.idle;
import static com.belbevik.sdnews.AppTestSupport.launch;
import static com.belbevik.sdnews.AppTestSupport.startServer;
import static com.belbevik.sdnews.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Process;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

/** Job 1, the first screen, and job 26, leaving the app. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		startServer();
	}

	@Test
	public void startShowsHeaderWeatherTabsChannelsListAndTheGuideHidesForGood() {
		MainActivity activity = launch();
		ListView list = activity.newsview.list_news;
		// The list and the weather both load in the background, so the wait covers both before any
		// assertion.
		waitFor("the 山东 list and the weather", () -> list.getAdapter() != null && list.getAdapter().getCount() == 22
				&& "3~14℃".equals(activity.tv_weather_temperature.getText().toString()));
		assertEquals("济南", activity.tv_weather_city.getText().toString());
		assertTrue(activity.img_weather_icon.isShown());
		assertEquals("8", NewsView.channel_id);
		assertEquals("1025", NewsView.newsList.get(0).getId());
		// The first row, id 1025, is the one marked by isType.
		assertTrue(NewsView.newsList.get(0).isType());
		assertTrue(activity.findViewById(R.id.relative_head).isShown());
		assertTrue(MainActivity.linear_weather.isShown());
		assertTrue(MainActivity.but_menu.isShown());
		// The tab buttons are the children of mytab's first child. The selected tab uses the _a
		// background and the others use _b.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.mytab)).getChildAt(0);
		assertEquals(4, tabs.getChildCount());
		assertEquals(R.drawable.bt_tapbar_qlxw_a, shadowOf(tabs.getChildAt(0).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.bt_tapbar_yxl_b, shadowOf(tabs.getChildAt(1).getBackground()).getCreatedFromResId());
		assertTrue(activity.findViewById(R.id.relative_news).isShown());
		assertFalse(activity.findViewById(R.id.relative_yxl).isShown());
		assertTrue(activity.findViewById(R.id.linear_channel).isShown());

		// The menu button reveals the img_login entry.
		MainActivity.but_menu.performClick();
		assertTrue(activity.findViewById(R.id.img_login).isShown());

		assertTrue(MainActivity.img_guide1.isShown());
		MainActivity.img_guide1.performClick();
		assertFalse(MainActivity.img_guide1.isShown());
		// The guide stays hidden on a new launch, so tapping it once dismisses it for good.
		launch();
		assertFalse(MainActivity.img_guide1.isShown());
	}

	@Test
	public void backOnTheListAsksAndConfirmingEndsTheApp() {
		MainActivity activity = launch();
		// onKeyDown returns true, consuming back on the list screen, and opens the confirm dialog
		// instead of finishing.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.close_app), shadowOf(dialog).getMessage().toString());
		// ShadowProcess records the kill rather than ending the test JVM, so the test can check it
		// before and after the positive button.
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
