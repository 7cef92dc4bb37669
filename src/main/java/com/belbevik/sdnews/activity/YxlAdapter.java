/*
 * Adapter that turns a list of PhotoInfo records into photo tiles, each with an image, a title and
 * a click that opens PhotoDetailActivity with the photo id and title. setList replaces the
 * contents, and getView inflates a new tile on every call. When Globle.getNetType returns 0 the
 * image is read from a local file; otherwise AsyncImageLoader supplies it, with a placeholder
 * until its callback delivers. Tile sizes come from Globle.SCREEN_WIDTH, and Globle.IMAGE_QUALITY
 * decides whether URLs go through DownLoadPic.changeUrl.
 */
package com.belbevik.sdnews.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbevik.sdnews.bean.QiLuNewsBean;
import com.belbevik.sdnews.data.AsyncImageLoader;
import com.belbevik.sdnews.data.DownLoadPic;
import com.belbevik.sdnews.data.Globle;

import java.util.ArrayList;

public class YxlAdapter extends BaseAdapter{

	ArrayList<PhotoInfo> arraylist = new ArrayList<PhotoInfo>();
	
	Context context ;
	String url;
	Drawable cacheImage ;
	AsyncImageLoader asyncImageLoader;

	//Layout
	RelativeLayout.LayoutParams lp_img = new RelativeLayout.LayoutParams(Globle.SCREEN_WIDTH/2-50, Globle.SCREEN_WIDTH/2-50);
	RelativeLayout.LayoutParams lp2_img = new RelativeLayout.LayoutParams(Globle.SCREEN_WIDTH/2-65, Globle.SCREEN_WIDTH/2-65);


	public YxlAdapter(Context c) {
		context = c;

		asyncImageLoader = new AsyncImageLoader();


		// The centering rules are added here because the shared params are created without them.
		lp_img.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		lp_img.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		lp2_img.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		lp2_img.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

	}

	public void setList(ArrayList<PhotoInfo> list)
	{
		// arraylist is assigned at declaration, so this guard always passes; a null list throws in
		// addAll.
		if (arraylist!=null)
			arraylist.clear();
		arraylist.addAll(list);


	}

	@Override
	public int getCount() {
		return arraylist.size();
	}

	@Override
	public Object getItem(int position) {
		// Items are not exposed through the adapter; the click handler reads arraylist directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View item = null;
		// Returns null on an empty list, when getCount is also 0.
		if (arraylist.size()==0) return item;

		// convertView is ignored: each call inflates and wires a new tile, so the holder tag is
		// never read back here.
		item = LayoutInflater.from(context).inflate(R.layout.a_photo, null);
		final ViewHolder holder = new ViewHolder();

		holder.img_photo = (ImageView) item.findViewById(R.id.img_photo1);
		holder.img_photo.setLayoutParams(lp2_img);
		holder.tv_title = (TextView)item.findViewById(R.id.tv_photo_title1);
		holder.relative_yxl_item = (RelativeLayout) item.findViewById(R.id.relative_yxl_item);
		holder.relative_yxl_item.setLayoutParams(lp_img);
		holder.relative = (RelativeLayout)item.findViewById(R.id.relative_1);
		holder.relative_bg = (RelativeLayout)item.findViewById(R.id.relative_bg1);

		item.setTag(holder);
		
		// url is a field overwritten on every call; the callback below captures holder instead, so
		// a late image still lands on its own tile.
		url = arraylist.get(position).photo_img_url;
		if (Globle.IMAGE_QUALITY ==1)	
		{
			url = DownLoadPic.changeUrl(url);
		}
		// Images are set as the background, so the foreground resource is cleared first.
		holder.img_photo.setImageResource(0);
		if(Globle.getNetType(context)==0)
		{
			Drawable drawable = Drawable.createFromPath(arraylist.get(position).photo_img_path);
			holder.img_photo.setBackgroundDrawable(drawable);
		}else{
				
			// A non-null return is shown at once; otherwise the placeholder stays until
			// imageLoaded runs, which also falls back to the placeholder on a null drawable.
			cacheImage = asyncImageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback(){
				
				@Override
				public void imageLoaded(Drawable imageDrawable) {
					
					if(imageDrawable != null){
						holder.img_photo.setBackgroundDrawable(imageDrawable);
					}else
					{
						holder.img_photo.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.pic_yxlphoto_bg));
					}
				}
			});
			if (cacheImage != null)
			{
				holder.img_photo.setBackgroundDrawable(cacheImage);
			}
			else
			{
				holder.img_photo.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.pic_yxlphoto_bg));
			}
		}
		
		holder.tv_title.setText(arraylist.get(position).photo_title);


		//设置高度和宽度
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Globle.SCREEN_WIDTH/2 - 30, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
		holder.relative_bg.setLayoutParams(lp);

		//到新界面
		holder.relative.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,PhotoDetailActivity.class);
				// position is captured, so the click reads arraylist at that index when it fires,
				// including after a later setList.
				intent.putExtra(PhotoDetailActivity.PHOTOS_ID, arraylist.get(position).photo_id);
				intent.putExtra(PhotoDetailActivity.PHOTOS_TITLE,arraylist.get(position).photo_title);
				context.startActivity(intent);
				
				
			}
		});
		
		return item;
	}


	class ViewHolder
	{
		ImageView img_photo =null;
		TextView tv_title =null;
		RelativeLayout relative = null;
		RelativeLayout relative_bg = null;
		RelativeLayout relative_yxl_item = null;
	}


	public static class PhotoInfo
	{
		String photo_id= "";
		String photo_img_url = "";  
		String photo_img_path = "";
		String photo_title = ""; 
		
		/**
		 * Copies four fields from the bean; photo_img_path is the local file used when getNetType
		 * returns 0.
		 */
		public PhotoInfo(QiLuNewsBean qiluNews)
		{
			photo_id = qiluNews.getId();
			photo_img_url = qiluNews.getImage_url();
			photo_img_path = qiluNews.getImage_url_path();
			photo_title = qiluNews.getTitle1();
		}
	}
}
