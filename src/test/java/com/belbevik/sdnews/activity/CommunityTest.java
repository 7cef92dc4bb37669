/*
 * Robolectric tests for the community tab: the test calls the tab's WebViewClient with page
 * addresses directly, since nothing loads in a WebView here, and checks which URL the tab loads or
 * which dialog it opens. Login and register addresses raise a dialog titled 登录; its positive
 * button logs in and its neutral button registers, each checking fields before contacting the
 * server. A successful login or register loads QLSQ_LOGIN_URL with the passport that the server's
 * login endpoint returns, and a logout page clears the passport and the saved name. The account is
 * stored in the same userinfo preferences that the menu uses.
 */
package com.belbevik.sdnews.activity;

import static com.belbevik.sdnews.AppTestSupport.get;
import static com.belbevik.sdnews.AppTestSupport.launch;
import static com.belbevik.sdnews.AppTestSupport.nextToast;
import static com.belbevik.sdnews.AppTestSupport.nextToastWhileDown;
import static com.belbevik.sdnews.AppTestSupport.register;
import static com.belbevik.sdnews.AppTestSupport.startServer;
import static com.belbevik.sdnews.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.belbevik.sdnews.data.Globle;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 12: the community tab, its forum pages and the account they share with the menu. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

	/**
	 * The first page the tab loads, and the page it returns to after logout.
	 */
	private static final String FORUM = "http://m.portal.example";

	private String url() {
		return shadowOf(MainActivity.webview_comm).getLastLoadedUrl();
	}

	/** The forum page asks for a page of its own; the tab's WebViewClient decides. */
	private void open(String page) {
		WebView web = MainActivity.webview_comm;
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page);
	}

	private AlertDialog openDialog(String page) {
		open(page);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("登录", shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	/**
	 * Fills the given fields, presses the button and returns the toast it raised.
	 */
	private String press(AlertDialog dialog, int button, String... fields) {
		fill(dialog, fields);
		return nextToast(() -> dialog.getButton(button).performClick());
	}

	/**
	 * Fields fill in this order, and fields not given keep their text; e.g. press(reg, ..., "no")
	 * changes only the name, so the length check fires.
	 */
	private void fill(AlertDialog dialog, String... fields) {
		int[] ids = { R.id.et_d_username, R.id.et_d_password, R.id.et_d_password_again, R.id.et_d_email };
		for (int i = 0; i < fields.length; i++) {
			((EditText) dialog.findViewById(ids[i])).setText(fields[i]);
		}
	}

	/**
	 * Asks the server for the account's passport to build the expected login URL.
	 */
	private String passport(String name, String password) throws Exception {
		return new JSONObject(get("login?username=" + name + "&password=" + password)).getJSONObject("value")
				.getString("passport");
	}

	@Test
	public void theForumTabLogsInRegistersAndLogsOutThroughItsPages() throws Exception {
		startServer();
		register("comm_user", "pw", "comm@example.com");
		MainActivity activity = launch();
		((ViewGroup) ((ViewGroup) activity.findViewById(R.id.mytab)).getChildAt(0)).getChildAt(2).performClick();
		assertTrue(MainActivity.webview_comm.isShown());
		assertEquals(FORUM, url());
		shadowOf(MainActivity.webview_comm).pushEntryToHistory(FORUM); // pages load nowhere here: as on a phone
		open(FORUM + "/forum-1.html");
		assertEquals(FORUM + "/forum-1.html", url());
		// The forum page is pushed too, so the back button has a page to return to from it.
		shadowOf(MainActivity.webview_comm).pushEntryToHistory(url());
		MainActivity.but_qlsq_back.performClick();
		assertEquals(FORUM, MainActivity.webview_comm.getUrl());
		MainActivity.but_refresh.performClick();
		assertEquals(1, shadowOf(MainActivity.webview_comm).getReloadInvocations());

		AlertDialog login = openDialog(Globle.QLSQ_LOGIN_URL_COMPARE);
		assertEquals("用户名不能为空！", press(login, DialogInterface.BUTTON_POSITIVE, "", ""));
		assertEquals("密码不能为空！", press(login, DialogInterface.BUTTON_POSITIVE, "comm_user", ""));
		// A failed field check leaves the dialog open, but the server's refusal closes it, so a
		// new dialog is opened for the next try.
		assertTrue(login.getWindow().getDecorView().isAttachedToWindow());
		assertEquals("登录失败，请检查用户名或密码是否正确!", press(login, DialogInterface.BUTTON_POSITIVE, "comm_user", "bad"));
		assertFalse(login.getWindow().getDecorView().isAttachedToWindow());
		AlertDialog down = openDialog(Globle.QLSQ_LOGIN_URL_COMPARE);
		fill(down, "comm_user", "pw");
		assertEquals("登录失败，请检查用户名或密码是否正确!",
				nextToastWhileDown(() -> down.getButton(DialogInterface.BUTTON_POSITIVE).performClick()));

		login = openDialog(Globle.QLSQ_LOGIN_URL_COMPARE);
		fill(login, "comm_user", "pw");
		login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the passport login", () -> url().startsWith(Globle.QLSQ_LOGIN_URL));
		// The full URL is the passport followed by the surl and furl parameters.
		assertEquals(Globle.QLSQ_LOGIN_URL + passport("comm_user", "pw") + "&surl=" + Globle.QLSQ_SURL + "&furl="
				+ Globle.QLSQ_FURL, url());
		assertEquals("comm_user", activity.getSharedPreferences("userinfo", 0).getString("username", ""));

		AlertDialog reg = openDialog(Globle.QLSQ_REGISTER_URL_COMPARE);
		assertEquals("用户名不能为空！", press(reg, DialogInterface.BUTTON_NEUTRAL, "", ""));
		// The register dialog shows the email field that login leaves out.
		assertTrue(reg.findViewById(R.id.et_d_email).isShown());
		assertEquals("用户名长度范围是3~15个字符，请重新输入！", press(reg, DialogInterface.BUTTON_NEUTRAL, "no"));
		assertEquals("两次输入密码不一致！", press(reg, DialogInterface.BUTTON_NEUTRAL, "forum_user", "a1", "a2", "f@example.com"));
		assertEquals("用户名已存在，请重试！", press(reg, DialogInterface.BUTTON_NEUTRAL, "comm_user", "a1", "a1", "f@example.com"));
		AlertDialog failed = openDialog(Globle.QLSQ_REGISTER_URL_COMPARE);
		fill(failed, "forum_user", "a1", "a1", "f@example.com");
		assertEquals("系统服务出错！", nextToastWhileDown(() -> failed.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()));
		reg = openDialog(Globle.QLSQ_REGISTER_URL_COMPARE);
		assertEquals("注册成功！", press(reg, DialogInterface.BUTTON_NEUTRAL, "forum_user", "a1", "a1", "f@example.com"));
		assertTrue(url().startsWith(Globle.QLSQ_LOGIN_URL + passport("forum_user", "a1") + "&"));
		// Registering logs the new account in and stores its uid in the preferences.
		assertEquals(Globle.CURRENT_USER_ID, activity.getSharedPreferences("userinfo", 0).getString("uid", ""));
		assertEquals(1, ((ViewGroup) MainActivity.webview_comm.getParent()).getChildCount());

		// The logout page sends the tab back to the first page and clears both the passport and
		// the saved name.
		open(FORUM + "/logging.php?action=logout&formhash=3f2a");
		assertEquals(FORUM, url());
		assertEquals("", Globle.CURRENT_USER_PASSPORT);
		assertEquals("", activity.getSharedPreferences("userinfo", 0).getString("username", ""));
	}

	@Test
	public void aChineseNameAndAPasswordWithSlashAndAmpersandRegisterAndLogIn() throws Exception {
		startServer();
		MainActivity activity = launch();
		((ViewGroup) ((ViewGroup) activity.findViewById(R.id.mytab)).getChildAt(0)).getChildAt(2).performClick();
		AlertDialog reg = openDialog(Globle.QLSQ_REGISTER_URL_COMPARE);
		// A name in Chinese characters and a password holding / and & must pass through register
		// and login unchanged; the saved name proves the login used them.
		assertEquals("注册成功！", press(reg, DialogInterface.BUTTON_NEUTRAL, "论坛网友", "1/2&3", "1/2&3", "wy@example.com"));
		open(FORUM + "/logging.php?action=logout&formhash=3f2a");
		AlertDialog login = openDialog(Globle.QLSQ_LOGIN_URL_COMPARE);
		fill(login, "论坛网友", "1/2&3");
		login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the passport login", () -> url().startsWith(Globle.QLSQ_LOGIN_URL));
		assertEquals("论坛网友", activity.getSharedPreferences("userinfo", 0).getString("username", ""));
	}
}
