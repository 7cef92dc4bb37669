/*
 * Downloads the update package from Globle.DOWNLOAD_URL to belbevik.apk in external storage as
 * soon as it is constructed. A background thread reads the body and sends percent values as what=1
 * messages to MyHandler, which moves the progress dialog. At 100 it closes the progress UI and
 * opens the installer; a what=2 message reports failure. The dialog's hide button moves progress
 * to a notification that run repaints every 200 ms. The static dialog, notification and flag are
 * shared, so only the latest instance's UI is referenced.
 */
package com.belbevik.sdnews.data;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.weibo.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownLoadApk
{
	public static ProgressDialog pBar;
	public static NotificationManager nm;
	public static Notification notification;

	/**
	 * Cleared by the constructor; set true again when the download finishes or fails.
	 */
	public static boolean DOWNLOAD_FLAG = true;

	/**
	 * One fixed id, so every notify replaces the same notification and cancel removes it.
	 */
	public static int notification_id = 19172439;

	MyHandler handler = null;

	Context context;

	private Message message = null;
	/**
	 * Written by the download thread and read by run to repaint the notification.
	 */
	int index = 0;


	/**
	 * Repaints the notification bar from index and reschedules itself every 200 ms until index
	 * reaches 100. MyHandler removes it on completion or failure.
	 */
	Runnable run = new Runnable()
	{

		public void run()
		{
			notification.contentView.setProgressBar(R.id.pb, 100, index, false);
			showNotification();
				if (index < 100)
					handler.postDelayed(run, 200);
			
		}

	};

	/**
	 * The handler is created here, so its messages run on the constructing thread's looper.
	 */
	public DownLoadApk(Context context)
	{
		this.context = context;
		DOWNLOAD_FLAG = false;
		handler = new MyHandler();

		pBar = new ProgressDialog(context);
		pBar.setTitle("正在下载");
		pBar.setProgress(0);
		pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pBar.setMax(100);
		pBar.setButton("隐藏", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				showNotification();
				handler.post(run);
			}
		});
		createNotification();
		downFile(Globle.DOWNLOAD_URL);
	}

	public void downFile(final String url)
	{
		pBar.show();
		new Thread()
		{
			public void run()
			{

				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try
				{
					response = client.execute(get);
					if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
						throw new IOException(response.getStatusLine().toString());
					HttpEntity entity = response.getEntity();

					// Negative when the server gives no length. Then no progress messages are sent
					// while reading, and a single 100 is sent after the file is closed.
					long length = entity.getContentLength();

					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;

					if (is != null)
					{

						File file = new File(Environment.getExternalStorageDirectory(), "belbevik.apk");
						fileOutputStream = new FileOutputStream(file);

						byte[] buf = new byte[1024];
						int ch = -1;
						int count = 0;
						index = 0;
						while ((ch = is.read(buf)) != -1)
						{
							fileOutputStream.write(buf, 0, ch);
							count += ch;
							if (length > 0)
							{
								// Computed in long so count*100 cannot overflow int on large
								// files; for example, 512000 of 1024000 bytes gives 50.
								index = (int) (count * 100L / length);
								message = new Message();
								message.what = 1;
								message.obj = index;
								handler.sendMessage(message);

							}

						}
						is.close();
					}
					// When the entity has no content stream, nothing is written and neither a
					// completion nor a failure message is sent.
					if (fileOutputStream != null)
					{
						fileOutputStream.flush();
						fileOutputStream.close();
						if (length <= 0)
							handler.sendMessage(handler.obtainMessage(1, 100));
					}
				}
				catch (ClientProtocolException e)
				{
					e.printStackTrace();
					// Protocol and I/O errors both become a what=2 message, which ends the
					// progress UI and shows the failure toast.
					handler.sendEmptyMessage(2);
				}
				catch (IOException e)
				{
					e.printStackTrace();
					handler.sendEmptyMessage(2);
				}

			}
		}.start();
	}

	class MyHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{

			if (msg.what == 1)
			{
				int index = (Integer) msg.obj;
				pBar.setProgress(index);

				// Only the final value, 100, triggers completion; earlier values just move the
				// dialog.
				if (index > 99)
				{

					pBar.cancel();
					removeCallbacks(run);
					DownLoadApk.nm.cancel(DownLoadApk.notification_id);
					String rs = "下载完成";

					Toast.makeText(context, rs, Toast.LENGTH_SHORT).show();

					/**执行升级操作**/
					update();
					DOWNLOAD_FLAG = true;
				}

			}
			else if (msg.what == 2)
			{
				pBar.cancel();
				removeCallbacks(run);
				DownLoadApk.nm.cancel(DownLoadApk.notification_id);
				Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
				DOWNLOAD_FLAG = true;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Asks the system to open the downloaded file with the package-archive MIME type, which starts
	 * the installer.
	 */
	public void update()
	{

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "belbevik.apk")), "application/vnd.android.package-archive");

		context.startActivity(intent);
	}

	/**
	 * 建立Notification；
	 */
	public void createNotification()
	{
		// 创建通知管理
		nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// 定义通知栏展现的内容信息
		int icon = R.drawable.icon; // 设置Notification的图标
		long when = System.currentTimeMillis(); // 设置消息添加时间
		// Built once per instance; the custom layout's progress bar starts at 0 of 100, and run
		// updates it.
		notification = new Notification(icon, "正在下载“掌上齐鲁”", when);
		notification.contentView = new RemoteViews(context.getPackageName(), R.layout.notification);

		notification.contentView.setProgressBar(R.id.pb, 100, 0, false);

		// 点击通知时的意图
		Intent notificationIntent = new Intent();
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		notification.contentIntent = contentIntent;

	}

	/**
	 * Posts or replaces the notification under the fixed id.
	 */
	public void showNotification()
	{
		nm.notify(notification_id, notification);
	}

}
