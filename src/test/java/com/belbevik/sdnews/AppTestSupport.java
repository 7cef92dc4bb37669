package com.belbevik.sdnews;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.setStaticField;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belbevik.sdnews.activity.LoginRegisterView;
import com.belbevik.sdnews.activity.MainActivity;
import com.belbevik.sdnews.activity.NewsView;
import com.belbevik.sdnews.activity.R;
import com.belbevik.sdnews.activity.Settings;
import com.belbevik.sdnews.activity.YxlView;
import com.belbevik.sdnews.bean.QiLuNewsBean;
import com.belbevik.sdnews.data.Globle;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import newsserver.NewsServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * What the tests share: starting the app as a person does and waiting for its background work.
 */
public final class AppTestSupport {

	/** The stand-in news server of this test JVM (each test class runs in a JVM of its own). */
	public static NewsServer server;

	private AppTestSupport() {
	}

	/** Starts the stand-in server once and points the app's sdnews.server setting at it. */
	public static NewsServer startServer() throws IOException {
		if (server == null) {
			server = NewsServer.start();
			System.setProperty("sdnews.server", server.getBaseUrl());
		}
		return server;
	}

	/**
	 * Launches MainActivity through the launcher intent, as the home screen does, on a phone with a
	 * device id. The app's static state starts afresh, as in a new process; what it saved stays.
	 */
	public static MainActivity launch() {
		resetStatics();
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		idle();
		return activity;
	}

	/** Runs what the main thread has queued. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the stand-in server and the app, and waits for the 山东 list from the server. */
	public static MainActivity launchWithNews() throws IOException {
		startServer();
		MainActivity activity = launch();
		ListView list = (ListView) activity.findViewById(R.id.list_news);
		waitFor("the 山东 list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 22);
		return activity;
	}

	private static void resetStatics() {
		setStaticField(NewsView.class, "HM_AFTERID", new HashMap<String, String>());
		setStaticField(NewsView.class, "HM_DATALIST", new HashMap<String, ArrayList<QiLuNewsBean>>());
		setStaticField(NewsView.class, "HM_LISTVIEW_INDEX", new HashMap<String, Integer>());
		setStaticField(NewsView.class, "hashmap", new HashMap<String, ArrayList<QiLuNewsBean>>());
		setStaticField(NewsView.class, "newsList", new ArrayList<QiLuNewsBean>());
		setStaticField(NewsView.class, "current_index", 0);
		setStaticField(NewsView.class, "channel_id", "8");
		setStaticField(NewsView.class, "VIEW_FLAG", false);
		setStaticField(NewsView.class, "LOADNEWS_LOCK", false);
		setStaticField(NewsView.class, "qilunews", new QiLuNewsBean());
		setStaticField(YxlView.class, "list_qiludata", new ArrayList<QiLuNewsBean>());
		setStaticField(YxlView.class, "DATA_LOAD_FLAG", false);
		setStaticField(YxlView.class, "LOADPIC_LOCK", false);
		setStaticField(MainActivity.class, "ANIM_FLAG", true);
		setStaticField(MainActivity.class, "FAVORITES_BACK", false);
		setStaticField(MainActivity.class, "DOWNLOAD_URL", "");
		setStaticField(Settings.class, "sharepDefault", null);
		setStaticField(Settings.class, "edit", null);
		setStaticField(Settings.class, "context", null);
		setStaticField(LoginRegisterView.class, "NEXT_INTENT", null);
		setStaticField(LoginRegisterView.class, "favoriteList", null);
		setStaticField(Globle.class, "DEVICE_SERIAL", "");
		setStaticField(Globle.class, "IS_VERSION_UPDATE", false);
		setStaticField(Globle.class, "IS_UPDATE_TIP", true);
		Globle.IMAGE_MAP.clear();
	}

	/** The text of a view, or of the first TextView inside it. */
	public static String textOf(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String text = textOf(((ViewGroup) view).getChildAt(i));
				if (text != null) {
					return text;
				}
			}
		}
		return null;
	}

	/** Lets background threads and the main thread run until the condition holds (10 s at most). */
	public static void waitFor(String what, BooleanSupplier condition) {
		waitFor(what, 10, condition);
	}

	/**
	 * Lets background threads and the main thread run until the condition holds; the main
	 * thread's clock moves on with real time, so that animations and delayed messages run too.
	 */
	public static void waitFor(String what, int seconds, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Asks the stand-in server for an address of PROTOCOL.md, as another phone or the page would. */
	public static String get(String address) throws IOException {
		try (InputStream in = new URL(server.getBaseUrl() + address).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
		}
	}

	/** Registers an account on the stand-in server from elsewhere; its uid. */
	public static String register(String name, String password, String email) throws IOException {
		return get("register/username/" + name + "/password/" + password + "/email/" + email + "/os/android");
	}

	/** Opens the menu and taps its login item. */
	public static void openLogin(MainActivity activity) {
		MainActivity.but_menu.performClick();
		activity.findViewById(com.belbevik.sdnews.activity.R.id.img_login).performClick();
		idle();
	}

	/** Types into the menu's login or register form (fields 1, 2, 3, 4 in order) and taps its button. */
	public static void submitForm(String... values) {
		LoginRegisterView form = MainActivity.lrv;
		for (int i = 0; i < values.length; i++) {
			((EditText) form.findViewById(i + 1)).setText(values[i]);
		}
		form.getChildAt(form.getChildCount() - 1).performClick();
	}

	/** Does what a person does, waits for the toast it brings and gives its text. */
	public static String nextToast(Runnable action) {
		int shown = ShadowToast.shownToastCount();
		action.run();
		waitFor("a toast", () -> ShadowToast.shownToastCount() > shown);
		return lastToast();
	}

	/** The text of the latest toast, a plain one or one of the app's own toast views. */
	public static String lastToast() {
		View view = ShadowToast.getLatestToast().getView();
		return view == null ? ShadowToast.getTextOfLatestToast() : textOf(view);
	}

	/** Does what a person does while the stand-in server is down; the text of the toast it brings. */
	public static String nextToastWhileDown(Runnable action) {
		server.down = true;
		try {
			return nextToast(action);
		} finally {
			server.down = false;
		}
	}
}
