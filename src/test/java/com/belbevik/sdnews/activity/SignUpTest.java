/*
 * Drives the sign-up flow against the local test server: each test starts the server, launches
 * MainActivity and checks the toast text that the Baoming screen shows for each server answer.
 * openActivity switches to the 活动 channel only when NewsView.channel_id is not already "46", so
 * later calls click straight into the list already shown. submit builds a fresh Baoming from the
 * intent on each call. started takes the next started-activity intent off the activity's shadow,
 * so each click on btn_baoming is paired with one started() call.
 */
package com.belbevik.sdnews.activity;

import static com.belbevik.sdnews.AppTestSupport.launch;
import static com.belbevik.sdnews.AppTestSupport.nextToast;
import static com.belbevik.sdnews.AppTestSupport.register;
import static com.belbevik.sdnews.AppTestSupport.startServer;
import static com.belbevik.sdnews.AppTestSupport.submitForm;
import static com.belbevik.sdnews.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.belbevik.sdnews.data.Globle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 9: signing up for an activity from its article in the 活动 channel. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

	/**
	 * Set again in setUp for each test, after the server is up, so the app's first loads reach it.
	 */
	MainActivity activity;

	@Before
	public void setUp() throws Exception {
		startServer();
		activity = launch();
	}

	/** Opens the activity article at that row of the 活动 list (6003 open, 6002 closed, 6001 no activity). */
	private void openActivity(int row) {
		MyListView list = activity.newsview.list_news;
		// The 活动 channel has id "46"; when it is already current, the channel switch and its waits
		// are skipped.
		if (!"46".equals(NewsView.channel_id)) {
			// The two lists share the same list view and are told apart by row count: 22 for the
			// first channel and 5 for 活动.
			waitFor("the 山东 list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 22);
			activity.findViewById(R.id.img_huodong).performClick();
			waitFor("the 活动 list", () -> list.getAdapter().getCount() == 5 && list.isShown());
		}
		// The row is passed as both position and id.
		list.performItemClick(list.getChildAt(row), row, row);
		// VIEW_FLAG turns true once the article view is shown, which happens asynchronously.
		waitFor("the article", () -> NewsView.VIEW_FLAG);
		assertTrue(NewsView.btn_baoming.isShown());
	}

	/** Writes the message on the sign-up screen, submits it and gives the toast. */
	private String submit(Intent intent, String message) {
		// setup() runs the lifecycle up to resume, so the screen has read its intent before the
		// message is typed.
		Baoming screen = Robolectric.buildActivity(Baoming.class, intent).setup().get();
		((EditText) screen.findViewById(R.id.txt_msg)).setText(message);
		String toast = nextToast(() -> screen.findViewById(R.id.btn_submit).performClick());
		// Every server answer ends the screen, so this asserts finishing and uses the toast as the
		// failure message.
		assertTrue(toast, screen.isFinishing());
		return toast;
	}

	private Intent started() {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Baoming.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void signUpAsksForLoginThenTakesTheMessageAndShowsTheServersAnswers() throws Exception {
		register("bm_user", "pw", "bm@example.com");
		openActivity(1);
		// Without a login, the button only toasts and opens the login view lrv.
		assertEquals("请先登录", nextToast(() -> NewsView.btn_baoming.performClick()));
		assertTrue(MainActivity.lrv.isShown());
		submitForm("bm_user", "pw");
		// After login, the app starts the sign-up screen by itself; peek leaves the intent for
		// started() to take.
		waitFor("the sign-up screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
		assertTrue(NewsView.relative_content.isShown());
		Intent intent = started();

		Baoming screen = Robolectric.buildActivity(Baoming.class, intent).setup().get();
		// An empty message is refused before any request, and the screen stays open.
		assertEquals("请输入内容", nextToast(() -> screen.findViewById(R.id.btn_submit).performClick()));
		assertFalse(screen.isFinishing());
		assertEquals("报名成功", submit(intent, "张三 13800000000"));

		// The same user signing up again gets the duplicate answer from the server.
		NewsView.btn_baoming.performClick();
		assertEquals("您已经参加过此活动", submit(started(), "again"));

		MainActivity.but_back.performClick();
		openActivity(1);
		// On reopening, the state is fetched in the background; when it arrives, the button is
		// disabled and given the signed-up background.
		waitFor("the signed-up state", () -> !NewsView.btn_baoming.isEnabled());
		assertEquals(R.drawable.bt_mes_signedup_a, shadowOf(NewsView.btn_baoming.getBackground()).getCreatedFromResId());

		MainActivity.but_back.performClick();
		// Row 2 is the closed activity, so the button stays enabled and only the server refuses.
		openActivity(2);
		assertTrue(NewsView.btn_baoming.isEnabled());
		NewsView.btn_baoming.performClick();
		assertEquals("活动已经停止报名", submit(started(), "张三"));
	}

	@Test
	public void theSignUpScreenShowsTheServersRefusals() throws Exception {
		// This test skips the login and the list: it sets the user directly and chooses the
		// activity through the share link on NewsView.qilunews.
		Globle.CURRENT_USER_ID = register("code_user", "pw", "code@example.com");
		Intent intent = new Intent(activity, Baoming.class);
		NewsView.qilunews.setSharelink("http://www.portal.example/news/6001.html");
		assertEquals("没有此活动", submit(intent, "hi"));
		NewsView.qilunews.setSharelink("http://www.portal.example/news/9999.html");
		assertEquals("活动不存在", submit(intent, "hi"));
		// An empty link makes the server answer 参数错误.
		NewsView.qilunews.setSharelink("");
		assertEquals("参数错误", submit(intent, "hi"));
	}
}
