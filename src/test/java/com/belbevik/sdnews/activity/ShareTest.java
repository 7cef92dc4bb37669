/*
 * Tests of sharing the open article from MainActivity's share dialog, where item 0 is Sina Weibo,
 * 1 Tencent Weibo, 2 Renren and 3 SMS. share taps the share button and picks the item.
 * shareAndWait clears old toasts first so that only this share's toast counts. lastLog reads the
 * last message logged under a tag, which the tests compare with the expected post. The first test
 * checks each service's text, picture and kept token, and that a second share reuses the token;
 * the second checks that a refused Tencent post reports failure and closes the dialog.
 */
package com.belbevik.sdnews.activity;

import static com.belbevik.sdnews.AppTestSupport.launchWithNews;
import static com.belbevik.sdnews.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belbevik.sdnews.data.Globle;
import com.tencent.weibo.webview.OAuthV2AuthorizeWebView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Job 6: sharing an article to Sina Weibo, Tencent Weibo, Renren and by SMS. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	private void share(int choice) {
		MainActivity.but_share.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
	}

	private String lastLog(String tag) {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
		// Gives null when the tag has logged nothing, so a missing post fails the equality instead
		// of throwing.
		return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
	}

	private void shareAndWait(int choice, String toast) {
		// Without the reset, a toast from an earlier share would satisfy the wait at once.
		ShadowToast.reset();
		share(choice);
		waitFor(toast, () -> ShadowToast.showedToast(toast));
	}

	@Test
	public void anArticleIsSharedToEachServiceWithItsTitleAndLink() throws Exception {
		MainActivity activity = launchWithNews();
		MyListView list = activity.newsview.list_news;
		// Row 2 opens newsList item 1; the wait also covers its picture, which the Weibo posts
		// attach.
		list.performItemClick(list.getChildAt(2), 2, 2);
		waitFor("the article and its picture", () -> NewsView.VIEW_FLAG
				&& String.valueOf(NewsView.qilunews.getSharelink_path()).endsWith(".jpg"));
		String id = NewsView.newsList.get(1).getId();
		// The share text is the title in 【】 brackets, then the article's page address built from
		// its id, then a trailing space.
		String text = "【" + NewsView.newsList.get(1).getTitle1() + "】http://www.portal.example/news/" + id + ".html ";
		String picture = NewsView.qilunews.getSharelink_path();

		// 新浪微博: signed in through the service the first time, then from the kept token
		assertNull(Globle.readCache(activity, Globle.SINA_TOKEN_DATA));
		shareAndWait(0, "分享成功");
		// The Sina post adds 点击查看 and the picture path to the common text.
		String sina = "post https://api.weibo.com/2/statuses/upload.json status=" + text + "点击查看 pic=" + picture;
		assertEquals(sina, lastLog("Weibo"));
		String token = Globle.readCache(activity, Globle.SINA_TOKEN_DATA);
		// The kept token is three dash-separated fields, the last being 86400.
		assertTrue(token, token.matches("sinatoken\\w+-sinacode\\w+-86400"));
		ShadowLog.reset();
		shareAndWait(0, "分享成功");
		assertEquals(sina, lastLog("Weibo"));
		assertEquals(token, Globle.readCache(activity, Globle.SINA_TOKEN_DATA));
		// The progress dialog exists but is dismissed once the share ends.
		assertTrue(MainActivity.MyDialog != null && !MainActivity.MyDialog.isShowing());

		// 腾讯微博: through the authorize page the first time, then from the kept token
		ShadowToast.reset();
		share(1);
		ShadowActivity main = shadowOf(activity);
		// The first Tencent share opens the authorize page for a result; building that page and
		// feeding its result back finishes sign-in.
		Intent authorize = main.getNextStartedActivityForResult().intent;
		assertEquals(OAuthV2AuthorizeWebView.class.getName(), authorize.getComponent().getClassName());
		OAuthV2AuthorizeWebView page = Robolectric.buildActivity(OAuthV2AuthorizeWebView.class, authorize).setup().get();
		main.receiveResult(authorize, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		String tencent = "add content=" + text + " pic=" + picture;
		assertEquals(tencent, lastLog("TAPI"));
		waitFor("分享成功", () -> ShadowToast.showedToast("分享成功"));
		assertNotNull(Globle.readCache(activity, Globle.TENCENT_TOKEN_DATA));
		String openkey = activity.oAuth.getOpenkey();
		ShadowLog.reset();
		shareAndWait(1, "分享成功");
		assertEquals(tencent, lastLog("TAPI"));
		assertEquals(openkey, activity.oAuth.getOpenkey());
		// With the kept token, no authorize page is started again.
		assertNull(main.getNextStartedActivityForResult());

		// 人人网
		shareAndWait(2, "发送成功");
		// Renren posts the common text followed by a space.
		assertEquals("status " + text + " ", lastLog("Renren"));

		// 短信
		share(3);
		// SMS hands the text to a SENDTO intent with an empty smsto: address.
		Intent sms = main.getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		assertEquals(text, sms.getStringExtra("sms_body"));
	}

	@Test
	public void aTencentShareThatFailsSaysSoAndClosesItsDialog() throws Exception {
		MainActivity activity = launchWithNews();
		MyListView list = activity.newsview.list_news;
		list.performItemClick(list.getChildAt(2), 2, 2);
		waitFor("the article", () -> NewsView.VIEW_FLAG);
		// a kept token without its access token: the service refuses the post
		Globle.serializeCache(activity, "-openid-openkey-604800", Globle.TENCENT_TOKEN_DATA);
		shareAndWait(1, "分享失败");
		// The dialog is closed on failure just as on success.
		assertFalse(MainActivity.MyDialog.isShowing());
	}
}
