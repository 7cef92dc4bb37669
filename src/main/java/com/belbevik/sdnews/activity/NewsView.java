/*
 * The news tab: it builds a layout with six channel buttons, a refreshable news list and a WebView
 * for article detail. Worker threads fetch lists, details, images, the device serial, version data
 * and sign-up state, either through ReadDataTool or from offline storage, and post message codes
 * to the handler, which updates the views on the thread that built this view. Static fields hold
 * the current channel, the shown list, the per-channel caches and LOADNEWS_LOCK, which threads and
 * handler share. initView must run before any loader or listener, because they all use views it
 * creates; viewDidAppear calls it when v_news is still null.
 */
package com.belbevik.sdnews.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.belbevik.sdnews.bean.QiLuNewsBean;
import com.belbevik.sdnews.data.DownLoadPic;
import com.belbevik.sdnews.data.Globle;
import com.belbevik.sdnews.data.ReadDataTool;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsView extends RelativeLayout implements IMyTabView, View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Message codes posted by the worker threads, each handled by one case of handler.
	 */
	private static final int MSG_LOAD_DATE = 0;
	private static final int MSG_LOAD_EXTRA = 1;
	private static final int MSG_LOAD_WEB = 2;
	private static final int MSG_OFFLINE = 3;
	private static final int MSG_VERSION_UPDATE = 4;
	private static final int MSG_GET_BAOMING_INFO = 5;
	static RelativeLayout relative_newslist ; //新闻列表
	static RelativeLayout relative_content= null; //新闻内容
	static WebView webView = null;
	/**
	 * Paging cursor per channel id: the id of the last item loaded, which LoadMoreNewsThread sends
	 * to fetch the next page.
	 */
	public static HashMap<String,String> HM_AFTERID = new HashMap<String, String>();
	/**
	 * Loaded list per channel id; when online, switching back to a channel reuses this list
	 * instead of fetching it again.
	 */
	public static HashMap<String,ArrayList<QiLuNewsBean>> HM_DATALIST = new HashMap<String,ArrayList<QiLuNewsBean>>();
	static Button btn_baoming = null;
	/**
	 * The list on screen. A refresh or channel switch replaces it, and load-more appends to it in
	 * place, so the same object cached in HM_DATALIST grows too.
	 */
	public static ArrayList<QiLuNewsBean> newsList = new ArrayList<QiLuNewsBean>();
	/**
	 * The last clicked list position; getCurrentNewsId reads item current_index-1.
	 */
	public static int current_index = 0; //记录当前新闻位置
	/**
	 * Current channel, matched against the button tags set in initView; "8" is the tag of
	 * img_shandong.
	 */
	static String channel_id = "8";
	ProgressDialog MyDialog;
	ImageView img_guideline_shadow,img_shandong,img_yule,img_tiyu,img_shehui,img_shiping,img_huodong;
	MyListView list_news;
	NewsListAdapter newsadapter;
	RelativeLayout relative_news,relative_topbar;
	View v_news;
	/**
	 * Offline lists by channel id, filled from readOfflineData when there is no network.
	 */
	public static HashMap<String,ArrayList<QiLuNewsBean>> hashmap = new HashMap<String, ArrayList<QiLuNewsBean>>();
	/**
	 * Saved list selection per channel: stored when leaving a channel and removed on
	 * pull-to-refresh.
	 */
	public static HashMap<String,Integer> HM_LISTVIEW_INDEX = new HashMap<String,Integer>();
	public static boolean VIEW_FLAG = false; //新闻内容加载完成后为true
	/**
	 * Set by a list thread before it loads; a thread that finds it set returns without loading. It
	 * is cleared only in the handler's MSG_LOAD_DATE, MSG_LOAD_EXTRA and MSG_OFFLINE cases.
	 */
	public static boolean LOADNEWS_LOCK = false; //加载新闻列表时设置锁，事件完成后为false
	public static QiLuNewsBean qilunews = new QiLuNewsBean();
	/**
	 * view_id, select_bg and noselect_bg are parallel: the same index is the same channel button,
	 * and onClick uses one index for all three.
	 */
	int[] view_id = {R.id.img_shandong,R.id.img_tiyu,R.id.img_yule,R.id.img_shehui,R.id.img_shiping,R.id.img_huodong};
	int[] select_bg = {R.drawable.bt_guideline_sd_a,R.drawable.bt_guideline_ty_a,R.drawable.bt_guideline_yl_a,
			R.drawable.bt_guideline_sh_a,R.drawable.bt_guideline_sp_a,R.drawable.bt_guideline_hd_a};
	int[] noselect_bg = {R.drawable.bt_guideline_sd_b,R.drawable.bt_guideline_ty_b,R.drawable.bt_guideline_yl_b,
			R.drawable.bt_guideline_sh_b,R.drawable.bt_guideline_sp_b,R.drawable.bt_guideline_hd_b};
	Button but_left = null;
	Button but_right = null;
	ReadDataTool readdata = null;
	/**
	 * "0" asks for the first page, the same value InitNewsListThread passes.
	 */
	String after_id = "0";
	/**
	 * The list given to LoadWebDataThread, which it reads only when offline.
	 */
	ArrayList<QiLuNewsBean> offline_newsList = new ArrayList<QiLuNewsBean>();
	ArrayList<QiLuNewsBean> al_temp = new ArrayList<QiLuNewsBean>();
	/**
	 * Adapter rows, rebuilt from newsList each time the list is refreshed.
	 */
	ArrayList<NewsListAdapter.NewsListInfo> arraylist = new ArrayList<NewsListAdapter.NewsListInfo>();
	Toast toast;
	//处理子线程发来的消息，更新界面
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case MSG_LOAD_DATE:
				//刷新新闻列表
				img_guideline_shadow.setImageResource(R.drawable.bt_guideline_shadow);
				// Rows are rebuilt from scratch and setAdapter is called again, which resets the
				// list, so the selection is restored afterwards.
				arraylist.clear();
				for(int i=0;i<newsList.size();i++) {
					NewsListAdapter.NewsListInfo newslistinfo = new NewsListAdapter.NewsListInfo(newsList.get(i));
					arraylist.add(newslistinfo);
				}
				newsadapter.setList(arraylist, list_news);
				list_news.setAdapter(newsadapter);
				list_news.onRefreshComplete();
				list_news.setVisibility(View.VISIBLE);
				// Caches the list under the current channel so that switching back later needs no
				// fetch.
				HM_DATALIST.put(channel_id, newsList);
				//恢复该频道上次的选择项
				if(HM_LISTVIEW_INDEX.get(channel_id) == null)
					list_news.setSelection(0);
				else
					list_news.setSelection(HM_LISTVIEW_INDEX.get(channel_id).intValue());
				// The dialog is cancelled and the lock released only after the list is shown, so
				// the next refresh or load-more can start.
				MyDialog.cancel();
				LOADNEWS_LOCK = false;
				break;
			case MSG_LOAD_EXTRA:
				//加载更多后刷新列表
				list_news.onLoadMoreComplete();
				arraylist.clear();
				for(int i=0;i<newsList.size();i++) {
					NewsListAdapter.NewsListInfo newslistinfo = new NewsListAdapter.NewsListInfo(newsList.get(i));
					arraylist.add(newslistinfo);
				}
				newsadapter.setList(arraylist, list_news);
				newsadapter.notifyDataSetChanged();
				HM_DATALIST.put(channel_id, newsList);
				LOADNEWS_LOCK = false;
				break;
			case MSG_LOAD_WEB:
				//显示新闻内容
				webView.removeAllViews();
				try {
					// webViewData is filled by LoadWebDataThread before it posts this code; a null
					// base URL means no base for relative links.
					webView.loadDataWithBaseURL(null, webViewData, "text/html", "UTF-8", null);
					// Only channel "46" looks up the sign-up state, using the share link of the
					// shown article.
					if(channel_id == "46")
						new GetBaomingInfoThread(Globle.CURRENT_USER_ID, qilunews.getSharelink()).start();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Marks the detail as shown; viewDidAppear resets it when it returns to the list.
				VIEW_FLAG = true;
				MyDialog.cancel();
				break;
			case MSG_OFFLINE:
				//数据加载失败
				img_guideline_shadow.setImageResource(R.drawable.bt_guideline_shadow);
				list_news.onRefreshComplete();
				list_news.onLoadMoreComplete();
				Toast.makeText(context, "数据加载失败，请确定网络是否连接", Toast.LENGTH_LONG).show();
				MyDialog.cancel();
				LOADNEWS_LOCK = false;
				break;
			case MSG_VERSION_UPDATE:
				//提示版本更新
				AlertDialog dialog = new AlertDialog.Builder(context)
						.setTitle("版本更新")
						.setMessage("发现新版本" + Globle.LASTEST_VERSION + "，请更新！")
						.setPositiveButton("更新版本", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Uri uri = Uri.parse(Globle.DOWNLOAD_URL);
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								context.startActivity(intent);
							}
						}).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				break;
			case MSG_GET_BAOMING_INFO:
				//根据报名状态设置报名按钮
				String message = msg.getData().getString("message");
				// "2" shows the signed-up image and disables the button; any other value,
				// including "" when the request failed, enables it.
				if("2".equals(message)) {
					btn_baoming.setBackgroundResource(R.drawable.bt_mes_signedup_a);
					btn_baoming.setEnabled(false);
				}
				else {
					btn_baoming.setBackgroundResource(R.drawable.bt_mes_bm_a);
					btn_baoming.setEnabled(true);
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Stores only the context and a data tool; the views are built later in initView.
	 */
	public NewsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		readdata = new ReadDataTool(context);
	}
	@SuppressWarnings("deprecation")
	public void initView() {
		toast = new Toast(context);
		v_news = LayoutInflater.from(context).inflate(R.layout.news, null);
		relative_topbar = (RelativeLayout)v_news.findViewById(R.id.relative_topbar);
		relative_news = (RelativeLayout)v_news.findViewById(R.id.relative_news);
		relative_newslist = (RelativeLayout)v_news.findViewById(R.id.relative_newlist);
		img_guideline_shadow = (ImageView)v_news.findViewById(R.id.img_guideline_shadow);
		//动态声明img_guideline_shadow大小
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Globle.SCREEN_WIDTH/6,LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		lp.topMargin = 20;
		img_guideline_shadow.setLayoutParams(lp);
		
		img_shandong = (ImageView)v_news.findViewById(R.id.img_shandong);
		// The tags are channel ids; onClick compares them with channel_id and MyAnimationListener
		// copies the clicked tag into channel_id.
		img_shandong.setTag("8");
		img_yule = (ImageView)v_news.findViewById(R.id.img_yule);
		img_yule.setTag("6");
		img_tiyu = (ImageView)v_news.findViewById(R.id.img_tiyu);
		img_tiyu.setTag("5");
		img_shehui = (ImageView)v_news.findViewById(R.id.img_shehui);
		img_shehui.setTag("7");
		img_shiping = (ImageView)v_news.findViewById(R.id.img_shiping);
		img_shiping.setTag("15");
		img_huodong = (ImageView)v_news.findViewById(R.id.img_huodong);
		img_huodong.setTag("46");
		relative_content = (RelativeLayout)v_news.findViewById(R.id.relative_content);
		img_shandong.setOnClickListener(this);
		img_yule.setOnClickListener(this);
		img_tiyu.setOnClickListener(this);
		img_shehui.setOnClickListener(this);
		img_shiping.setOnClickListener(this);
		img_huodong.setOnClickListener(this);
		
		webView = (WebView)v_news.findViewById(R.id.webView);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);  
	    webView.getSettings().setDefaultTextEncodingName("UTF-8");
	    webView.getSettings().setJavaScriptEnabled(true);
	    webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	    webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	    // Exposes this view to the article page script as "myjs", so the page can call public
	    // methods such as playVideo, showImage, countFav, getCurrentUserId and getCurrentNewsId.
	    webView.addJavascriptInterface(this, "myjs");
			
		list_news = (MyListView)v_news.findViewById(R.id.list_news);
		list_news.setViewSkin(getResources().getColor(R.color.black), R.drawable.bt_next20, R.drawable.bt_loading);
		list_news.setSelector(new ColorDrawable(0));
		list_news.setOnItemClickListener(this);
		//listview刷新
		list_news.setonRefreshListener(new MyListView.OnRefreshListener(){
			@Override
			public void onRefresh() {
				//刷新时，移除指定频道的选择项
				if(HM_LISTVIEW_INDEX.get(channel_id) != null) {
					HM_LISTVIEW_INDEX.remove(channel_id);
				}
				new InitNewsListThread(channel_id).start(); //刷新新闻list
			}
		});
		//listview加载更多
		list_news.setonLoadMoreListener(new MyListView.OnLoadMoreListener(){
			@Override
			public void onLoadMore() {
				// Fetches the page that follows the after_id cursor.
				new LoadMoreNewsThread(channel_id).start(); //加载更多新闻list
			}
		});
		//点击底部加载更多
		list_news.setonClickFooterListener(new MyListView.OnClickFooterListener(){
			@Override
			public void onClickFooter() {
				new LoadMoreNewsThread(channel_id).start(); //加载更多新闻list
			}
		});
		//声明报名按钮
		btn_baoming = (Button)v_news.findViewById(R.id.btn_baoming);
		btn_baoming.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, Baoming.class);
				// A non-empty CURRENT_USER_ID counts as logged in; otherwise the login form is
				// shown and this intent is kept for after login.
				if(!"".equalsIgnoreCase(Globle.CURRENT_USER_ID)){
					context.startActivity(intent);
				}else{
					showLoginFormForBaoming(intent);
				}
			}
		});
		newsadapter = new NewsListAdapter(context);
		MyDialog = ProgressDialog.show(context, "",context.getResources().getString(R.string.waitting), false);
		MyDialog.setCancelable(true);
		addView(v_news);
	}
	@Override
	public int getBackGroundImage() {
		return R.drawable.bt_tapbar_qlxw_b; 
	}
	@Override
	public int getSelectImage() {
		return R.drawable.bt_tapbar_qlxw_a; 
	}
	Context context;
	@SuppressWarnings("deprecation")
	@Override
	public void viewDidAppear() {
		this.setVisibility(View.VISIBLE);
		MainActivity.relative_mainview.setVisibility(View.VISIBLE);
		MainActivity.relative_login_register.setVisibility(View.INVISIBLE);
		MainActivity.but_qlsq_back.setVisibility(View.GONE);
		MainActivity.but_back.setVisibility(View.GONE);
		MainActivity.but_register.setVisibility(View.GONE);
		MainActivity.but_refresh.setVisibility(View.GONE);
		MainActivity.linear_weather.setVisibility(View.VISIBLE);
		MainActivity.but_menu.setVisibility(View.VISIBLE);
		Globle.PANEL_FLAG = 0;
		MainActivity.relative_left.setVisibility(View.GONE);
		MainActivity.relative_right.setVisibility(View.GONE);
		// These three threads start again on each appearance for as long as no list has loaded.
		if(newsList== null || newsList.size() == 0){
			if(v_news == null)
				initView();
			//获取频道新闻列表
			new InitNewsListThread(channel_id).start(); //初始化newslist
			//在子线程检测序列号
			new CheckSerial().start();
			//开启新线程比对版本号
			new CheckVersion().start();
		}
		MainActivity.img_headbar_cover.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.pic_headbarcover_zsql));
		//判断是否显示向导
		if(MainActivity.FLAG_1)
			MainActivity.img_guide1.setVisibility(View.VISIBLE);
		// A non-null webView means initView has run, so relative_content exists.
		if(webView != null && relative_content.getVisibility()==View.VISIBLE){
			relative_newslist.setVisibility(View.VISIBLE);
			relative_content.setVisibility(View.GONE);
			MainActivity.linear_weather.setVisibility(View.VISIBLE);
			MainActivity.but_menu.setVisibility(View.VISIBLE);
			MainActivity.but_back.setVisibility(View.GONE);
			MainActivity.but_share.setVisibility(View.GONE);
			VIEW_FLAG = false;
			webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
		}
		//用户行为统计
		StatService.onEvent(context, Globle.EVENT_DAOHANGBUTTON_ID, "齐鲁新闻");
	}
	@Override
	public void viewDidDisappear() {
		this.setVisibility(View.GONE);
		if(MyDialog != null)
			MyDialog.cancel();
	}

	String webViewData;
	@Override
	public void onClick(View v) {
		for(int i=0;i<view_id.length;i++) {
			if(v.getId() == view_id[i]) {
				if(channel_id != v.getTag() ){
					//设置选中频道的图片
					((ImageView)findViewById(view_id[i])).setImageResource(select_bg[i]);
					//设置动画
					startPosition = img_guideline_shadow.getLeft();
					endPosition = v.getLeft();
					setAnimation(v,startPosition,endPosition);
					//记录选中点
					HM_LISTVIEW_INDEX.put(channel_id, list_news.getListViewPosition()+1);
				}
			}
			else {
				((ImageView)findViewById(view_id[i])).setImageResource(noselect_bg[i]);
			}
		}
	}
	int startPosition = 0;
	int endPosition = 0;
	public void setAnimation(View v,int start_pos,int end_pos){
		// Slides the shadow by the distance between its left edge and the clicked button's left
		// edge; with start 0 and end 160 it moves 160 px right in 200 ms, and fillAfter holds it
		// there.
		TranslateAnimation animation = new TranslateAnimation(0, end_pos-start_pos, 0, 0);
		Interpolator accelerateInterpolator = new AccelerateInterpolator(1.0f);
		animation.setInterpolator(accelerateInterpolator);
		animation.setDuration(200);
		animation.setFillAfter(true);
		animation.setAnimationListener(new MyAnimationListener(v));
		img_guideline_shadow.startAnimation(animation);
	}
	class MyAnimationListener implements Animation.AnimationListener {
		View v = null;
		public MyAnimationListener(View v){
			this.v = v;
		}
		@Override
		public void onAnimationEnd(Animation animation) {
			// The animation is cleared and the same offset applied as leftMargin; the shadow stays
			// in place, and the held translation is not added on top of the new margin.
			img_guideline_shadow.clearAnimation();
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Globle.SCREEN_WIDTH/6,LayoutParams.WRAP_CONTENT);
			lp.leftMargin = endPosition;
			lp.topMargin = 20;
			lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			img_guideline_shadow.setLayoutParams(lp);
			// Hidden until the MSG_LOAD_DATE case shows it again.
			list_news.setVisibility(View.INVISIBLE);
			channel_id = String.valueOf(v.getTag());
			// Offline, the channel's list comes from hashmap, which an earlier offline
			// InitNewsListThread filled, and the list is shown without taking the lock; online,
			// the cached list and cursor are used, and a fetch runs only when no list is cached.
			if(Globle.getNetType(context) == 0){
				//获取本地存储的新闻列表
				if(hashmap!= null && hashmap.size()>0){
					newsList = hashmap.get(channel_id);
					//更新粗略json解析数据
					offline_newsList = hashmap.get(channel_id); //每次只加载默认分页的新闻内容
				}
				if(newsList != null){ //当本地离线有数据时
					Message mess1 = new Message();
					mess1.what = MSG_LOAD_DATE;
					handler.sendMessage(mess1);
				}
			}
			else{
				newsList = HM_DATALIST.get(channel_id);
				after_id = HM_AFTERID.get(channel_id);
				if(newsList == null || newsList.size()==0) {
					MyDialog.show();
					new InitNewsListThread(channel_id).start();
				} //初始化newslist
				else{
					Message mess1 = new Message();
					mess1.what = MSG_LOAD_DATE;
					handler.sendMessage(mess1);
				}
			}
		}
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		@Override
		public void onAnimationStart(Animation animation) {
		}
		
	}
	/**
	 * Loads the first page of one channel, or the offline data when there is no network, sets the
	 * paging cursor and posts MSG_LOAD_DATE or MSG_OFFLINE. Its own channel_id field hides the
	 * outer one, so a channel switch during the load does not change what it requests.
	 */
	class InitNewsListThread extends Thread {
		String channel_id = "0";
		public InitNewsListThread(String channel_id) {
			this.channel_id = channel_id;
		}
		@SuppressWarnings("unchecked")
		@Override
		public void run() {
			if(LOADNEWS_LOCK == false) {
				LOADNEWS_LOCK = true; 
				//判断网络类型，如果手机没网络获取本地存储的列表
				if(Globle.getNetType(context) == 0){
					//获取本地存储的新闻列表
					hashmap = (HashMap<String, ArrayList<QiLuNewsBean>>)readdata.readOfflineData(context, 1);
					if(hashmap!= null && hashmap.size()>0){
						newsList = hashmap.get(channel_id);
						offline_newsList = hashmap.get(channel_id);
					}
				}
				else {
					newsList = readdata.getNewsLists(channel_id,"0"); //向服务器请求数据
				}
				if(newsList == null || newsList.size() == 0) {
					Message mess = new Message();
					mess.what = MSG_OFFLINE;
					handler.sendMessage(mess);
				}
				else{
					//设置after_id
					after_id = newsList.get(newsList.size()-1).getId();
					//HashMap保存每个频道的after_id
					HM_AFTERID.put(channel_id, after_id);
					//发送handler
					Message mess = new Message();
					mess.what = MSG_LOAD_DATE;
					handler.sendMessage(mess);
				}
				
			}
		}
	}
	/**
	 * Fetches the page after after_id and appends it to newsList in place, then posts
	 * MSG_LOAD_EXTRA, or MSG_OFFLINE when the page or the current list is null.
	 */
	class LoadMoreNewsThread extends Thread {
		String channel_id = "0";
		public LoadMoreNewsThread(String channel_id) {
			this.channel_id = channel_id;
		}
		@Override
		public void run() {
			if(LOADNEWS_LOCK == false) {
				//设置锁
				LOADNEWS_LOCK = true;
				ReadDataTool rdt = new ReadDataTool(context);
				al_temp = rdt.getNewsLists(channel_id,after_id);
				if(al_temp == null || newsList == null) {
					Message mess = new Message();
					mess.what = MSG_OFFLINE;
					handler.sendMessage(mess);
				}
				else if(newsList !=null && al_temp!= null) {
					//把新加载的数据加入列表
					newsList.addAll(al_temp);
					if(newsList != null) {
						//设置after_id
						after_id = newsList.get(newsList.size()-1).getId();
						//HashMap保存每个频道的after_id
						HM_AFTERID.put(channel_id, after_id);
						Message mess = new Message();
						mess.what = MSG_LOAD_EXTRA;
						handler.sendMessage(mess);
					}
				}
			}
		}
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
		MainActivity.relative_left.setVisibility(View.VISIBLE);
		MainActivity.relative_right.setVisibility(View.VISIBLE);
		current_index = position;
		if(newsList != null && newsList.size() != 0){
			showToast(position+"/"+ newsList.size());
			showDetail(offline_newsList,position,newsList.get(position-1).getId());
			Globle.PANEL_FLAG = 1;
		}
	}
	
	/**
	 * Shows the wait dialog, swaps the list for the content pane, shows the sign-up button only
	 * for channel "46", sets the top bar to detail mode and starts loading the article.
	 */
	public void showDetail(ArrayList<QiLuNewsBean> offline_newsList,int position,String news_id) {
		MyDialog.show();
		relative_newslist.setVisibility(View.GONE);
		relative_content.setVisibility(View.VISIBLE);
		if(channel_id == "46")
			btn_baoming.setVisibility(View.VISIBLE);
		else
			btn_baoming.setVisibility(View.GONE);
		//判断是否显示向导
		if(MainActivity.FLAG_2)
			MainActivity.img_guide2.setVisibility(View.VISIBLE);
		MainActivity.FAVORITES_BACK = false;
		MainActivity.linear_weather.setVisibility(View.GONE);
		MainActivity.but_menu.setVisibility(View.GONE);
		MainActivity.but_refresh.setVisibility(View.GONE);
		MainActivity.but_back.setVisibility(View.VISIBLE);
		MainActivity.but_share.setVisibility(View.VISIBLE);
		new LoadWebDataThread(offline_newsList,position,news_id).start();
	}
	
	/**
	 * Picks the article, either from the passed list by position-1 when offline or from the server
	 * when online. It then fills template.html and posts MSG_LOAD_WEB, or MSG_OFFLINE when there
	 * is no article.
	 */
	class LoadWebDataThread extends Thread {
		String news_id = "0";
		int position = 0;
		ArrayList<QiLuNewsBean> offline_newsList = new ArrayList<QiLuNewsBean>();
		public LoadWebDataThread(ArrayList<QiLuNewsBean> offline_newsList,int position,String news_id) {
			this.news_id = news_id;
			this.position = position;
			this.offline_newsList = offline_newsList;
		}
		@Override
		public void run() {
			//判断网络类型，如果手机没网络获取本地存储的列表
			if(Globle.getNetType(context) == 0){
				// Position 0, or any position past the list end, has no offline item: position 5
				// with 4 items gives null.
				if(position !=0 && (position-1) < offline_newsList.size()){ 
					qilunews = offline_newsList.get(position-1); 
				}
				else qilunews = null; //本地没有该条新闻
			}
			else {
				qilunews = readdata.getNewsDetail(news_id,position-1); //向服务器请求数据
			}
			webViewData = getTextFromAssets("template.html");
			if(qilunews == null){
				Message mess = new Message();
				mess.what = MSG_OFFLINE;
				handler.sendMessage(mess);
			}
			else{
				// String.replace swaps every occurrence of each placeholder literally; the font
				// size comes from artFontSize.
				webViewData = webViewData.replace("[$title]", qilunews.getTitle2());
				webViewData = webViewData.replace("[$from]", qilunews.getSource());
				webViewData = webViewData.replace("[$date]", qilunews.getDate());
				webViewData = webViewData.replace("[$content]", qilunews.getContent());
				webViewData = webViewData.replace("[$fontSize]", artFontSize);
				Message mess = new Message();
				mess.what = MSG_LOAD_WEB;
				handler.sendMessage(mess);
				// Started after the message is posted, so the share image downloads while the page
				// is shown; its path is stored on qilunews.
				new LoadNewsPicThread(qilunews.getShareimage()).start();
			}
		}
	}
	final String mimeType = "text/html";
	final String encoding = "UTF-8";
	String artFontSize = "1";
	//读assets中的文本
	public String getTextFromAssets(String fileName){ 
        try {
            InputStreamReader inputReader = new InputStreamReader( context.getResources().getAssets().open(fileName)); 
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line="";
            String Result="";
            while((line = bufReader.readLine()) != null)
                Result += line;
            bufReader.close();
            return Result;
        } catch (Exception e) {
            e.printStackTrace();
        }
		return null; 
	}
	
	//**************线程类****************/
	class LoadNewsPicThread extends Thread {
		String url;
		public LoadNewsPicThread(String url) {
			this.url = url;
		}
		@Override
		public void run() {
			// Downloads into Globle.getPath and records the local path on the current qilunews.
			String path = DownLoadPic.downloadImg(context, url, Globle.getPath(context),1);
			qilunews.setSharelink_path(path);
		}
		
	}
	
	//javascript交互方法******************************
	public void playVideo(String str) {
		//只打开网络视频地址，页面中的脚本不能借此打开其他的Intent
		if(!str.matches("(?i)(https?|rtsp)://.*"))
			return;
		Uri play = Uri.parse(str);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		if(str.startsWith("http")) {
			intent.setDataAndType(play, "video/mp4");
		}
		else intent.setData(play);
		context.startActivity(intent);
	}
	
	public void showImage(String str) {
		// Hands the string to MainActivity.setImage.
		MainActivity.setImage(str);
	}
	
	public void countFav(String str) {
		//用户行为统计
		StatService.onEvent(context, Globle.EVENT_OTHERBUTTON_ID, "收藏");
	}
	
	public String getCurrentUserId() {
		return Globle.CURRENT_USER_ID;
	}
	
	public String getCurrentNewsId() {
		// Uses the same one-based mapping as onItemClick, so it returns the id of the article last
		// opened from the list.
		return newsList.get(current_index-1).getId();
	}
	
	//未登录时显示登陆框
	private void showLoginFormForBaoming(Intent nextIntent) {
		// Hides the main view, rebuilds the login/register view in mode 0 inside
		// relative_login_register and stores the intent in LoginRegisterView.NEXT_INTENT.
		MainActivity.ANIM_FLAG = true;
		MainActivity.img_cover.setVisibility(View.GONE);
		MainActivity.but_back.setVisibility(View.VISIBLE);
		MainActivity.but_register.setVisibility(View.VISIBLE);;
		MainActivity.linear_weather.setVisibility(View.GONE);
		MainActivity.but_menu.setVisibility(View.GONE);
		MainActivity.but_share.setVisibility(View.GONE);
		MainActivity.relative_mainview.setVisibility(View.INVISIBLE);
		MainActivity.lrv.removeAllViews();
		MainActivity.relative_login_register.removeAllViews();
		MainActivity.relative_login_register.setVisibility(View.VISIBLE);
		MainActivity.lrv.initView(0);
		MainActivity.relative_login_register.addView(MainActivity.lrv);
		Toast.makeText(context, "请先登录", Toast.LENGTH_LONG).show();
		LoginRegisterView.NEXT_INTENT = nextIntent; //存储一个带next_intent的参数类
	}
	
	public void showToast(String toastTxt){
		// Reuses the one toast field and gives it a fresh layout of white text on gray each call.
		toast.setDuration(Toast.LENGTH_SHORT);
		RelativeLayout layout = new RelativeLayout(context);
		layout.setBackgroundColor(Color.GRAY);
		TextView textView = new TextView(context);
		textView.setText(toastTxt);
		textView.setTextColor(Color.WHITE);
		layout.addView(textView);
		toast.setView(layout);
		toast.show();
	}
	//检测序列号和版本信息*******************************************************
	class CheckSerial extends Thread {
		@Override
		public void run() {
			//获取本地序列号
			String number = Globle.readData(context,"serial_number");
			if(number == null || "".equals(number)) {
				try {
					//绑定、存储手机序列号,存储发布的序列号
					number = ReadDataTool.bindingDeviceNumber();
					Globle.serializeData(context, number, "serial_number");
					ReadDataTool.postDeviceNumber(number);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			Globle.DEVICE_SERIAL = number;
		}
	}
	
	//检测版本号
	class CheckVersion extends Thread {
		@Override
		public void run() {
			try {
				currentThread();
				//程序在休眠10秒后执行
				Thread.sleep(10000);
				
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			//判断版本号是否需要更新
			Globle.IS_VERSION_UPDATE = ReadDataTool.checkVersion(context);
			if(Globle.IS_VERSION_UPDATE) {
				Message mess = new Message();
				mess.what = MSG_VERSION_UPDATE;
				handler.sendMessage(mess);
			}
		}
	}
	//获取用户是否报名信息**************************************************
	class GetBaomingInfoThread extends Thread{
		private String uid;
		private String url;
		public GetBaomingInfoThread(String uid,String url){  
	        this.uid = uid;  
	        this.url = url;  
		}
		@Override
		public void run() {
			String BAOMING_URL = Globle.BAOMING_URL;
			String mContain = "ISJOIN";
			String mUid = uid;
			String mUrl = url;
			String mKey = Globle.BAOMING_SUBMIT_KEY;
			String mFrom = "1";
			String mAction = "isjoin";
			String data = "";
			// mContain is the constant "ISJOIN", so only a non-empty uid gates the request; with
			// an empty uid no message is sent and the button keeps its state.
			if(mUid.length() > 0 && (mContain == null || mContain.trim().length() >  0)){
				data = "{\"contain\":\"" + mContain + "\",\"uid\":\"" +  mUid + "\",\"url\":\"" + mUrl +
						"\",\"key\":\"" + mKey + "\",\"from\":\"" + mFrom + "\",\"action\":\"" +  mAction + "\"}";
				data = Globle.encode(data);
				ArrayList<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
				nvps.add(new BasicNameValuePair("jsonData", data));
				JSONObject jsonObject;
				String status = "";
				String message = "";
				jsonObject = Globle.getJsonObject(BAOMING_URL, nvps);
				// A null response or a missing key leaves status and message as "", which the
				// handler treats as not signed up.
				if(jsonObject != null) {
					try {
						status = jsonObject.getString("status");
						message = jsonObject.getString("message");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = new Message();  
		        msg.what = MSG_GET_BAOMING_INFO;
		        Bundle bundle = new Bundle();
		        bundle.putString("status", status);
		        bundle.putString("message", message);
		        msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}
	}
}
