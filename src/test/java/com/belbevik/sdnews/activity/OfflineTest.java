/*
 * Tests of the offline download from the menu and of reading news and photo sets with no active
 * network. offline clears the active network. download watches tv_percent, opens the menu's
 * offline item, waits until the panel shows 下载完成！ and closes, and returns each percent text shown.
 * Saved data is read back through ReadDataTool.readOfflineData, with 1 for news by channel and 0
 * for photo sets. The offline tests relaunch or tap through the UI to check that lists, articles
 * and pictures come from files saved under Globle.PICTEMP.
 */
package com.belbevik.sdnews.activity;

import static com.belbevik.sdnews.AppTestSupport.lastToast;
import static com.belbevik.sdnews.AppTestSupport.launch;
import static com.belbevik.sdnews.AppTestSupport.launchWithNews;
import static com.belbevik.sdnews.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belbevik.sdnews.bean.QiLuNewsBean;
import com.belbevik.sdnews.bean.QiLuPicBean;
import com.belbevik.sdnews.data.Globle;
import com.belbevik.sdnews.data.ReadDataTool;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** Jobs 19 and 20: offline download from the menu, and reading without a network. */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

	MainActivity activity;

	@Before
	public void setUp() throws Exception {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // a finger on the screen, as on a phone
		activity = launchWithNews();
	}

	private static void offline() {
		Context app = RuntimeEnvironment.getApplication();
		// A null active network is the no-network state that the loads and the download check.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private void menuOfflineDownload() {
		// The menu button is static on MainActivity; img_wifi inside the opened menu starts the
		// offline download.
		MainActivity.but_menu.performClick();
		activity.findViewById(R.id.img_wifi).performClick();
	}

	/** Downloads from the menu until the panel closes; gives the texts its percent showed. */
	private List<String> download() {
		List<String> shown = new ArrayList<String>();
		// The watcher is added before the download starts, so the first 0% is recorded too;
		// afterTextChanged adds one entry per text set.
		activity.tv_percent.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				shown.add(s.toString());
			}
		});
		menuOfflineDownload();
		assertTrue(activity.relative_offline.isShown());
		// 90 is a longer wait limit than the default, since the download fetches every channel and
		// its pictures.
		waitFor("下载完成！", 90, () -> "下载完成！".equals(activity.tv_offline_tip.getText().toString()));
		// The progress bar must already be hidden when the done tip shows.
		assertFalse(activity.progress_bar.isShown());
		// The panel closes on its own after the tip; it must close before the saved data is read.
		waitFor("the panel to close", () -> !activity.relative_offline.isShown());
		return shown;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void theDownloadShowsItsStagesAndSavesNewsPicturesAndPhotoSetsButNotOffline() {
		// Five stage texts in this exact order; an extra, missing or repeated update fails the
		// equality.
		assertEquals(Arrays.asList("0%", "20%", "45%", "70%", "100%"), download());

		String temp = Globle.getPath(activity) + "/" + Globle.PICTEMP + "/";
		ReadDataTool tool = new ReadDataTool(activity);
		// Mode 1 returns news keyed by channel id; the key set must equal Globle.NEWS_PARAM
		// exactly, so each channel is saved and no other.
		HashMap<String, ArrayList<QiLuNewsBean>> news = (HashMap<String, ArrayList<QiLuNewsBean>>) tool.readOfflineData(activity, 1);
		assertEquals(new HashSet<String>(Arrays.asList(Globle.NEWS_PARAM)), news.keySet());
		assertEquals(10, news.get("8").size());
		assertEquals(3, news.get("5").size());
		QiLuNewsBean first = news.get("8").get(0);
		assertEquals("1025", first.getId());
		// The thumbnail path is rewritten to a file in the picture cache, and that file must hold
		// bytes.
		assertTrue(first.getImage_url_path().startsWith(temp));
		assertTrue(new File(first.getImage_url_path()).length() > 0);
		Matcher picture = Pattern.compile("<img src=\"file://([^\"]+)\"").matcher(first.getContent());
		assertTrue(first.getContent(), picture.find());
		assertTrue(new File(picture.group(1)).length() > 0);

		// Mode 0 returns photo sets keyed by set id; ten sets are expected.
		HashMap<String, ArrayList<QiLuPicBean>> sets = (HashMap<String, ArrayList<QiLuPicBean>>) tool.readOfflineData(activity, 0);
		assertEquals(10, sets.size());
		QiLuPicBean quay = sets.get("7011").get(0);
		assertEquals("码头", quay.getLabel());
		assertTrue(quay.getIcon_path().startsWith(temp));
		assertTrue(new File(quay.getIcon_path()).length() > 0);

		// With no network the same menu action is refused with the offline toast, and the panel
		// stays hidden.
		offline();
		menuOfflineDownload();
		assertEquals("离线模式，无法下载数据", lastToast());
		assertFalse(activity.relative_offline.isShown());
	}

	@Test
	public void withoutANetworkTheListsArticlesAndPhotoSetsComeFromTheDownload() {
		download();
		offline();
		// A fresh launch with no network must build its lists from the saved download.
		MainActivity again = launch();
		MyListView list = again.newsview.list_news;
		// Offline, the saved 山东 list shows 12 adapter rows, fewer than the 22 of the online list.
		waitFor("the saved 山东 list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 12);
		ImageView thumb = (ImageView) list.getChildAt(2).findViewById(R.id.img_thumb);
		// The thumbnail is decoded from the saved file; 480 is the bitmap width these tests expect
		// for the pictures.
		assertEquals(480, ((BitmapDrawable) thumb.getBackground()).getBitmap().getWidth());

		// Row 1 opens newsList item 0; its saved content is loaded into the shared web view with
		// the title in an h1.
		list.performItemClick(list.getChildAt(1), 1, 1);
		waitFor("the saved article", () -> NewsView.VIEW_FLAG);
		String page = shadowOf(NewsView.webView).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("<h1>" + NewsView.newsList.get(0).getTitle1() + "</h1>"));
		assertTrue(page.contains("<img src=\"file://"));
		// Back closes the article before the channel is switched.
		MainActivity.but_back.performClick();

		again.findViewById(R.id.img_tiyu).performClick();
		waitFor("the saved 体育 list", () -> list.getAdapter().getCount() == 5 && list.isShown());

		((ViewGroup) ((ViewGroup) again.findViewById(R.id.mytab)).getChildAt(0)).getChildAt(1).performClick();
		// The tap above opened the second tab; its grid must fill from the ten saved sets.
		MyGridView grid = again.yxlview.mygridview;
		waitFor("the saved photo sets", () -> grid.getAdapter() != null && grid.getChildCount() > 0);
		assertEquals(10, grid.getAdapter().getCount());
		ImageView cover = (ImageView) grid.getChildAt(1).findViewById(R.id.img_photo1);
		assertEquals(480, ((BitmapDrawable) cover.getBackground()).getBitmap().getWidth());

		// Tapping relative_1 starts PhotoDetailActivity; Robolectric only records the intent, so
		// it is built into an activity here.
		grid.getChildAt(1).findViewById(R.id.relative_1).performClick();
		Intent intent = shadowOf(again).getNextStartedActivity();
		PhotoDetailActivity set = Robolectric.buildActivity(PhotoDetailActivity.class, intent).setup().get();
		// The gallery's selected view must show a drawable decoded from the saved files.
		waitFor("the saved pictures", () -> set.gallery.getSelectedView() instanceof ImageView
				&& ((ImageView) set.gallery.getSelectedView()).getDrawable() != null);
		assertEquals("1/4", set.tv_page.getText().toString());
		assertEquals("码头", set.tv_image_label.getText().toString());
		// The fourth path ends in the _s file name that the download saved.
		assertTrue(set.al_temp.get(3).endsWith("liugong_4_s.jpg"));
	}

	@Test
	public void anArticleNotSavedIsRefusedWithoutANetwork() {
		// Goes offline before tapping a row that no download saved, so opening it fails with the
		// load-failure toast.
		offline();
		MyListView list = activity.newsview.list_news;
		list.performItemClick(list.getChildAt(1), 1, 1);
		waitFor("the refusal", () -> ShadowToast.showedToast("数据加载失败，请确定网络是否连接"));
	}

	@Test
	public void anEmptySavedPhotoListShowsAnEmptyGrid() {
		// The empty list is put in place before going offline so the grid loads from it instead of
		// the network.
		NewsView.hashmap.put("469", new ArrayList<QiLuNewsBean>()); // saved data with no photo sets
		offline();
		((ViewGroup) ((ViewGroup) activity.findViewById(R.id.mytab)).getChildAt(0)).getChildAt(1).performClick();
		MyGridView grid = activity.yxlview.mygridview;
		// Waiting for LOADPIC_LOCK to clear makes sure the load finished, not just that an adapter
		// was set.
		waitFor("the empty grid", () -> grid.getAdapter() != null && !YxlView.LOADPIC_LOCK);
		// An empty saved list gives an adapter with no items instead of an error.
		assertEquals(0, grid.getAdapter().getCount());
	}
}
