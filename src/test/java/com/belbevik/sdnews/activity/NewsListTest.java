/*
 * Tests of MainActivity's news list against the test server, each starting from launchWithNews
 * with the 山东 channel loaded. They switch channel by tapping its image, click the footer to append
 * the next page, and fake a pull-down with raw touch events. Checks read the adapter count and the
 * shared static NewsView.newsList. The thumbnail test compares each row's background before and
 * after pending work runs. The last test sets newsList to null to check that loading more still
 * releases NewsView.LOADNEWS_LOCK.
 */
package com.belbevik.sdnews.activity;

import static com.belbevik.sdnews.AppTestSupport.idle;
import static com.belbevik.sdnews.AppTestSupport.launchWithNews;
import static com.belbevik.sdnews.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.belbevik.sdnews.bean.QiLuNewsBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2 and 3: the channels, refreshing the list and loading more. */
@RunWith(RobolectricTestRunner.class)
public class NewsListTest {

	MainActivity activity;
	MyListView list;

	@Before
	public void setUp() throws Exception {
		activity = launchWithNews();
		list = activity.newsview.list_news;
	}

	private String title(int row) {
		// Reads the title the adapter holds for the row, not the drawn view, so it does not depend
		// on which rows are on screen.
		return ((NewsListAdapter.NewsListInfo) list.getAdapter().getItem(row)).news_title;
	}

	@Test
	public void aChannelShowsItsListAndBackToAChannelKeepsItsPlace() {
		// Row 10 is scrolled to first so that the return to 山东 can be checked for keeping its
		// place.
		list.setSelection(10);
		waitFor("the scroll", () -> list.getFirstVisiblePosition() == 10);
		activity.findViewById(R.id.img_tiyu).performClick();
		waitFor("the 体育 list", () -> list.getAdapter().getCount() == 5 && list.isShown());
		assertEquals("5", NewsView.channel_id);
		assertTrue(title(1).length() > 0);
		QiLuNewsBean first = NewsView.newsList.get(0);
		assertEquals("2003", first.getId());

		activity.findViewById(R.id.img_shandong).performClick();
		waitFor("the 山东 list again", () -> list.getAdapter().getCount() == 22 && list.isShown());
		// 11, one past the 10 selected above, is the position the list is expected to restore.
		assertEquals(11, list.getFirstVisiblePosition());
	}

	@Test
	public void theFooterAppendsTheNextPageAndPullingDownReloads() {
		// The footer click asks for the next page; the adapter count grows from 22 to 27, and
		// newsList holds id 1001 at index 24.
		activity.findViewById(R.id.relative_footer).performClick();
		waitFor("the next page", () -> list.getAdapter().getCount() == 27);
		assertEquals("1001", NewsView.newsList.get(24).getId());

		// A drag from y=10 down to y=450 in 30-pixel steps, all timed from one down time, is long
		// enough for MyListView to start a reload when released.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 30; y <= 450; y += 30) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 450, 0));
		// After the reload the adapter is back to the first page's 22 rows, and the appended page
		// is gone.
		waitFor("the reloaded list", () -> list.getAdapter().getCount() == 22);
		assertEquals("1006", NewsView.newsList.get(19).getId());
	}

	@Test
	public void aThumbnailThatArrivesLateIsNotDrawnOnARowNowShowingAnotherItem() throws Exception {
		// Real sleeps let the thumbnail loads run; idle then lets their results be applied on the
		// main looper.
		Thread.sleep(1000);
		idle(); // the first rows' thumbnails are in
		list.scrollListBy(list.getHeight()); // the rows show the next items and ask their thumbnails
		Thread.sleep(1000);
		list.scrollListBy(-list.getHeight()); // back up before those thumbnails are drawn
		// Backgrounds are captured after scrolling back but before idle, so the comparison catches
		// any late thumbnail drawn onto a reused row.
		Object[] shown = new Object[list.getChildCount()];
		for (int i = 0; i < shown.length; i++) {
			View thumb = list.getChildAt(i).findViewById(R.id.img_thumb);
			// Rows with no img_thumb view record null, and the later check expects null again.
			shown[i] = thumb == null ? null : thumb.getBackground();
		}
		idle();
		for (int i = 0; i < shown.length; i++) {
			View thumb = list.getChildAt(i).findViewById(R.id.img_thumb);
			// assertSame compares drawable identity, so any row whose background changed during
			// idle fails.
			assertSame("row " + i, shown[i], thumb == null ? null : thumb.getBackground());
		}
	}

	@Test
	public void loadingMoreAfterAFailedReloadEnds() {
		NewsView.newsList = null; // what a reload that failed leaves
		activity.findViewById(R.id.relative_footer).performClick();
		// the load's own message ends it; the lock alone is still open before the load begins
		waitFor("the load to end", () -> ShadowToast.showedToast("数据加载失败，请确定网络是否连接") && !NewsView.LOADNEWS_LOCK);
	}
}
