/*
 * Exercises what the app keeps on the phone, using pictures from the test server. DownLoadPic's
 * cache uses a temp folder with .nomedia or a saved folder, fetches empty files again and serves
 * _s copies at low quality. Globle scales pictures keeping their shape and releases bitmaps, and
 * ReadDataTool writes a separate offline file per type. AsyncImageLoader must deliver two
 * overlapping loads to their own callbacks. setUp resets the static IMAGE_QUALITY to 0 because one
 * test raises it.
 */
package com.belbevik.sdnews.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.belbevik.sdnews.AppTestSupport;
import com.belbevik.sdnews.bean.QiLuNewsBean;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** What the app keeps on the phone: the picture cache, scaled pictures and the offline data. */
@RunWith(RobolectricTestRunner.class)
public class LocalFilesTest {

	final Context context = RuntimeEnvironment.getApplication();
	String images;
	String dir;

	@Before
	public void setUp() throws Exception {
		images = AppTestSupport.startServer().getBaseUrl() + "images/";
		dir = Globle.getPath(context);
		Globle.IMAGE_QUALITY = 0;
	}

	private static void write(String path, String text) throws Exception {
		FileOutputStream out = new FileOutputStream(path);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	@Test
	public void picturesAreCachedByNameFetchedAgainWhenEmptyAndTheLowQualityOnesAreThe_sCopies() throws Exception {
		// The last argument 1 stores the picture under PICTEMP, which gets a .nomedia file; 0
		// stores it under PICTDIR without one.
		String path = DownLoadPic.downloadImg(context, images + "gate.jpg", dir, 1);
		assertEquals(dir + "/" + Globle.PICTEMP + "/gate.jpg", path);
		assertTrue(new File(dir + "/" + Globle.PICTEMP + "/.nomedia").exists());
		assertEquals(480, BitmapFactory.decodeFile(path).getWidth());
		// A one-byte file counts as cached and is returned untouched.
		write(path, "x");
		assertEquals(path, DownLoadPic.downloadImg(context, images + "gate.jpg", dir, 1));
		assertEquals(1, new File(path).length());
		// An empty file does not count as cached, so the picture is fetched again at full width.
		write(path, "");
		DownLoadPic.downloadImg(context, images + "gate.jpg", dir, 1);
		assertEquals(480, BitmapFactory.decodeFile(path).getWidth());

		// A 404 and an empty url both give null.
		assertNull(DownLoadPic.downloadImg(context, AppTestSupport.server.getBaseUrl() + "nothing.jpg", dir, 1));
		assertNull(DownLoadPic.downloadImg(context, "", dir, 1));
		String saved = DownLoadPic.downloadImg(context, images + "gate.jpg", dir, 0);
		assertEquals(dir + "/" + Globle.PICTDIR + "/gate.jpg", saved);
		assertFalse(new File(dir + "/" + Globle.PICTDIR + "/.nomedia").exists());

		// With IMAGE_QUALITY 1, changeUrl rewrites the url to the _s name, which is both the file
		// saved and a copy 240 wide instead of 480.
		Globle.IMAGE_QUALITY = 1;
		String small = DownLoadPic.downloadImg(context, images + "gate.jpg", dir, 1);
		assertEquals(dir + "/" + Globle.PICTEMP + "/gate_s.jpg", small);
		assertEquals(240, BitmapFactory.decodeFile(small).getWidth());
		// _s goes before the last dot only, not before a dot in the path.
		assertEquals("http://a.example/p/x.y/b_s.png", DownLoadPic.changeUrl("http://a.example/p/x.y/b.png"));
	}

	@Test
	public void picturesAreScaledKeepingTheirShapeAndReleasedUnlessKept() throws Exception {
		String path = DownLoadPic.downloadImg(context, images + "gate.jpg", dir, 1);
		// gate.jpg is 480x320. Scaling to width 320 gives a height of 320*320/480 = 213.3, kept as
		// 213. Scaling to height 160 gives a width of 160*480/320 = 240.
		Bitmap byWidth = Globle.getScaleImgByWidth(path, 320);
		assertEquals(320, byWidth.getWidth());
		assertEquals(213, byWidth.getHeight());
		Bitmap byHeight = Globle.getScaleImgByHeight(path, 160);
		assertEquals(240, byHeight.getWidth());
		assertEquals(160, byHeight.getHeight());

		Globle.IMAGE_MAP.put("a", byWidth);
		Globle.IMAGE_MAP.put("b", byHeight);
		// A key that also appears among the other arguments, as "a" does here, is kept. In the
		// next call "b" appears only last, so it is removed from IMAGE_MAP and recycled.
		Globle.releaseBitmapByPath("x", "a", "y", "a");
		assertSame(byWidth, Globle.IMAGE_MAP.get("a"));
		Globle.releaseBitmapByPath("x", "a", "y", "b");
		assertFalse(Globle.IMAGE_MAP.containsKey("b"));
		assertTrue(byHeight.isRecycled());
		assertFalse(byWidth.isRecycled());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void offlineNewsAndPhotoSetsAreWrittenToTheirOwnFilesAndReadBack() {
		// Nothing has been written yet, so reading type 1 gives null.
		ReadDataTool tool = new ReadDataTool(context);
		assertNull(tool.readOfflineData(context, 1));
		HashMap<String, ArrayList<QiLuNewsBean>> news = new HashMap<String, ArrayList<QiLuNewsBean>>();
		QiLuNewsBean bean = new QiLuNewsBean();
		bean.setId("1025");
		bean.setContent("<p>正文</p>");
		news.put("8", new ArrayList<QiLuNewsBean>(java.util.Arrays.asList(bean)));
		// Type 1 holds news and type 0 holds the other set, each in its own file, so writing type
		// 0 leaves the news readable.
		tool.serializeOfflineData(context, news, 1);
		tool.serializeOfflineData(context, new HashMap<String, Object>(), 0);
		assertTrue(new File(dir, Globle.OFFLINE_DATA_NEWS).exists());
		HashMap<String, ArrayList<QiLuNewsBean>> read = (HashMap<String, ArrayList<QiLuNewsBean>>) tool.readOfflineData(context, 1);
		assertEquals("<p>正文</p>", read.get("8").get(0).getContent());
		assertTrue(((HashMap<String, Object>) tool.readOfflineData(context, 0)).isEmpty());

		// An empty map overwrites the earlier news file instead of being skipped.
		news.clear();
		tool.serializeOfflineData(context, news, 1);
		assertTrue(((HashMap<String, Object>) tool.readOfflineData(context, 1)).isEmpty());
	}

	@Test
	public void twoPicturesLoadedAtOnceEachReachTheirOwnCallback() {
		Drawable a = new ColorDrawable(1), b = new ColorDrawable(2);
		CountDownLatch aLoaded = new CountDownLatch(1), bLoaded = new CountDownLatch(1);
		// "a" is held in the cache until "b" has loaded, so that the two loads overlap
		ReflectionHelpers.setStaticField(AsyncImageLoader.class, "imageCache", new HashMap<String, SoftReference<Drawable>>() {
			@Override
			public SoftReference<Drawable> put(String url, SoftReference<Drawable> d) {
				(url.equals("a") ? aLoaded : bLoaded).countDown();
				await(url.equals("a") ? bLoaded : aLoaded);
				return super.put(url, d);
			}
		});
		AsyncImageLoader loader = new AsyncImageLoader() {
			@Override
			protected Drawable loadImageFromUrl(String url) {
				// b's load waits until a's put has started, so a reaches the cache first.
				if (url.equals("b"))
					await(aLoaded);
				return url.equals("a") ? a : b;
			}
		};
		HashMap<String, Drawable> got = new HashMap<String, Drawable>();
		loader.loadDrawable("a", d -> got.put("a", d));
		loader.loadDrawable("b", d -> got.put("b", d));
		AppTestSupport.waitFor("both pictures", () -> got.size() == 2);
		assertSame(a, got.get("a"));
		assertSame(b, got.get("b"));
	}

	/**
	 * The wait is capped at 10 seconds and a timeout is ignored, so a stuck load fails at waitFor
	 * instead of hanging the test.
	 */
	private static void await(CountDownLatch latch) {
		try {
			latch.await(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
