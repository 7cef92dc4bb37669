/*
 * Checks what the app asks the server after launch: the update dialog shown when the server
 * reports a newer version, whose positive button opens Globle.DOWNLOAD_URL, and the device serial
 * fetched on the first start and kept both in memory and in stored data.
 */
package com.belbevik.sdnews.activity;

import static com.belbevik.sdnews.AppTestSupport.idle;
import static com.belbevik.sdnews.AppTestSupport.launch;
import static com.belbevik.sdnews.AppTestSupport.startServer;
import static com.belbevik.sdnews.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.belbevik.sdnews.data.Globle;

import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 23 and 24: what the app checks with the server after it starts. */
@RunWith(RobolectricTestRunner.class)
public class StartChecksTest {

	@Before
	public void setUp() throws Exception {
		startServer();
	}

	@Test
	public void aNewerVersionOnTheServerBringsTheUpdateDialogThatOpensTheDownload() {
		MainActivity activity = launch();
		// The version check runs in the background, so this waits with the longer limit of 20 for
		// an alert whose title is 版本更新; an alert with any other title does not count.
		waitFor("the update dialog", 20, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "版本更新".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本1.1，请更新！", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// idle lets the click handler run before the started intent is read.
		idle();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Globle.DOWNLOAD_URL, view.getDataString());
	}

	@Test
	public void theFirstStartFetchesTheDeviceSerialAndKeepsIt() throws Exception {
		MainActivity activity = launch();
		waitFor("the serial", () -> Globle.DEVICE_SERIAL != null && Globle.DEVICE_SERIAL.length() > 0);
		// DEVICE_NUMBER must equal getStringMD5String of the fixed 15-digit value the test
		// environment provides.
		assertEquals(Globle.getStringMD5String("860000000000001"), Globle.DEVICE_NUMBER);
		// The test sends the app's own query straight to the server and compares the first line of
		// the reply with both kept copies.
		String fromServer = new Scanner(new java.net.URL(Globle.DEVICE_URL + Globle.DEVICE_NUMBER
				+ "&operate=android&version=1.0").openStream()).nextLine();
		assertEquals(fromServer, Globle.DEVICE_SERIAL);
		assertEquals(fromServer, Globle.readData(activity, "serial_number"));
	}
}
