/*
 * Tests of the settings screen opened from MainActivity's menu, of the static save and read
 * helpers in Settings, and of unbinding kept social tokens. openSettings checks that the menu
 * starts SettingsFrame for a result, then builds Settings itself. pref, tap, choose and summary
 * address preferences by their row in the root adapter, so the row numbers follow the preference
 * screen's order. The three tests cover changing quality and city with the version, serial, number
 * and cache rows; saved values surviving a new launch; and each unbind choice with token files
 * absent and present.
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

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.webkit.CookieManager;
import android.widget.ListView;

import com.belbevik.sdnews.data.Globle;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 21: the settings from the menu; the rules of saving settings and unbinding. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	MainActivity activity;
	Settings settings;
	/**
	 * The intent SettingsFrame was started with, kept so that its result can be delivered back to
	 * MainActivity.
	 */
	Intent frame;

	@Before
	public void setUp() throws Exception {
		startServer();
		activity = launch();
	}

	/**
	 * Menu → 设置 starts SettingsFrame for a result; SettingsFrame embeds Settings through
	 * LocalActivityManager, which fails under Robolectric, so Settings is started here as it would.
	 */
	private void openSettings() {
		MainActivity.but_menu.performClick();
		activity.findViewById(R.id.img_setting).performClick();
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		frame = started.intent;
		assertEquals(SettingsFrame.class.getName(), frame.getComponent().getClassName());
		assertEquals(MainActivity.REQ_SYSTEM_SETTINGS, started.requestCode);
		settings = Robolectric.buildActivity(Settings.class, new Intent(activity, Settings.class)).setup().get();
		// Lets the preference list lay out its rows before they are tapped.
		idle();
	}

	private Preference pref(int row) {
		// Row numbers index the flattened root adapter, the same positions the list view uses.
		return (Preference) settings.getPreferenceScreen().getRootAdapter().getItem(row);
	}

	/** A tap on the row of the settings list. */
	private void tap(int row) {
		ListView list = settings.getListView();
		// getChildAt counts visible children, so the child at row is that row's view only while
		// every row up to it is on screen.
		list.performItemClick(list.getChildAt(row), row, row);
		idle();
	}

	private void choose(int row, String value) {
		tap(row);
		// findIndexOfValue turns the wanted value into the dialog item to click; an unknown value
		// gives -1.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(((ListPreference) pref(row)).findIndexOfValue(value));
		idle();
	}

	private String summary(int row) {
		// String.valueOf turns a null summary into the text "null" instead of throwing.
		return String.valueOf(pref(row).getSummary());
	}

	@Test
	public void settingsChangeQualityCityGuideAndShowVersionSerialKeyAndCache() throws Exception {
		MyListView list = activity.newsview.list_news;
		// The serial must be non-empty before row 6 is compared with it.
		waitFor("the 山东 list and the serial", () -> list.getAdapter() != null && list.getAdapter().getCount() == 22
				&& Globle.DEVICE_SERIAL.length() > 0);
		// The guide is tapped away first; after settings close it is expected to show again.
		MainActivity.img_guide1.performClick();
		openSettings();
		assertEquals("高清", summary(0));
		assertEquals("济南", summary(1));
		assertEquals("当前版本号：1.0", String.valueOf(pref(5).getTitle()));
		assertEquals(Globle.DEVICE_SERIAL, summary(6));
		assertEquals(Globle.DEVICE_NUMBER, summary(7));

		// 流畅 sets Globle.IMAGE_QUALITY to 1.
		choose(0, "流畅");
		assertEquals("流畅", summary(0));
		assertEquals(1, Globle.IMAGE_QUALITY);
		choose(1, "青岛");
		assertEquals("青岛", summary(1));
		// Row 4 closes Settings.
		tap(4);
		assertTrue(settings.isFinishing());
		shadowOf(activity).receiveResult(frame, Activity.RESULT_CANCELED, null); // SettingsFrame ends with the Settings it embeds
		assertTrue(MainActivity.img_guide1.isShown());
		// Back in MainActivity the weather is loaded for the chosen city, and 2~9℃ is the
		// temperature expected for 青岛.
		waitFor("青岛's weather", () -> "2~9℃".equals(activity.tv_weather_temperature.getText().toString()));
		assertEquals("青岛", activity.tv_weather_city.getText().toString());

		// low quality: an article's picture is fetched as its _s copy, into the cache
		list.performItemClick(list.getChildAt(2), 2, 2);
		waitFor("the article's picture", () -> NewsView.VIEW_FLAG
				&& String.valueOf(NewsView.qilunews.getSharelink_path()).endsWith(".jpg"));
		assertTrue(NewsView.qilunews.getSharelink_path().endsWith("_s.jpg"));
		MainActivity.but_back.performClick();

		// the server's newer version is offered; the cache size is shown and cleaned
		waitFor("the update check", 20, () -> Globle.IS_VERSION_UPDATE);
		File cache = new File(Globle.getPath(activity), Globle.PICTEMP);
		// A file of 1 << 20 zero bytes is added so that the formatted cache size starts with 1.
		Files.write(new File(cache, "more.jpg").toPath(), new byte[1 << 20]);
		openSettings();
		assertEquals("版本升级", String.valueOf(pref(5).getTitle()));
		assertEquals("发现新版本：1.1", summary(5));
		tap(5);
		// Row 5 starts an activity whose data is Globle.DOWNLOAD_URL.
		assertEquals(Globle.DOWNLOAD_URL, shadowOf(settings).getNextStartedActivity().getDataString());
		// The expected text is computed with Globle's own size formatting of the cache directory.
		String size = Globle.FormetFileSize(Globle.getFileSize(cache));
		assertTrue(size, size.startsWith("1"));
		waitFor("the cache size", () -> summary(2).endsWith("当前缓存大小" + size));
		tap(2);
		// Confirming the dialog removes the whole cache directory, and the summary then reads 0M.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the cleaned cache", () -> summary(2).endsWith("当前缓存大小0M"));
		assertFalse(cache.exists());
	}

	@Test
	public void savedSettingsAreReadBackAndKeptForTheNextStart() {
		// Nothing is saved yet, so the given default comes back.
		assertEquals("高清", Settings.getByKey(Settings.IMAGE_QUALITY_KEY, "高清"));
		Settings.saveSetting(activity, Settings.IMAGE_QUALITY_KEY, "流畅");
		Settings.saveSetting(activity, Settings.LOCAL_CITY_KEY, "青岛");
		// Saving null for the city after 青岛 leaves 青岛 in place, as the read below shows.
		Settings.saveSetting(activity, Settings.LOCAL_CITY_KEY, null);
		assertEquals("流畅", Settings.getByKey(Settings.IMAGE_QUALITY_KEY, "高清"));
		assertEquals("青岛", Settings.getByKey(Settings.LOCAL_CITY_KEY, "济南"));
		// An unknown key returns the given default.
		assertEquals("", Settings.getByKey("nothing", ""));

		// A new launch must load the saved values into Globle before settings are opened.
		activity = launch();
		assertEquals(1, Globle.IMAGE_QUALITY);
		assertEquals("青岛", Globle.LOCAL_CITY);
		openSettings();
		assertEquals("流畅", summary(0));
		assertEquals("青岛", summary(1));
	}

	/**
	 * which is the dialog item index; the result is the latest toast's text.
	 */
	private String unbind(int which) {
		tap(3);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void unbindingRemovesTheKeptTokensAndSaysWhenThereWereNone() {
		openSettings();
		File sina = new File(activity.getFilesDir(), Globle.SINA_TOKEN_DATA);
		File tencent = new File(activity.getFilesDir(), Globle.TENCENT_TOKEN_DATA);
		// With no token files, choices 0 and 3 report that nothing is bound, while choice 2 still
		// reports success.
		assertEquals("您未绑定社交账号", unbind(0));
		assertEquals("您未绑定社交账号", unbind(3));
		assertEquals("解绑成功！", unbind(2));

		// Each single choice removes only its own file: choice 0 the Sina file, choice 1 the
		// Tencent file.
		Globle.serializeCache(activity, "a-b-1", Globle.SINA_TOKEN_DATA);
		Globle.serializeCache(activity, "a-b-c1", Globle.TENCENT_TOKEN_DATA);
		assertEquals("解绑成功！", unbind(0));
		assertFalse(sina.exists());
		assertTrue(tencent.exists());
		assertEquals("解绑成功！", unbind(1));
		assertFalse(tencent.exists());

		// Choice 3 removes whichever token files exist, one or both.
		Globle.serializeCache(activity, "a-b-c1", Globle.TENCENT_TOKEN_DATA);
		assertEquals("解绑成功！", unbind(3));
		assertFalse(tencent.exists());
		Globle.serializeCache(activity, "a-b-1", Globle.SINA_TOKEN_DATA);
		Globle.serializeCache(activity, "a-b-c1", Globle.TENCENT_TOKEN_DATA);
		CookieManager.getInstance().setCookie("http://www.renren.com", "t=renren_session"); // signed in to Renren
		assertEquals("解绑成功！", unbind(3));
		assertFalse(sina.exists() || tencent.exists());
		// Choice 3 also clears the Renren cookie, which reads back as null.
		assertEquals(null, CookieManager.getInstance().getCookie("http://www.renren.com"));
	}
}
