/*
 * Tests of the photos tab and of PhotoDetailActivity against the test server. setUp launches with
 * news in touch mode, opens the second tab and waits for the grid. drag fakes a vertical finger
 * drag on the grid, used both to pull down for a reload (10→450) and to scroll toward the next
 * page (350→20). The set test builds the started intent into a PhotoDetailActivity and checks
 * paging, labels, the full-screen toggle, saving and back. The other tests cover a missing picture
 * file and a next-page request after a reload that failed offline.
 */
package com.belbevik.sdnews.activity;

import static com.belbevik.sdnews.AppTestSupport.idle;
import static com.belbevik.sdnews.AppTestSupport.lastToast;
import static com.belbevik.sdnews.AppTestSupport.launchWithNews;
import static com.belbevik.sdnews.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbevik.sdnews.data.Globle;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** Jobs 10 and 11: the photos tab and a photo set. */
@RunWith(RobolectricTestRunner.class)
public class PhotosTest {

	MainActivity activity;
	MyGridView grid;

	@Before
	public void setUp() throws Exception {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // a finger on the screen, as on a phone
		activity = launchWithNews();
		((ViewGroup) ((ViewGroup) activity.findViewById(R.id.mytab)).getChildAt(0)).getChildAt(1).performClick();
		grid = activity.yxlview.mygridview;
		waitFor("the photo sets", () -> grid.getAdapter() != null && grid.getChildCount() > 0);
	}

	/**
	 * Fifteen moves 30 ms apart, each at i/15 of the way in integer arithmetic, then the up at
	 * 1000 ms; for example drag(10, 450) moves through y=39, 68 and so on up to 450.
	 */
	private void drag(int fromY, int toY) {
		long t = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 15; i++) {
			grid.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 15, 0));
		}
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	@Test
	public void thePhotosTabShowsTheSetsReloadsWhenPulledAndAsksTheNextPageAtTheEnd() {
		assertTrue(activity.yxlview.isShown());
		assertFalse(activity.newsview.isShown());
		// The first page gives 12 grid items.
		assertEquals(12, grid.getAdapter().getCount());
		assertEquals("沂蒙山春早", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_photo_title1)).getText().toString());
		ImageView cover = (ImageView) grid.getChildAt(0).findViewById(R.id.img_photo1);
		// The cover loads asynchronously, so its width is waited for rather than asserted at once.
		waitFor("the first cover", () -> ((BitmapDrawable) cover.getBackground()).getBitmap().getWidth() == 480);

		// The list reference is kept so that the reload shows up as a new list object even though
		// the count stays the same.
		Object before = YxlView.list_qiludata;
		View header = activity.yxlview.findViewById(R.id.head);
		TextView updated = (TextView) header.findViewById(R.id.head_lastUpdatedTextView);
		drag(10, 450);
		// Right after release the header already shows the refreshing tip, before any data comes
		// back.
		assertEquals("正在刷新...", ((TextView) header.findViewById(R.id.head_tipsTextView)).getText().toString());
		// The reload counts as done only when there is a new list, the lock is released and the
		// updated-time text is set.
		waitFor("the reloaded sets", () -> YxlView.list_qiludata != before && !YxlView.LOADPIC_LOCK
				&& updated.getText().toString().startsWith(activity.getString(R.string.lasttime_refresh_date)));
		assertEquals(12, grid.getAdapter().getCount());

		View more = activity.yxlview.findViewById(R.id.relative_more);
		// Up to ten drags scroll toward the end until the more-footer appears; idle between them
		// lets the grid settle.
		for (int i = 0; i < 10 && !more.isShown(); i++) {
			drag(350, 20);
			idle();
		}
		assertTrue(more.isShown());
		// The footer hides again once the next page's request ends, and the count is still 12
		// after it.
		waitFor("the next page", () -> !more.isShown());
		assertEquals(12, grid.getAdapter().getCount());
	}

	@Test
	public void aSetShowsItsPicturesOneAfterAnotherTogglesFullScreenSavesAndGoesBack() {
		// The second grid item is set 7011, which has four pictures.
		grid.getChildAt(1).findViewById(R.id.relative_1).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("7011", intent.getStringExtra(PhotoDetailActivity.PHOTOS_ID));
		PhotoDetailActivity set = Robolectric.buildActivity(PhotoDetailActivity.class, intent).setup().get();
		assertEquals("刘公岛", set.tv_yxl_title.getText().toString());
		// al_temp holds one path per picture, with an empty string while a picture is still
		// loading, so all four must be present and non-empty.
		waitFor("all four pictures", () -> set.al_temp.size() == 4 && !set.al_temp.contains(""));
		assertEquals("1/4", set.tv_page.getText().toString());
		assertEquals("码头", set.tv_image_label.getText().toString());
		Bitmap first = ((BitmapDrawable) ((ImageView) set.gallery.getSelectedView()).getDrawable()).getBitmap();
		// The first picture is scaled to the screen width.
		assertEquals(Globle.SCREEN_WIDTH, first.getWidth());
		PhotoDetailAdapter pictures = new PhotoDetailAdapter(set); // a view the gallery reuses for a picture still loading
		pictures.setList(new ArrayList<String>(Arrays.asList(set.al_temp.get(0), "")));
		// The view made for picture 0 is passed back as the reused view for an empty path; its
		// drawable must be cleared, not left showing picture 0.
		assertNull(((ImageView) pictures.getView(1, pictures.getView(0, null, set.gallery), set.gallery)).getDrawable());

		set.gallery.setSelection(1); // where a swipe ends: the gallery's fling never ends on a paused clock
		idle();
		assertEquals("2/4", set.tv_page.getText().toString());
		assertEquals("岛上林荫", set.tv_image_label.getText().toString());

		// A tap on the picture area hides both bars; a tap on the gallery item shows them again.
		set.relative_yxl.performClick();
		assertFalse(set.relative_yxl_topbar.isShown());
		assertFalse(set.relative_yxl_bottombar.isShown());
		set.gallery.performItemClick(set.gallery.getSelectedView(), 1, 1);
		assertTrue(set.relative_yxl_topbar.isShown());
		assertTrue(set.relative_yxl_title.isShown());

		set.but_save.performClick();
		// Saving copies the selected picture, the second, to liugong_2.jpg in PICTDIR and reports
		// the path in a toast.
		File saved = new File(Globle.getPath(set) + "/" + Globle.PICTDIR + "/liugong_2.jpg");
		assertEquals("图片已保存到：" + saved.getPath(), lastToast());
		assertTrue(saved.length() > 0);
		// With no active network, a second save is refused with the offline toast.
		shadowOf((ConnectivityManager) set.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		set.but_save.performClick();
		assertEquals("离线模式，无法下载！", lastToast());

		set.but_back.performClick();
		assertTrue(set.isFinishing());
	}

	@Test
	public void aPictureFileThatIsMissingGivesNoPhotoItem() {
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a phone, a missing file decodes to no bitmap
		assertNull(new PhotoDetailAdapter(activity).getPhotoItem(activity.getFilesDir() + "/none.jpg", 1));
	}

	@Test
	public void askingTheNextPageAfterAReloadFailedOfflineEnds() {
		// The current network is kept so that it can be restored after the failed reload.
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// Offline, the pull-down reload fails with the load-failure toast.
		drag(10, 450);
		waitFor("the failed reload", () -> ShadowToast.showedToast("数据加载失败，请确定网络是否连接"));
		shadowOf(cm).setActiveNetworkInfo(net);
		View more = activity.yxlview.findViewById(R.id.relative_more);
		for (int i = 0; i < 10 && !more.isShown(); i++) {
			drag(350, 20);
			idle();
		}
		// The next-page request must end with the footer hidden and LOADPIC_LOCK released, even
		// though the reload before it failed.
		waitFor("the end of the next page", () -> !more.isShown() && !YxlView.LOADPIC_LOCK);
	}
}
