/*
 * Robolectric tests for three screens: the guide tab's grid of ten sites, the about screen reached
 * from the menu, and the MenuPanleView that lays out the menu's four images. The grid and about
 * checks launch the activity after startServer and read which drawable resource each ImageView was
 * built from. The panel test builds its own MenuPanleView, measures and lays it out at 320 by 200
 * pixels, then checks where each image lands.
 */
package com.belbevik.sdnews.activity;

import static com.belbevik.sdnews.AppTestSupport.idle;
import static com.belbevik.sdnews.AppTestSupport.launch;
import static com.belbevik.sdnews.AppTestSupport.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 13, the guide tab, job 22, the about screen, and job 28, the menu panel control. */
@RunWith(RobolectricTestRunner.class)
public class GuideAboutPanelTest {

	MainActivity activity;

	@Before
	public void setUp() throws Exception {
		startServer();
		activity = launch();
	}

	/**
	 * Gives the resource id the ImageView's drawable was created from.
	 */
	private int imageOf(View view) {
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void theGuideTabShowsTenSitesAndATapOpensThatSite() {
		ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.mytab)).getChildAt(0);
		// Tab index 3 is the guide; idle runs the work that the click posted.
		tabs.getChildAt(3).performClick();
		idle();
		assertTrue(activity.daohangview.isShown());
		assertFalse(activity.newsview.isShown());
		GridView grid = (GridView) activity.findViewById(R.id.gridview);
		assertEquals(10, grid.getAdapter().getCount());
		assertEquals(R.drawable.bt_qlw, imageOf(grid.getChildAt(0).findViewById(R.id.item_image)));
		assertEquals(R.drawable.bt_qlsp, imageOf(grid.getChildAt(2).findViewById(R.id.item_image)));

		// Tapping the third site starts an ACTION_VIEW intent for that site's address.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://v.portal.example", browser.getDataString());
	}

	@Test
	public void theMenuOpensTheAboutScreen() {
		MainActivity.but_menu.performClick();
		activity.findViewById(R.id.img_aboutour).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(AboutUs.class.getName(), intent.getComponent().getClassName());
		// Builds the about screen from the intent that was actually started.
		AboutUs about = Robolectric.buildActivity(AboutUs.class, intent).setup().get();
		View picture = about.findViewById(R.id.img_about);
		assertTrue(picture.isShown());
		assertEquals(R.drawable.pic_aboutus, imageOf(picture));
	}

	@Test
	public void theMenuPanelLaysItsFourImagesInARowAlongTheBottom() {
		MenuPanleView panel = new MenuPanleView(activity, Robolectric.buildAttributeSet().build());
		assertEquals(4, panel.getChildCount());
		int[] images = { R.drawable.bt_loginsign, R.drawable.bt_wifi, R.drawable.bt_setting, R.drawable.bt_aboutour };
		panel.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		panel.layout(0, 0, 320, 200);
		for (int i = 0; i < 4; i++) {
			View image = panel.getChildAt(i);
			assertEquals(images[i], imageOf(image));
			// Each image reaches the bottom edge, has height and starts where the one before ends,
			// so the four lie side by side along the bottom.
			assertEquals(200, image.getBottom());
			assertTrue(image.getHeight() > 0);
			if (i > 0) {
				assertEquals(panel.getChildAt(i - 1).getRight(), image.getLeft());
			}
		}
	}
}
