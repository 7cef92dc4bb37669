/*
 * Robolectric tests that drive MainActivity's login and register view against the server that
 * setUp starts, using AppTestSupport helpers to register accounts and to call server endpoints
 * directly through get. Every test first calls start(), which launches the activity and copies the
 * static MainActivity.lrv into the lrv field that later helpers read. login() then chains
 * openLogin, submitForm and a wait for the user page. The tests assert on toasts from nextToast,
 * or from nextToastWhileDown when the server must fail, and they cover the order of the form
 * checks, automatic login on a relaunch, favourites, logout and the email format rule.
 */
package com.belbevik.sdnews.activity;

import static com.belbevik.sdnews.AppTestSupport.get;
import static com.belbevik.sdnews.AppTestSupport.idle;
import static com.belbevik.sdnews.AppTestSupport.launch;
import static com.belbevik.sdnews.AppTestSupport.nextToast;
import static com.belbevik.sdnews.AppTestSupport.nextToastWhileDown;
import static com.belbevik.sdnews.AppTestSupport.openLogin;
import static com.belbevik.sdnews.AppTestSupport.register;
import static com.belbevik.sdnews.AppTestSupport.startServer;
import static com.belbevik.sdnews.AppTestSupport.submitForm;
import static com.belbevik.sdnews.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belbevik.sdnews.AppTestSupport;
import com.belbevik.sdnews.data.Globle;

import java.lang.reflect.Method;
import java.util.TreeSet;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 15 to 18: login, register, favourites and logout from the menu. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Set only by start(), so start() must run before any helper that reads it.
	 */
	LoginRegisterView lrv;

	@Before
	public void setUp() throws Exception {
		startServer();
	}

	/**
	 * Re-reads the static field after each launch, so lrv always belongs to the newest activity;
	 * the relaunch checks rely on this to see the second activity's view.
	 */
	private MainActivity start() {
		MainActivity activity = launch();
		lrv = MainActivity.lrv;
		return activity;
	}

	/**
	 * The header row counts as a child, so this wait is also met by a user with no favourites; it
	 * proves that the page is shown, not that rows have loaded.
	 */
	private void userPage() {
		waitFor("the user page", () -> lrv.list != null && lrv.list.isShown() && lrv.list.getChildCount() > 0);
	}

	/**
	 * The header text holds the favourite count, e.g. 共1条 after one add.
	 */
	private String count() {
		return lrv.tv_favorites_number.getText().toString();
	}

	private void login(String name, String password) {
		openLogin(start());
		submitForm(name, password);
		userPage();
	}

	@Test
	public void loginChecksItsFieldsShowsTheUserPageAndLogsInBySelfOnTheNextStart() throws Exception {
		// register returns the new uid, which is used to add favourite 1025 on the server so that
		// the user page shows exactly one row.
		String uid = register("login_user", "secret1", "login@example.com");
		get("favorite?action=add&uid=" + uid + "&cid=1025");
		openLogin(start());
		// A view with id 2 that is an EditText means the login form is on screen.
		assertTrue(lrv.findViewById(2) instanceof EditText);
		// Each nextToast wraps one submit; the order shows the empty name is checked before the
		// empty password, and that a wrong password and an unknown name get the same refusal.
		assertEquals("用户名不能为空！", nextToast(() -> submitForm("", "")));
		assertEquals("密码不能为空！", nextToast(() -> submitForm("login_user", "")));
		assertEquals("登录失败，请检查用户名或密码是否正确", nextToast(() -> submitForm("login_user", "wrong")));
		assertEquals("登录失败，请检查用户名或密码是否正确", nextToast(() -> submitForm("nobody", "secret1")));
		assertEquals("登录失败，请检查服务器！", nextToastWhileDown(() -> submitForm("login_user", "secret1")));
		assertTrue(lrv.findViewById(2) instanceof EditText);

		submitForm("login_user", "secret1");
		userPage();
		assertEquals("login_user", lrv.tv_user_name.getText().toString());
		assertEquals("您最近收藏的新闻(共1条)", count());
		// Child 0 is the header, so child 1 is the single favourite; its text must match the title
		// attribute that the server's detail page gives for 1025.
		String title = AppTestSupport.textOf(lrv.list.getChildAt(1));
		assertTrue(title, get("detail?id=1025").contains(" title=\"" + title + "\""));
		// The picture arrives later, so the test waits until the background is a bitmap exactly 96
		// pixels wide; any other drawable keeps the wait going.
		waitFor("the server's 96-pixel picture", () -> lrv.img_user_photo.getBackground() instanceof BitmapDrawable
				&& ((BitmapDrawable) lrv.img_user_photo.getBackground()).getBitmap().getWidth() == 96);
		assertEquals(uid, Globle.CURRENT_USER_ID);

		// Second launch with no submit: the saved account must reach the user page by itself.
		openLogin(start());
		userPage();
		assertEquals("login_user", lrv.tv_user_name.getText().toString());
		assertEquals("您最近收藏的新闻(共1条)", count());
	}

	@Test
	public void aSavedAccountTheServerDoesNotKnowBringsBackTheForm() {
		MainActivity activity = start();
		// Writes the username and password keys into the userinfo preferences before openLogin;
		// commit writes synchronously, so the automatic login sees the unknown account.
		activity.getSharedPreferences("userinfo", 0).edit().putString("username", "gone_user")
				.putString("password", "pw").commit();
		String toast = nextToast(() -> openLogin(activity));
		assertEquals("登录失败，请检查用户是否存在", toast);
		// An EditText at id 1 and a visible register button show that the form came back after the
		// refusal.
		assertTrue(lrv.findViewById(1) instanceof EditText);
		assertTrue(MainActivity.but_register.isShown());
	}

	@Test
	public void registerShowsEachCheckAndTheServersRefusalsAndLogsTheNewAccountIn() throws Exception {
		// Pre-registers the name and email that the last two rows must find already taken.
		register("taken_name", "pw", "taken@example.com");
		MainActivity activity = start();
		openLogin(activity);
		MainActivity.but_register.performClick();
		// Each row holds name, password, repeat, email and the expected toast, and each row fails
		// only the check it names; e.g. "ab" passes the empty check but has 2 characters, below
		// the minimum of 3, and Taken_Name differs from the registered name only in case yet is
		// still refused.
		String[][] cases = {
				{ "", "", "", "", "用户名不能为空！" },
				{ "ab", "pw1", "pw1", "n@example.com", "用户名长度范围是3~15个字符，请重新输入！" },
				{ "new user", "pw1", "pw1", "n@example.com", "用户名格式不合法，请重新输入！" },
				{ "new_user", "", "", "", "密码不能为空！" },
				{ "new_user", "pw1", "", "", "请再次输入密码！" },
				{ "new_user", "pw1", "pw1", "", "邮箱不能为空！" },
				{ "new_user", "pw1", "pw2", "n@example.com", "两次输入密码不一致！" },
				{ "new_user", "pw1", "pw1", "n.example.com", "邮箱格式不正确，请重新输入！" },
				{ "Taken_Name", "pw1", "pw1", "n@example.com", "用户名已存在，请重试！" },
				{ "new_user", "pw1", "pw1", "taken@example.com", "邮箱已经存在！" } };
		for (String[] c : cases) {
			// c[0] is the assertion message, so a failure names the row.
			assertEquals(c[0], c[4], nextToast(() -> submitForm(c[0], c[1], c[2], c[3])));
		}
		assertEquals("系统服务出错！", nextToastWhileDown(() -> submitForm("new_user", "pw1", "pw1", "n@example.com")));

		submitForm("new_user", "pw1", "pw1", "n@example.com");
		userPage();
		assertEquals("new_user", lrv.tv_user_name.getText().toString());
		assertEquals("这个人很懒，什么也没有留下。", lrv.tv_user_sign.getText().toString());
		assertEquals("注销", lrv.but_loginout.getText().toString());
		assertEquals("您最近收藏的新闻(共0条)", count());

		// Fetches the passport straight from the login endpoint, so the community tab's load can
		// be matched against QLSQ_LOGIN_URL + passport + "&".
		String passport = new JSONObject(get("login?username=new_user&password=pw1"))
				.getJSONObject("value").getString("passport");
		MainActivity.but_back.performClick();
		((ViewGroup) ((ViewGroup) activity.findViewById(R.id.mytab)).getChildAt(0)).getChildAt(2).performClick();
		assertTrue(shadowOf(MainActivity.webview_comm).getLastLoadedUrl().startsWith(Globle.QLSQ_LOGIN_URL + passport + "&"));
	}

	@Test
	public void aFavouriteOpensBackReturnsToTheUserPageAndDeleteRemovesItOnTheServer() throws Exception {
		String uid = register("fav_user", "pw", "fav@example.com");
		get("favorite?action=add&uid=" + uid + "&cid=1024");
		get("favorite?action=add&uid=" + uid + "&cid=2003");
		login("fav_user", "pw");
		assertEquals("您最近收藏的新闻(共2条)", count());
		// Position 0 is the header; after a second and an idle, VIEW_FLAG must still be false.
		shadowOf(lrv.list).performItemClick(0); // the header opens nothing
		Thread.sleep(1000);
		idle();
		assertFalse(NewsView.VIEW_FLAG);

		String title = AppTestSupport.textOf(lrv.list.getChildAt(1));
		// 2003 was added after 1024 yet sits in row 1, so the list shows the most recently added
		// favourite first.
		assertTrue(title, get("detail?id=2003").contains(" title=\"" + title + "\""));
		shadowOf(lrv.list).performItemClick(1);
		waitFor("the article", () -> NewsView.VIEW_FLAG);
		assertTrue(shadowOf(lrv.webview).getLastLoadDataWithBaseURL().data.contains("<h1>" + title + "</h1>"));
		assertTrue(lrv.webview.isShown());
		// the page's script reaches what template.html calls, and nothing else
		Object js = shadowOf(lrv.webview).getJavascriptInterface("myjs");
		assertEquals("2003", ReflectionHelpers.callInstanceMethod(js, "getCurrentNewsId"));
		TreeSet<String> calls = new TreeSet<>();
		for (Method m : js.getClass().getMethods())
			if (m.getDeclaringClass() != Object.class)
				calls.add(m.getName());
		assertEquals("[getCurrentNewsId, getCurrentUserId, playVideo, showImage]", calls.toString());

		MainActivity.but_back.performClick();
		userPage();
		assertFalse(lrv.webview.isShown());
		// Three children: the header plus two rows.
		waitFor("the rows", () -> lrv.list.getChildCount() == 3);
		// Deletes row 1 (2003); the adapter count of 2 is the header plus the one row left, and
		// the server list must still hold 1024.
		assertEquals("操作成功", nextToast(() -> lrv.list.getChildAt(1).findViewById(R.id.btn_del_fav).performClick()));
		assertEquals("您最近收藏的新闻(共1条)", count());
		assertEquals(2, lrv.list.getAdapter().getCount());
		String left = get("favorite?action=list&uid=" + uid);
		assertFalse(left.contains("\"2003\""));
		assertTrue(left.contains("\"1024\""));
	}

	@Test
	public void twoQuickDeletesEachRemoveTheirOwnRow() throws Exception {
		String uid = register("del_user", "pw", "del@example.com");
		// Added in this order, the rows read 2003, 1025, 1024 from row 1 down.
		for (String cid : new String[] { "1024", "1025", "2003" })
			get("favorite?action=add&uid=" + uid + "&cid=" + cid);
		login("del_user", "pw");
		waitFor("the rows", () -> lrv.list.getChildCount() == 4);
		lrv.list.getChildAt(1).findViewById(R.id.btn_del_fav).performClick(); // 2003
		Thread.sleep(1000); // its answer waits for the main thread
		// The first answer has not been handled yet, so row 2 is still 1025; each delete must
		// remove its own row and leave 1024 at position 1.
		lrv.list.getChildAt(2).findViewById(R.id.btn_del_fav).performClick(); // 1025
		waitFor("both answers", () -> count().equals("您最近收藏的新闻(共1条)"));
		// Position 1 because the header takes position 0.
		assertEquals("1024", ((FavoritesAdapter.FavoriteInfo) lrv.list.getItemAtPosition(1)).id);
	}

	@Test
	public void logoutForgetsTheAccountAndShowsTheLoginForm() throws Exception {
		register("out_user", "pw", "out@example.com");
		login("out_user", "pw");
		lrv.but_loginout.performClick();
		assertTrue(lrv.findViewById(1) instanceof EditText);
		assertTrue(lrv.isShown());
		// Logout empties the global user id, and the relaunch below shows that nothing logs in
		// again and the user list is never built.
		assertEquals("", Globle.CURRENT_USER_ID);

		openLogin(start());
		assertEquals("", Globle.CURRENT_USER_ID);
		assertTrue(lrv.findViewById(1) instanceof EditText);
		assertEquals(null, lrv.list);
	}

	@Test
	public void emailAddressesNeedANameAnAtAndADottedDomain() {
		// Accepts dots and a plus in the name and a domain with several parts; rejects a missing
		// @, a domain with no dot and an empty name.
		assertTrue(LoginRegisterView.emailFormat("user@example.com"));
		assertTrue(LoginRegisterView.emailFormat("first.last+news@mail.example.com.cn"));
		assertFalse(LoginRegisterView.emailFormat("user.example.com"));
		assertFalse(LoginRegisterView.emailFormat("user@example"));
		assertFalse(LoginRegisterView.emailFormat("@example.com"));
	}
}
