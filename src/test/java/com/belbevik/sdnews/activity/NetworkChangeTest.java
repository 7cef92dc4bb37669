/*
 * Robolectric tests that drive MainActivity through changes of connectivity. connect swaps the
 * active NetworkInfo held by the shadow ConnectivityManager. change does the same, then broadcasts
 * CONNECTIVITY_ACTION so the app's receiver reacts, and returns the latest toast's text. The first
 * test launches with no network so the first load fails, steps through mobile, none and wifi, then
 * calls loadData and checks that the list fills from the test server. The second checks that the
 * receiver is registered after setup and gone after destroy.
 */
package com.belbevik.sdnews.activity;

import static com.belbevik.sdnews.AppTestSupport.idle;
import static com.belbevik.sdnews.AppTestSupport.launch;
import static com.belbevik.sdnews.AppTestSupport.startServer;
import static com.belbevik.sdnews.AppTestSupport.textOf;
import static com.belbevik.sdnews.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Job 25: what the app does when the connectivity changes. */
@RunWith(RobolectricTestRunner.class)
public class NetworkChangeTest {

	/** The phone's connection becomes the given one (null: none). */
	private Context connect(int type, String name) {
		Context app = RuntimeEnvironment.getApplication();
		// Stays null when name is null, which setActiveNetworkInfo takes as no active network at
		// all; type is then ignored.
		NetworkInfo net = null;
		if (name != null) {
			// A connected, available network of the given type, with subtype 0.
			net = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
			ReflectionHelpers.setField(net, "mTypeName", name); // as the system names it; Robolectric leaves it null
		}
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(net);
		return app;
	}

	/** The connection changes and the system says so; the toast shown. */
	private String change(int type, String name) {
		// The network is set before the broadcast so that whatever the receiver reads on delivery
		// is already the new connection.
		connect(type, name).sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Lets the queued broadcast delivery and the toast it shows run before the toast is read.
		idle();
		// getLatestToast gives only the most recent toast, so a change that showed no toast would
		// return the text of an earlier one.
		return textOf(ShadowToast.getLatestToast().getView());
	}

	@Test
	public void aChangeShowsTheModeAndLoadDataFillsTheEmptyList() throws Exception {
		startServer();
		// No active network before launch, so the first load fails and leaves newsList empty.
		connect(0, null);
		MainActivity activity = launch();
		MyListView list = activity.newsview.list_news;
		waitFor("the failed first load", () -> ShadowToast.showedToast("数据加载失败，请确定网络是否连接"));
		assertEquals(0, NewsView.newsList.size());

		// Each change expects its own mode toast: the mobile type gives the 3G/GPRS text, no
		// network gives the offline text, and wifi gives the wifi text.
		assertEquals("3G/GPRS模式", change(ConnectivityManager.TYPE_MOBILE, "MOBILE"));
		assertEquals("离线模式", change(0, null));
		assertEquals("wifi模式", change(ConnectivityManager.TYPE_WIFI, "WIFI"));
		// The list is refilled by calling loadData(0) directly once wifi is back; the wait then
		// expects 22 adapter rows with item 1025 first.
		activity.NR.loadData(0);
		waitFor("the 山东 list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 22);
		assertTrue(list.isShown());
		assertEquals("1025", NewsView.newsList.get(0).getId());
	}

	@Test
	public void aClosedMainScreenNoLongerListens() throws Exception {
		startServer();
		// setup runs create, start and resume, so the receiver the activity registers is in place
		// before the first check.
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(change));
		// destroy must unregister the receiver; the second check fails if it outlives the screen.
		screen.destroy();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(change));
	}
}
