/*
 * Builds a navigation tab: a grid of image buttons, each of which opens a fixed web address in an
 * outside viewer. MyTabView drives it through the IMyTabView callbacks. viewDidAppear shows the
 * tab, sets MainActivity's static header controls, stores 4 in Globle.PANEL_FLAG, builds the grid
 * on first appearance and logs a stats event. viewDidDisappear only hides it. The image and link
 * arrays are paired by index, so entry i's picture opens link i.
 */
package com.belbevik.sdnews.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.baidu.mobstat.StatService;
import com.belbevik.sdnews.data.Globle;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 导航menu
 */

@SuppressLint("ParserError")
public class DaoHangView extends RelativeLayout implements IMyTabView {
	
	Context context;
	SimpleAdapter adapter;
	
	/**
	 * Grid images in display order. initView reads both this array and mLinks up to this array's
	 * length, so each index here needs a matching link.
	 */
	private Integer[] mThumbIds = { R.drawable.bt_qlw,
			R.drawable.bt_qlsq, R.drawable.bt_qlsp, R.drawable.bt_sdsjt,
			R.drawable.bt_qlft, R.drawable.bt_kds, R.drawable.bt_tgb,
			R.drawable.bt_dh_zsql, R.drawable.bt_wlzb, R.drawable.bt_dh_qlrx };

	/**
	 * Addresses opened by the grid, paired by index with mThumbIds; a click at position 3 opens
	 * the fourth address.
	 */
	private String[] mLinks = { "http://www.portal.example",
			"http://m.portal.example", "http://v.portal.example",
			"http://www.tvguide.example/i/Default.aspx",
			"http://www.portal.example/html/fangtan/",
			"http://v.portal.example/live/sdtv/",
			"http://v.portal.example/gbpd/xwpd/index.shtml",
			"http://3g.portal.example",
			"http://www.portal.example/html/live/zhibo/", 
			"http://www.regional.example" };

	/**
	 * Only stores the context; the grid is built on the first viewDidAppear, not here.
	 */
	public DaoHangView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public void initView() {
		// inflate 是从xml文件创建view
		LayoutInflater inflater = LayoutInflater.from(context);
		// inflate layout成一个view
		View view = inflater.inflate(R.layout.daohang, null);
		// 把view加入到我们的布局中去
		addView(view);

		// Each map carries the image for display and the link for the click handler. Only the
		// "ItemImage" key is bound to the row layout.
		ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();

		for (int i = 0; i < mThumbIds.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", mThumbIds[i]);
			map.put("ItemLink", mLinks[i]);
			arrayList.add(map);
		}

		// 生成适配器的ImageItem 与动态数组的元素相对应
		adapter = new SimpleAdapter(context, arrayList,
				R.layout.a_daohang, new String[] { "ItemImage" },
				new int[] { R.id.item_image });
		GridView gridview = (GridView) findViewById(R.id.gridview);
		gridview.setAdapter(adapter);

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long row) {
				// 默认浏览器打开相应网址------
				Uri uri = Uri.parse((String) arrayList.get(position).get(
						"ItemLink"));
				// ACTION_VIEW with an http Uri lets the system pick an app that shows web pages.
				// The position indexes the same list the adapter was built from.
				context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}
		});
	}

	@Override
	public void viewDidAppear() {
		
		this.setVisibility(VISIBLE);

		MainActivity.but_qlsq_back.setVisibility(View.GONE);
		MainActivity.relative_mainview.setVisibility(View.VISIBLE);
		MainActivity.relative_login_register.setVisibility(View.INVISIBLE);
		MainActivity.but_back.setVisibility(View.GONE);
		MainActivity.but_register.setVisibility(View.GONE);
		MainActivity.but_refresh.setVisibility(View.GONE);
		MainActivity.linear_weather.setVisibility(View.VISIBLE);
		MainActivity.but_menu.setVisibility(View.VISIBLE);

		// Records in shared Globle state which panel is showing; this tab stores 4.
		Globle.PANEL_FLAG = 4;
		
		MainActivity.relative_left.setVisibility(View.GONE);
		MainActivity.relative_right.setVisibility(View.GONE);
		
		// adapter doubles as the "built" flag, so initView runs once and later appearances reuse
		// the grid instead of inflating a second layout.
		if(adapter==null){
			initView();
		}
		
		// Switches the header art to this tab's cover. The following lines repeat earlier
		// visibility settings and also hide the share button.
		MainActivity.img_headbar_cover.setBackgroundDrawable(context
				.getResources().getDrawable(R.drawable.pic_headbarcover_dh));
		MainActivity.linear_weather.setVisibility(View.VISIBLE);
		MainActivity.but_menu.setVisibility(View.VISIBLE);
		MainActivity.but_back.setVisibility(View.GONE);
		MainActivity.but_share.setVisibility(View.GONE);

		// Logs an analytics event on every appearance, not only on the first build.
		StatService.onEvent(context,
				Globle.EVENT_DAOHANGBUTTON_ID, "导航");
		
	}

	@Override
	public void viewDidDisappear() {
		
		this.setVisibility(GONE);
		
	}

	/**
	 * Unselected tab image used by MyTabView; getSelectImage gives the selected one.
	 */
	@Override
	public int getBackGroundImage() {
		return R.drawable.bt_tapbar_dh_b;
	}

	@Override
	public int getSelectImage() {
		return R.drawable.bt_tapbar_dh_a;
	}
}
