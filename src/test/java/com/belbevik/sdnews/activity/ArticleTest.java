/*
 * Robolectric tests that open articles from the news list loaded by launchWithNews and read the
 * HTML that NewsView put into its WebView. One test checks what the page contains and that both
 * the back button and the back key return to the list without asking to close the app. The other
 * sends taps to the left and right edges to step between neighbouring articles, checking the
 * "n/total" toast and the toast shown at either end.
 */
package com.belbevik.sdnews.activity;

import static com.belbevik.sdnews.AppTestSupport.lastToast;
import static com.belbevik.sdnews.AppTestSupport.launchWithNews;
import static com.belbevik.sdnews.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 4 and 5: an article, back to the list, and its neighbours. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

	MainActivity activity;
	MyListView list;

	@Before
	public void setUp() throws Exception {
		activity = launchWithNews();
		list = activity.newsview.list_news;
	}

	private String page() {
		return shadowOf(NewsView.webView).getLastLoadDataWithBaseURL().data;
	}

	/**
	 * Waits on VIEW_FLAG, so the flag must be false before the call or the wait ends at once.
	 */
	private void open(int position) {
		list.performItemClick(list.getChildAt(position), position, position);
		waitFor("the article", () -> NewsView.VIEW_FLAG);
	}

	/**
	 * A DOWN and then an UP 50 ms later at x 5, y 100 go straight to the activity's onTouch with
	 * the edge view, which it treats as a tap on that edge.
	 */
	private void tap(View edge) {
		long t = SystemClock.uptimeMillis();
		activity.onTouch(edge, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 100, 0));
		activity.onTouch(edge, MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 100, 0));
	}

	@Test
	public void anArticleShowsItsPageAndBothBacksReturnToTheList() {
		// List positions run one ahead of newsList indexes, so position 2 opens item 1.
		String title = NewsView.newsList.get(1).getTitle1();
		open(2);
		assertTrue(NewsView.relative_content.isShown());
		assertFalse(NewsView.relative_newslist.isShown());
		String page = page();
		assertTrue(page, page.contains("<h1>" + title + "</h1>"));
		assertTrue(page.contains(NewsView.qilunews.getSource() + " " + NewsView.qilunews.getDate()));
		assertTrue(NewsView.qilunews.getDate().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertFalse(page.contains("[$"));
		assertTrue(MainActivity.but_share.isShown());

		MainActivity.but_back.performClick();
		assertTrue(NewsView.relative_newslist.isShown());
		assertFalse(NewsView.relative_content.isShown());

		open(3);
		// The back key must also return to the list and must not raise the close-app dialog.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(NewsView.relative_newslist.isShown());
		assertFalse("exit asked", activity.getString(R.string.close_app).equals(
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
	}

	@Test
	public void theEdgesShowTheNeighboursAndSayWhenThereAreNone() {
		open(1);
		// The toast gives position over total: the first of 20 articles.
		assertEquals("1/20", lastToast());
		String second = NewsView.newsList.get(1).getTitle1();
		tap(MainActivity.relative_right);
		assertEquals("2/20", lastToast());
		waitFor("the next article", () -> page().contains(second));
		tap(MainActivity.relative_left);
		assertEquals("1/20", lastToast());
		tap(MainActivity.relative_left);
		assertEquals("没有了！", lastToast());

		MainActivity.but_back.performClick();
		// The flag is reset so that open(20) waits for the new article rather than passing on the
		// old one.
		NewsView.VIEW_FLAG = false;
		open(20);
		assertEquals("20/20", lastToast());
		tap(MainActivity.relative_right);
		assertEquals("没有了！", lastToast());
	}
}
