/*
 * Gallery adapter that turns a list of local image paths into full-size ImageViews. A null or
 * empty path shows the watermark background. Otherwise the bitmap is looked up in Globle.IMAGE_MAP
 * by path, or built by a Globle scaler chosen by screen orientation and then cached. The activity
 * owns the list and calls setList, then notifyDataSetChanged.
 */
package com.belbevik.sdnews.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.belbevik.sdnews.data.Globle;

import java.util.ArrayList;

/**
 *画廊数据适配器
 * 
 */

public class PhotoDetailAdapter extends BaseAdapter {

	private Context context = null;
	/**
	 * Holds the caller's list reference, so later changes to it show up on the next refresh.
	 */
	private ArrayList<String> pathList = null;

	String url1;
	String url2;

	public PhotoDetailAdapter(Context c) {
		context = c;
	}

	public void setList(ArrayList<String> list) {
		this.pathList = list;
	}

	@Override
	public int getCount() {
		// Reports zero items until setList is called with a list.
		return pathList != null ? pathList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return pathList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position % pathList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView img;

		// 第一次加载
		if (convertView == null) {
			img = new ImageView(context);
			convertView = img;
			// The tag holds the view itself, so a reused view is cast back from its tag.
			convertView.setTag(img);
		} else {
			img = (ImageView) convertView.getTag();
		}

		// 带水印的背景
		if (pathList.get(position) == null
				|| "".equals(pathList.get(position))) {
			img.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.pic_watermark));
			img.setImageDrawable(null); // 复用的视图不留上一张图片
		} else {
			// 缓存图片
			img.setVisibility(View.GONE);

			// 从Globle缓存中取出数据,否则，从sdcard中读数据
			Bitmap b = Globle.IMAGE_MAP.get(pathList.get(position));

			if (b == null) {
				// The watermark bitmap is the fallback, and it stays only if the orientation is
				// neither landscape nor portrait.
				b = BitmapFactory.decodeResource(context.getResources(), R.drawable.pic_watermark);
				Configuration cf = context.getResources().getConfiguration();
				int ori = cf.orientation ;

				// 根据屏幕大小自动调节图片宽高
				if (ori == Configuration.ORIENTATION_LANDSCAPE) {
					
					b = Globle.getScaleImgByHeight(pathList.get(position), Globle.SCREEN_WIDTH);
				} else if (ori == Configuration.ORIENTATION_PORTRAIT) {

					b = Globle.getScaleImgByWidth(pathList.get(position), Globle.SCREEN_WIDTH);
				}

				// Cached by path, so the next getView for the same path skips decoding.
				Globle.IMAGE_MAP.put(pathList.get(position), b);
				img.setImageBitmap(b);
			} else {
				img.setImageBitmap(b);
			}
			
			// -1 is MATCH_PARENT, so the image fills the gallery in both dimensions.
			img.setLayoutParams(new Gallery.LayoutParams(-1, -1));

			img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

			img.setVisibility(ImageView.VISIBLE);
		}

		return convertView;

			}

	/**
	 * Decodes the file with inSampleSize set to size, so 2 reads at half width and height, then
	 * scales it to a fixed 180x251. Returns null for an empty path or a file that does not decode.
	 */
	public Bitmap getPhotoItem(String filepath, int size) {
		Bitmap b = null;

		if (filepath != null && !"".equals(filepath)) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = size;
			Bitmap bmp = BitmapFactory.decodeFile(filepath, options);
			if (bmp != null) {
				b = Bitmap.createScaledBitmap(bmp, 180, 251, true);
			}
		}

		return b;
	}
}
