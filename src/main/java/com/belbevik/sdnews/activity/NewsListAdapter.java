/*
 * Adapter for the news list. The first row shows a large headline picture and title; every later
 * row shows a small thumbnail with title, summary and time. With network type 0, pictures come
 * straight from stored file paths. Otherwise the thumbnail URL (rewritten when image quality is 1)
 * goes through AsyncImageLoader, which can return a cached picture at once and also calls back
 * later. Each row binds through a ViewHolder kept as the view's tag, and the thumbnail's tag
 * records the last bound URL so that late callbacks can be dropped.
 */
package com.belbevik.sdnews.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbevik.sdnews.bean.QiLuNewsBean;
import com.belbevik.sdnews.data.AsyncImageLoader;
import com.belbevik.sdnews.data.DownLoadPic;
import com.belbevik.sdnews.data.Globle;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 自定义 新闻适配器
 * 
 */
class NewsListAdapter extends BaseAdapter {

	public static HashMap<String, Drawable> IMAGE_ = new HashMap<String, Drawable>();

	private Context context;
	private ArrayList<NewsListInfo> newsList = new ArrayList<NewsListInfo>();
	LayoutInflater layout;
	AsyncImageLoader asyncImageLoader;
	ListView listview;

	// 装载图片的value 地址
	String url;
	/**
	 * The "today" test compares text in this yyyy-MM-dd form with Globle.SYSTEM_DATE as plain
	 * strings, so both must use the same format.
	 */
	SimpleDateFormat sdf_date = new SimpleDateFormat("yyyy-MM-dd");
	SimpleDateFormat sdf_time = new SimpleDateFormat("HH:mm");

	/**
	 * 构造方法 --> 初始化 要显示的数据
	 * 
	 */
	public NewsListAdapter(Context context) {
		this.context = context;
		layout = LayoutInflater.from(this.context);
		asyncImageLoader = new AsyncImageLoader();
	}

	/**
	 * 设置 要显示的数据源
	 * 
	 */
	public void setList(ArrayList<NewsListInfo> newslist, ListView listview) {
		// Copies the items into the adapter's own list instead of keeping the caller's list, so
		// later changes to the caller's list appear only after another setList.
		if (newsList != null) {
			newsList.clear();
		}

		this.listview = listview;

		newsList.addAll(newslist);
	}

	@Override
	public int getCount() {

		return newsList.size();
	}

	@Override
	public Object getItem(int position) {

		return newsList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	class ViewHolder {// 类声明 针对 每条新闻

		RelativeLayout relative_title = null;
		ImageView img_title = null; // 大的 图片
		TextView tv_news_title = null; // 大的标题
		LinearLayout linear_list = null; // 小的 布局
		ImageView img_thumb = null; // 小的图片
		TextView tv_news_title1 = null; // 小的标题
		TextView tv_news_description = null; // 小的描述或标题
		TextView tv_news_time = null; // 时间
		ImageView img_video = null; // 视频图标
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		final ViewHolder holder1;

		if (convertView == null) {

			convertView = layout.inflate(R.layout.a_news, null);
			holder = new ViewHolder();

			holder.relative_title = (RelativeLayout) convertView
					.findViewById(R.id.relative_title);
			holder.img_title = (ImageView) convertView
					.findViewById(R.id.img_title);
			holder.tv_news_title = (TextView) convertView
					.findViewById(R.id.tv_news_title);
			holder.linear_list = (LinearLayout) convertView
					.findViewById(R.id.linear_list);
			holder.img_thumb = (ImageView) convertView
					.findViewById(R.id.img_thumb);
			holder.tv_news_title1 = (TextView) convertView
					.findViewById(R.id.tv_news_title1);
			holder.tv_news_description = (TextView) convertView
					.findViewById(R.id.tv_news_description);

			holder.tv_news_time = (TextView) convertView
					.findViewById(R.id.tv_news_time);

			holder.img_video = (ImageView) convertView
					.findViewById(R.id.img_video);

			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		if (convertView != null) {

			// A null or empty URL hides the thumbnail; row 0's title picture stays visible either
			// way.
			if (newsList.get(position).img_thumb_url != null
					&& !"".equals(newsList.get(position).img_thumb_url)) {
				holder.img_thumb.setVisibility(View.VISIBLE);
			} else {
				holder.img_thumb.setVisibility(View.GONE);
			}

			// 网络类型为0时读取本地图片，否则异步加载网络图片
			if (Globle.getNetType(context) == 0) {

				// Row 0 uses the headline layout and every other row the list layout. Both
				// branches set both views because a recycled view keeps the previous row's state.
				if (position == 0) {
					holder.relative_title.setVisibility(View.VISIBLE);
					holder.linear_list.setVisibility(View.GONE);
				} else {
					holder.relative_title.setVisibility(View.GONE);
					holder.linear_list.setVisibility(View.VISIBLE);
				}

				// 直接读取本地图片
				Drawable d = Drawable
						.createFromPath(newsList.get(position).img_thumb_path);

				// createFromPath gives null for a missing or unreadable file, which leaves both
				// views without a background.
				holder.img_title.setBackgroundDrawable(d);
				holder.img_thumb.setBackgroundDrawable(d);
			} else {
				url = newsList.get(position).img_thumb_url;

				// 图片质量设置为1时改变地址，否则正常显示
				if (Globle.IMAGE_QUALITY == 1) {
					// Only quality setting 1 rewrites the address; the rewritten address is also
					// the one used for loading and for the tag.
					url = DownLoadPic.changeUrl(url);
				}

				// The callback can fire after the row is recycled; the row keeps the URL it was
				// last bound to, and a late image for another URL is not drawn on it.
				holder1 = holder;
				// A final copy for each call, because url is a field that the next getView
				// overwrites.
				final String row_url = url;
				holder1.img_thumb.setTag(row_url);

				// 缓存图片
				Drawable cacheImage = asyncImageLoader.loadDrawable(url,
						new AsyncImageLoader.ImageCallback() {

							@Override
							public void imageLoaded(Drawable imageDrawable) {

								if (holder1.img_thumb.getTag() != row_url) {
									return;
								}
								// A null result gets the same placeholders as the no-cache path
								// below.
								if (imageDrawable != null) {
									holder1.img_title
											.setBackgroundDrawable(imageDrawable);
									holder1.img_thumb
											.setBackgroundDrawable(imageDrawable);
								} else {// 未加载到图片则显示默认图片
									holder1.img_title
											.setBackgroundDrawable(context
													.getResources()
													.getDrawable(
															R.drawable.pic_headline_photo_bg));
									holder1.img_thumb
											.setBackgroundDrawable(context
													.getResources()
													.getDrawable(
															R.drawable.pic_yxlphoto_bg));
								}
							}
						});

				if (position == 0) {
					holder.relative_title.setVisibility(View.VISIBLE);
					holder.linear_list.setVisibility(View.GONE);
				} else {
					holder.relative_title.setVisibility(View.GONE);
					holder.linear_list.setVisibility(View.VISIBLE);
				}

				// Both cases are set because a recycled row would otherwise keep the icon state of
				// an earlier row.
				if (newsList.get(position).is_video) {// 是 视频 图标
					holder.img_video.setVisibility(View.VISIBLE);
				} else {
					holder.img_video
							.setVisibility(View.GONE);
				}

				// A cached picture is drawn at once; without one, the placeholders show until the
				// callback arrives.
				if (cacheImage != null) {
					holder.img_title.setBackgroundDrawable(cacheImage);
					holder.img_thumb.setBackgroundDrawable(cacheImage);
				} else {// 未有缓存则显示默认图片
					holder.img_title.setBackgroundDrawable(context
							.getResources().getDrawable(
									R.drawable.pic_headline_photo_bg));
					holder.img_thumb.setBackgroundDrawable(context
							.getResources().getDrawable(
									R.drawable.pic_yxlphoto_bg));
				}
			}

			holder.tv_news_title.setText(newsList.get(position).news_title);
			holder.tv_news_title1.setText(newsList.get(position).news_title);
			holder.tv_news_description
					.setText(newsList.get(position).news_description);

			// news_datetime is in seconds and is multiplied by 1000 for milliseconds; for example,
			// 86400 becomes 86400000 ms, one day after the epoch.
			Date d = new Date(newsList.get(position).news_datetime * 1000);

			// Items from today show "今日 HH:mm"; items from any other day show only yyyy-MM-dd.
			if (Globle.SYSTEM_DATE.equals(sdf_date.format(d))) {// 如果当天的新闻则显示当天的时间
				holder.tv_news_time.setText("今日 " + sdf_time.format(d));
			} else {
				holder.tv_news_time.setText(sdf_date.format(d));
			}
		}

		return convertView;
	}

	/**
	 * 要显示数据的类
	 */
	public static class NewsListInfo {
		boolean type = false;
		String img_thumb_url = "";
		String img_thumb_path = "";
		String news_title = "";
		String news_description = "";
		long news_datetime = 0l;
		boolean is_video = false;

		/**
		 * Copies each displayed field from the bean once, so later changes to the bean's fields
		 * don't reach the list.
		 */
		public NewsListInfo(QiLuNewsBean qilunews) {
			this.type = qilunews.isType();
			this.img_thumb_url = qilunews.getImage_url();
			this.img_thumb_path = qilunews.getImage_url_path();
			this.news_title = qilunews.getTitle1();
			this.news_description = qilunews.getResume();
			this.news_datetime = qilunews.getDatetime();
			this.is_video = qilunews.isIsvideo();
		}
	}
}
