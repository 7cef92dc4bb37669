/*
 * Loads Drawables from URLs. It returns a cached one at once while its soft reference still holds.
 * Otherwise it returns null and downloads on a new thread, caching the result and delivering it to
 * the callback through a Handler on the caller's thread. The cache is static and synchronized, so
 * every instance shares it.
 */
package com.belbevik.sdnews.data;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AsyncImageLoader
{
	// 图片缓存，使用软引用，内存不足时可被回收
	private static Map<String, SoftReference<Drawable>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());

	// 主要方法
	public Drawable loadDrawable(final String imageUrl, final ImageCallback callback)
	{
		// A null return means the image will arrive later through the callback, or is a cache hit
		// for a null URL.
		Drawable drawable = null;
		if (imageCache.containsKey(imageUrl))
		{
			// 若曾经加载过，查找本地缓存
			if (imageUrl == null)
			{
				return drawable;
			}
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);

			if ((softReference.get()) != null)
			{
				// 各种条件校验，并返回
				return softReference.get();
			}
		}

		// Created on the calling thread, so that thread must have a looper; the callback runs
		// there.
		final Handler handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// 回调处理
				callback.imageLoaded((Drawable) msg.obj);
			}
		};

		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					Drawable drawable = loadImageFromUrl(imageUrl);
					imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
					handler.sendMessage(handler.obtainMessage(0, drawable));
				}
				catch (Exception e)
				{
					// Any failure delivers null to the callback and leaves the cache unchanged.
					handler.sendMessage(handler.obtainMessage(0, null));
				}

			}
		}.start();

		return drawable;
	}

	/**
	 * Wraps every failure, including a bad URL, in a RuntimeException that the loading thread
	 * catches.
	 */
	protected Drawable loadImageFromUrl(String imageUrl)
	{
		try
		{
			InputStream is = new URL(imageUrl).openStream();
			try
			{
				Drawable streamDrawable = Drawable.createFromStream(is, "src");

				return streamDrawable;
			}
			finally
			{
				is.close();
			}
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	public interface ImageCallback
	{
		public void imageLoaded(Drawable image);
	}
}
