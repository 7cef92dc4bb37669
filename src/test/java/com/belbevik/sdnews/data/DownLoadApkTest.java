/*
 * Tests DownLoadApk, which starts downloading Globle.DOWNLOAD_URL when it is constructed and shows
 * progress in the static pBar dialog. It sets the static DOWNLOAD_FLAG when the download ends,
 * whether it succeeds or fails. A good download is written to belbevik.apk in external storage and
 * handed to the installer with an ACTION_VIEW intent and the package-archive type. The server's
 * apkFault makes the reply cut, missing or without a length. normalLine clears apkFault after each
 * test so later tests get a normal download.
 */
package com.belbevik.sdnews.data;

import static com.belbevik.sdnews.AppTestSupport.launch;
import static com.belbevik.sdnews.AppTestSupport.startServer;
import static com.belbevik.sdnews.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.belbevik.sdnews.AppTestSupport;
import com.belbevik.sdnews.activity.MainActivity;
import com.belbevik.sdnews.activity.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/** Job 27: downloading the apk and handing it to the installer. */
@RunWith(RobolectricTestRunner.class)
public class DownLoadApkTest {

	@Test
	public void theApkIsDownloadedWithProgressAndNotificationThenHandedToTheInstaller() throws Exception {
		startServer();
		MainActivity activity = launch();
		byte[] apk;
		// The expected bytes come straight from the server, so the saved file can be compared byte
		// for byte.
		try (InputStream in = new URL(Globle.DOWNLOAD_URL).openStream()) {
			apk = in.readAllBytes();
		}

		File file = new File(Environment.getExternalStorageDirectory(), "belbevik.apk");
		ShadowNotificationManager notifications = shadowOf(
				(NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));

		new DownLoadApk(activity);
		// The dialog is up and the flag still false right after the constructor returns, so the
		// download runs in the background.
		assertTrue(DownLoadApk.pBar.isShowing());
		assertFalse(DownLoadApk.DOWNLOAD_FLAG);
		waitFor("the installer", () -> DownLoadApk.DOWNLOAD_FLAG);
		assertEquals(100, DownLoadApk.pBar.getProgress());
		assertFalse(DownLoadApk.pBar.isShowing());
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(file), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());

		// 隐藏: the download goes on in the notification bar
		file.delete();
		// The file is deleted first, so the later comparison proves it was written again.
		new DownLoadApk(activity);
		DownLoadApk.pBar.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// This steps the main looper one task at a time, at most 100 tasks, so the notification is
		// caught while posted. Idling fully could let the download finish and remove it first.
		for (int i = 0; i < 100 && notifications.size() == 0; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask(); // up to the click, before the download ends
		}
		// Looked up by DownLoadApk.notification_id; its custom view must use the notification
		// layout.
		Notification shown = notifications.getNotification(DownLoadApk.notification_id);
		assertEquals(R.layout.notification, shown.contentView.getLayoutId());
		waitFor("the second installer", () -> DownLoadApk.DOWNLOAD_FLAG);
		// One more second of main-thread work runs, so a late progress update would have had the
		// chance to post the notification again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, notifications.size()); // gone with the download, not shown again
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		// The second install intent points at the same file as the first.
		assertEquals(install.getData(), shadowOf(activity).getNextStartedActivity().getData());
	}

	@After
	public void normalLine() {
		// The check for null covers a test that failed before the server existed.
		if (AppTestSupport.server != null)
			AppTestSupport.server.apkFault = null;
	}

	@Test
	public void aDownloadThatFailsClosesItsDialogAndCanBeTriedAgain() throws Exception {
		startServer();
		MainActivity activity = launch();
		// Each round depends on the constructor clearing DOWNLOAD_FLAG, as the first test checks;
		// otherwise waitFor would pass at once on the previous round's flag.
		for (String fault : new String[] {"cut", "missing"}) {
			AppTestSupport.server.apkFault = fault;
			new DownLoadApk(activity);
			waitFor(fault, () -> DownLoadApk.DOWNLOAD_FLAG);
			assertFalse(DownLoadApk.pBar.isShowing());
			assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(activity).getNextStartedActivity());
		}
	}

	@Test
	public void aDownloadWithoutLengthIsHandedToTheInstallerWhenItEnds() throws Exception {
		startServer();
		MainActivity activity = launch();
		// The reply has no content length, yet the file is still handed to the installer once the
		// stream ends.
		AppTestSupport.server.apkFault = "nolength";
		new DownLoadApk(activity);
		waitFor("the installer", () -> DownLoadApk.DOWNLOAD_FLAG);
		assertFalse(DownLoadApk.pBar.isShowing());
		assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
	}
}
