/*
 * Shows the pictures of one photo set in a gallery, with a label and a page counter. onResume
 * starts LoadLabelThread when the list is empty; it fills pic_list from offline data or from
 * ReadDataTool and posts MSG_FILL_TEXT. mHandler then builds al_temp, which holds one path per
 * picture (placeholders when online), and binds it to the adapter. Selecting a picture with no
 * local path starts LoadImageThread, and each finished download posts MSG_FILL_IMAGE, which swaps
 * the path into al_temp and refreshes the gallery. Taps toggle the bars, and the save button
 * downloads the current picture.
 */
package com.belbevik.sdnews.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.belbevik.sdnews.bean.QiLuPicBean;
import com.belbevik.sdnews.data.DownLoadPic;
import com.belbevik.sdnews.data.Globle;
import com.belbevik.sdnews.data.ReadDataTool;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 图片详情
 * 
 */
public class PhotoDetailActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

	/**
	 * Intent extra keys that onCreate reads the set id and title from.
	 */
	public static String PHOTOS_ID = "photos_id";
	public static String PHOTOS_TITLE = "photos_title";

	// photos_id
	String photos_id = "";
	// photos_titile
	String photos_title = "";

	/**
	 * Created in onCreate and used from LoadLabelThread's background thread.
	 */
	ReadDataTool rdt = null;
	// 得到photos_id中所有图片的地址,标签(list)
	ArrayList<QiLuPicBean> pic_list = new ArrayList<QiLuPicBean>();

	// 是否全屏查看
	private boolean SCREEN_FLAG = false;

	// 父Layout
	RelativeLayout relative_yxl = null;
	// 标题栏
	RelativeLayout relative_yxl_topbar = null;
	// 返回
	Button but_back = null;
	// 标题
	TextView tv_yxl_title = null;
	// 保存
	Button but_save = null;
	// 图片资源
	MyGallery gallery = null;
	// 图片标题
	RelativeLayout relative_yxl_title = null;
	// 图片标签
	RelativeLayout relative_yxl_bottombar = null;

	TextView tv_image_label = null;

	ScrollView scroll = null;

	// 翻页（当前/总数）
	TextView tv_page = null;

	/**
	 * Shares the al_temp list, which the handler and onConfigurationChanged hand to it.
	 */
	PhotoDetailAdapter pda;

	// 当前图片位置
	int current_index;

	// 加载文本
	private static final int MSG_FILL_TEXT = 0;

	// 加载图片
	private static final int MSG_FILL_IMAGE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagedetail);

		rdt = new ReadDataTool(this);
		// 得到数据
		photos_id = getIntent().getStringExtra(PHOTOS_ID);
		photos_title = getIntent().getStringExtra(PHOTOS_TITLE);

		pda = new PhotoDetailAdapter(this);

		// 初始化
		init();

		// Records 3 in the shared Globle.PANEL_FLAG while this screen is created.
		Globle.PANEL_FLAG = 3;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Rebinds the same al_temp list and redraws, so the visible items go through getView again
		// after a configuration change that reaches this method.
		pda.setList(al_temp);
		pda.notifyDataSetChanged();

	}

	/**
	 * 初始化
	 */
	public void init() {
		relative_yxl = (RelativeLayout) findViewById(R.id.relative_yxl);
		relative_yxl_topbar = (RelativeLayout) findViewById(R.id.relative_yxl_topbar);
		but_back = (Button) findViewById(R.id.but_back);
		tv_yxl_title = (TextView) findViewById(R.id.tv_yxl_title);
		but_save = (Button) findViewById(R.id.but_save);
		gallery = (MyGallery) findViewById(R.id.image_yxl);
		// Spacing of 5 pixels between gallery items.
		gallery.setSpacing(5); // 边缘间隔

		gallery.setOnItemSelectedListener(this);

		relative_yxl_title = (RelativeLayout) findViewById(R.id.relative_yxl_title);
		relative_yxl_bottombar = (RelativeLayout) findViewById(R.id.relative_yxl_bottombar);

		scroll = (ScrollView) findViewById(R.id.scroll);
		tv_image_label = (TextView) findViewById(R.id.tv_image_label);
		tv_page = (TextView) findViewById(R.id.tv_page);

		// Taps on the root layout and taps on a gallery item both toggle full screen.
		relative_yxl.setOnClickListener(this);
		but_back.setOnClickListener(this);
		but_save.setOnClickListener(this);
		gallery.setOnItemClickListener(this);

		// photos_title must already be read from the intent, which is why init runs after the
		// extras in onCreate.
		tv_yxl_title.setText(photos_title);
	}

	/**
	 * 画廊图片加载线程
	 */
	class LoadImageThread extends Thread {

		int position;

		public LoadImageThread(int position) {
			this.position = position;
		}

		public void run() {
			String url = "";

			// Guards against an index beyond the loaded list.
			if (position < pic_list.size()) {
				// 下载图片
				url = pic_list.get(position).getUrl();
				// Blocks this worker thread until the download ends; the returned path is kept on
				// the bean so onItemSelected does not download it again.
				String path = DownLoadPic.downloadImg(PhotoDetailActivity.this,
						url, Globle.getPath(PhotoDetailActivity.this), 1);
				pic_list.get(position).setIcon_path(path);

				Message mess = new Message();
				mess.what = MSG_FILL_IMAGE;
				mess.arg1 = position;
				// View updates are posted to mHandler because this runs off the main thread.
				mHandler.sendMessage(mess);
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relative_yxl:
			// 全屏切换
			if (SCREEN_FLAG) {
				relative_yxl_topbar.setVisibility(View.VISIBLE);
				// 可出
				relative_yxl_bottombar.setVisibility(View.VISIBLE);
				// 出标题
				relative_yxl_title.setVisibility(View.VISIBLE);

				SCREEN_FLAG = false;
			} else {
				relative_yxl_topbar.setVisibility(View.INVISIBLE);
				// 可出
				relative_yxl_bottombar.setVisibility(View.INVISIBLE);
				// 出标题
				relative_yxl_title.setVisibility(View.INVISIBLE);
				SCREEN_FLAG = true;
			}
			break;
		case R.id.but_back:
			this.finish();
			break;
		case R.id.but_save:

			StatService.onEvent(PhotoDetailActivity.this,
					Globle.EVENT_OTHERBUTTON_ID, "图片下载");

			// 0 表示离线
			if (Globle.getNetType(this) != 0) {
				// current_index is 0 until a picture is selected, so save targets the first
				// picture by default.
				if (pic_list != null && pic_list.size() > 0
						&& pic_list.get(current_index) != null) {
					String url = pic_list.get(current_index).getUrl();
					// Runs synchronously inside the click handler, unlike the gallery downloads.
					String path = DownLoadPic.downloadImg(
							PhotoDetailActivity.this, url, Globle
									.getPath(PhotoDetailActivity.this), 0);
					// The toast shows the download_tip string followed by the returned path.
					Toast.makeText(
							this,
							this.getResources().getString(
									R.string.download_tip)
									+ path, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "离线模式，无法下载！", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	// 当前/总数
	public void setPicTextAndPage(int position) {
		// An empty list leaves the label and counter untouched.
		if (pic_list != null && pic_list.size() > 0) {
			// 设置滚动位置
			scroll.scrollTo(0, 0);

			// Every ASCII "1" in the label is replaced by the fullwidth "１".
			tv_image_label.setText(pic_list.get(position).getLabel()
					.replaceAll("1", "１"));

			// The counter is 1-based: position 2 of 10 pictures shows "3/10".
			tv_page.setText((position + 1) + "/" + pic_list.size());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 全屏切换
		if (SCREEN_FLAG) {
			relative_yxl_topbar.setVisibility(View.VISIBLE);
			// 可出
			relative_yxl_bottombar.setVisibility(View.VISIBLE);
			// 出标题
			relative_yxl_title.setVisibility(View.VISIBLE);

			SCREEN_FLAG = false;
		} else {
			relative_yxl_topbar.setVisibility(View.INVISIBLE);
			// 可出
			relative_yxl_bottombar.setVisibility(View.INVISIBLE);
			// 出标题
			relative_yxl_title.setVisibility(View.INVISIBLE);
			SCREEN_FLAG = true;
		}

	}

	/**
	 * handle
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MSG_FILL_TEXT:
				// Shows the first picture's label and the counter.
				setPicTextAndPage(0);

				// 离线时使用本地图片路径，否则先占位
				al_temp.clear();
				for (int i = 0; i < pic_list.size(); i++) {
					if (Globle.getNetType(PhotoDetailActivity.this) == 0) {
						al_temp.add(pic_list.get(i).getIcon_path());
					} else {
						al_temp.add("");
					}
				}

				pda.setList(al_temp);
				// Once it has data, the gallery selects a first item, and onItemSelected then
				// starts the download for it.
				gallery.setAdapter(pda);

				break;
			case MSG_FILL_IMAGE:
				// Replaces the entry in place so al_temp indexes stay aligned with pic_list; for
				// arg1 = 3 the "" at index 3 becomes the downloaded path.
				al_temp.remove(msg.arg1);
				al_temp.add(msg.arg1, pic_list.get(msg.arg1).getIcon_path());

				pda.setList(al_temp);

				// 刷新
				pda.notifyDataSetChanged();

				// Each finished download starts the next index, so the pictures load one after
				// another from the first loaded one to the end of the list, until the screen is left.
				if (msg.arg1 < al_temp.size() - 1 && !isFinishing()) {
					new LoadImageThread(msg.arg1 + 1).start();
				}
				break;
			default:
				break;
			}
		}
	};

	// 统计
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);

		// Loads only while the list is empty, so coming back to this screen does not reload it.
		if (pic_list == null || pic_list.size() == 0) {
			new LoadLabelThread().start();
		}
	}

	// 统计
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	/**
	 * 加载文字 可用
	 * 
	 */
	class LoadLabelThread extends Thread {
		public void run() {
			if (Globle.getNetType(PhotoDetailActivity.this) == 0) {
				// Offline data is read with argument 0 and cast to a map from set id to pictures;
				// a set missing from the map gives null.
				HashMap<String, ArrayList<QiLuPicBean>> hm = (HashMap<String, ArrayList<QiLuPicBean>>) rdt
						.readOfflineData(PhotoDetailActivity.this, 0);
				pic_list = hm.get(photos_id);
			} else {
				pic_list = rdt.getPicInfo(photos_id, photos_title);
			}

			// 发送消息
			if (pic_list != null) {
				Message mess = new Message();
				mess.what = MSG_FILL_TEXT;
				mHandler.sendMessage(mess);
			}
		}
	}

	/**
	 * 缓存数据
	 */
	ArrayList<String> al_temp = new ArrayList<String>();

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		if (position < pic_list.size()) {

			// A null or empty path means the picture has not been downloaded yet.
			if (pic_list.get(position).getIcon_path() == null
					|| "".equals(pic_list.get(position).getIcon_path())) {
				// 下载图片
				new LoadImageThread(position).start();
			}
			// Runs only with two neighbours on each side: with 10 pictures, positions 2 to 7. It
			// passes the current path and the one before and after, once with the item two before
			// and once with the item two after.
			if (position >= 2 && position < pic_list.size() - 2) {
				// 清除缓存
				Globle.releaseBitmapByPath(pic_list.get(position).getIcon_path(),
						pic_list.get(position - 1).getIcon_path(), pic_list
								.get(position + 1).getIcon_path(), pic_list
								.get(position - 2).getIcon_path());
				Globle.releaseBitmapByPath(pic_list.get(position).getIcon_path(),
						pic_list.get(position - 1).getIcon_path(), pic_list
								.get(position + 1).getIcon_path(), pic_list
								.get(position + 2).getIcon_path());
			}

			// Stored for the save button.
			current_index = position;

			setPicTextAndPage(current_index);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// pic_list is null when loading returned no list.
		if (pic_list != null) {
			// 清除缓存
			for (int i = 0; i < pic_list.size(); i++) {
				// Each path goes in as the fourth argument, with empty strings for the other
				// three.
				Globle.releaseBitmapByPath("", "", "", pic_list.get(i)
						.getIcon_path());
			}
		}
	}
}
