/*
 * Robolectric tests that open an article from the news list with launchWithNews, pull a picture or
 * video address out of the HTML loaded into the WebView, and call NewsView's showImage or
 * playVideo with it as the page's script would. The picture test follows the zoom overlay from
 * opening through saving and closing, then repeats it offline, where the picture still shows but
 * saving is refused. The last test checks that a failed second picture does not close the first.
 */
package com.belbevik.sdnews.activity;

import static com.belbevik.sdnews.AppTestSupport.idle;
import static com.belbevik.sdnews.AppTestSupport.lastToast;
import static com.belbevik.sdnews.AppTestSupport.launchWithNews;
import static com.belbevik.sdnews.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;

import com.belbevik.sdnews.data.Globle;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 7 and 8: a picture and a video link in an article. */
@RunWith(RobolectricTestRunner.class)
public class ArticleMediaTest {

	MainActivity activity;
	MyListView list;

	@Before
	public void setUp() throws Exception {
		activity = launchWithNews();
		list = activity.newsview.list_news;
	}

	/** Opens the article of that row and gives the first address the pattern finds in its page. */
	private String openAndFind(int row, String pattern) {
		// Positions are passed as both the position and the id.
		list.performItemClick(list.getChildAt(row), row, row);
		waitFor("the article", () -> NewsView.VIEW_FLAG);
		// m.group(1) is the first capture group of the pattern, i.e. the address inside the
		// quotes.
		Matcher m = Pattern.compile(pattern).matcher(shadowOf(NewsView.webView).getLastLoadDataWithBaseURL().data);
		assertTrue(m.find());
		return m.group(1);
	}

	@Test
	public void aPictureZoomsSavesIntoThePicturesFolderClosesAndIsRefusedOffline() {
		String src = openAndFind(1, "<img src=\"([^\"]+)\"");
		activity.newsview.showImage(src);
		waitFor("the zoomed picture", () -> MainActivity.relative_zoom.isShown());
		assertFalse(MainActivity.relative_left.isShown());
		Bitmap shown = ((BitmapDrawable) MainActivity.img_zoom.getDrawable()).getBitmap();
		// The picture is scaled to the screen width and keeps a 480:320 shape; e.g. a width of 480
		// gives a height of 480 * 320 / 480 = 320.
		assertEquals(Globle.SCREEN_WIDTH, shown.getWidth());
		assertEquals(Globle.SCREEN_WIDTH * 320 / 480, shown.getHeight());

		MainActivity.img_download.performClick();
		// The name keeps its leading slash, which separates it from PICTDIR in the expected path.
		String name = src.substring(src.lastIndexOf('/'));
		File saved = new File(Globle.getPath(activity) + "/" + Globle.PICTDIR + name);
		assertEquals("图片已保存到：" + saved.getPath(), lastToast());
		assertTrue(saved.length() > 0);

		MainActivity.relative_zoom.performClick();
		assertFalse(MainActivity.relative_zoom.isShown());
		assertTrue(MainActivity.relative_right.isShown());
		// Closing the overlay must recycle the shown bitmap and empty IMAGE_MAP.
		assertTrue(shown.isRecycled());
		assertTrue(Globle.IMAGE_MAP.isEmpty());

		// A null active network puts the app in offline mode; the picture still comes from the
		// cache, but saving is refused.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		activity.newsview.showImage(src);
		waitFor("the picture from the cache", () -> MainActivity.relative_zoom.isShown());
		MainActivity.img_download.performClick();
		assertEquals("离线模式，无法保存图片", lastToast());
	}

	@Test
	public void aVideoLinkOpensTheVideo() {
		activity.findViewById(R.id.img_shiping).performClick();
		// The video tab reloads the list; the test waits for its 5 items before opening row 1.
		waitFor("the 视频 list", () -> list.getAdapter().getCount() == 5 && list.isShown());
		String href = openAndFind(1, "<a href=\"([^\"]+\\.mp4)\"");
		activity.newsview.playVideo(href);
		// The video is handed out as an ACTION_VIEW intent with the address and the video/mp4
		// type.
		Intent video = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals(href, video.getDataString());
		assertEquals("video/mp4", video.getType());
	}

	@Test
	public void aSecondPictureThatFailsLeavesTheFirstOneShown() throws Exception {
		String src = openAndFind(1, "<img src=\"([^\"]+)\"");
		activity.newsview.showImage(src);
		// Polls up to 500 × 10 ms, about 5 seconds, until the first picture is stored.
		for (int i = 0; i < 500 && Globle.IMAGE_MAP.isEmpty(); i++) {
			Thread.sleep(10); // the first picture is in, its message not yet handled
		}
		// The folder and file name are changed so that the server cannot supply this picture;
		// after its failure is handled, the first picture's overlay must still be up.
		activity.newsview.showImage(src.replace("/images/", "/missing/").replace(".jpg", "_2.jpg")); // one the server does not have
		Thread.sleep(1000);
		idle();
		assertTrue(MainActivity.relative_zoom.isShown());
	}
}
