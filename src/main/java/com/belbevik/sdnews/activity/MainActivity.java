/*
 * Runs the app's main screen. onCreate binds the header buttons, the drop-down menu, the weather
 * strip, the full-screen picture viewer, the offline-progress box and the four tab views given to
 * MyTabView, and loads saved flags and user data from the "flag" and "userinfo" preferences.
 * Worker threads do the network work and report back through two handlers: the static mHandler
 * shows a downloaded picture, and the instance handler updates the weather and the
 * offline-download progress. Offline download is a chain of threads (titles, text, thumbnails,
 * then group pictures), each starting the next and posting a percentage. Sharing picks one of four
 * channels from a dialog and either posts with a cached token or starts a login.
 */
package com.belbevik.sdnews.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.belbevik.sdnews.bean.QiLuNewsBean;
import com.belbevik.sdnews.bean.QiLuPicBean;
import com.belbevik.sdnews.bean.WeatherBean;
import com.belbevik.sdnews.data.DownLoadPic;
import com.belbevik.sdnews.data.Globle;
import com.belbevik.sdnews.data.ReadDataTool;
import com.belbevik.sdnews.data.RenrenShare;
import com.belbevik.sdnews.data.SinaWeiboShare;
import com.belbevik.sdnews.data.TencentWeiboShare;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.tencent.weibo.webview.OAuthV2AuthorizeWebView;
import com.weibo.net.AccessToken;
import com.weibo.net.Oauth2AccessTokenHeader;
import com.weibo.net.Token;
import com.weibo.net.Utility;
import com.weibo.net.Weibo;

import dalvik.system.VMRuntime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

/**
 * The activity is its own click listener for the header, menu, guide and download views, and its
 * own touch listener for the left and right arrow areas over a news detail.
 */
public class MainActivity extends Activity implements View.OnClickListener,
		View.OnTouchListener {
	/**
	 * Request code checked in onActivityResult; when the settings screen returns, the weather is
	 * fetched again and the guide flags are reread.
	 */
	public static final int REQ_SYSTEM_SETTINGS = 0; // 设置请求代码
	public static final int TENCENT_WEIBO = 1; // 腾讯微博授权请求代码
	ImageView img_triangle = null;
	public static ImageView img_headbar_cover = null;
	public static LinearLayout linear_menupanle = null;
	static ImageView img_cover = null;
	/**
	 * True while the drop-down menu is closed. Every path that closes the menu sets it back to
	 * true, so the next but_menu tap opens the panel.
	 */
	public static boolean ANIM_FLAG = true; // 动画运行标志位
	ImageView img_login = null;
	ImageView img_wifi = null;
	ImageView img_setting = null;
	ImageView img_aboutour = null;
	public static Button but_menu = null;
	public static Button but_back = null;
	public static Button but_register = null;
	public static Button but_refresh = null;
	public static Button but_share = null;
	public static Button but_tuichu = null;
	public static Button but_qlsq_back = null;
	static RelativeLayout relative_zoom = null;
	static RelativeLayout relative_img = null;
	static ImageView img_zoom = null;
	static ImageView img_close = null;
	static ImageView img_download = null;
	public static RelativeLayout relative_left = null;
	public static RelativeLayout relative_right = null;
	public static Button but_left = null;
	public static Button but_right = null;
	public static LinearLayout linear_tv_weather;
	MyTabView mytab = null;
	public static ImageView img_guide1 = null;
	public static ImageView img_guide2 = null;
	public static RelativeLayout relative_mainview = null;
	public static RelativeLayout relative_login_register = null;
	private static final int MSG_UPDATE_WEATHER = 1;
	private static final int MSG_OFFLINE_TIP = 2;
	private static final int MSG_OFFLINE_COMPLETE = 3;
	private static final int MSG_DOWNLOAD_PROGRESS = 4;
	private static final int MSG_OFFLINE_DOWNLOAD_TIP = 5;
	private static final int MSG_FILL_NEWS = 0;
	public static LinearLayout linear_weather;
	ImageView img_weather_icon = null;
	TextView tv_weather_city = null;
	TextView tv_weather_city_noweatherinfo = null;
	TextView tv_weather_temperature = null;
	String[] array_city;
	NewsView newsview;
	YxlView yxlview;
	CommView commview;
	DaoHangView daohangview;
	/**
	 * Last URL passed to setImage; the download button saves this URL again, so it always refers
	 * to the most recently requested picture.
	 */
	public static String DOWNLOAD_URL = ""; // 图片下载地址
	/**
	 * Path of the bitmap now shown in the zoom viewer. Tapping the viewer background releases the
	 * bitmap stored under this path.
	 */
	static String path = ""; // 图片本地路径
	public static SharedPreferences.Editor mEdit = null;
	/**
	 * Mirrors "flag_1" in the "flag" preferences. While it is true, onResume shows the first guide
	 * image; tapping that guide clears it and saves it.
	 */
	public static boolean FLAG_1 = true; // 第一次进入应用时的标志
	public static boolean FLAG_2 = true; // 引导图2显示标志
	public static boolean FAVORITES_BACK = false; // 收藏返回标志
	public static LoginRegisterView lrv = null;
	/**
	 * 6 * 1024 * 1024 = 6,291,456 bytes, passed to the VM as the minimum heap size in onCreate.
	 */
	private static final int CWJ_HEAP_SIZE = 6 * 1024 * 1024;
	private static final float TARGET_HEAP_UTILIZATION = 0.75f;
	public RelativeLayout relative_offline = null; // 离线下载内容提示框
	public TextView tv_percent = null; // 进度提示框
	public TextView tv_offline_tip = null; // 标题
	public ProgressBar progress_bar = null; // 滚动条
	int from_x = 0;
	int from_y = 0;
	/**
	 * Selected row of the city dialog. It keeps its value between dialog openings and is only
	 * reset when the current city is found in array_city.
	 */
	int index = 0;
	// 微博分享
	Weibo weibo = null;
	OAuthV2 oAuth = null;
	TencentWeiboShare tws = null;
	SinaWeiboShare sws = null;
	RenrenShare renrenshare = null;
	ApplicationInfo appInfo = null;
	/**
	 * Replaced on a worker thread by UpdateWeatherThread and read on the UI thread by handler; a
	 * null value makes the weather strip show only the city name.
	 */
	WeatherBean WEATHER = new WeatherBean();
	SharedPreferences mSharedPreferences = null;
	SharedPreferences u_SharedPreferences = null;
	SharedPreferences.Editor u_Edit = null;
	String username = "";
	String password = "";
	String passport = "";
	InputMethodManager imm = null;
	/**
	 * Set in onCreate; the static picture thread and showToast build their views and paths from
	 * it.
	 */
	static Context CONTEXT;
	static Toast toast;
	/**
	 * True when no offline download is running. The menu tap and the title thread both clear it,
	 * and only MSG_OFFLINE_COMPLETE sets it back.
	 */
	public boolean offline_flag = true; // 防止重复点击离线按钮
	public static ProgressDialog MyDialog; // 微博发送进度提示框
	/**
	 * Created without a Looper argument, so it is bound to the Looper of the thread that first
	 * initialises the class. Its view fields must be assigned in onCreate before any picture
	 * message arrives.
	 */
	static Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				relative_left.setVisibility(View.GONE);
				relative_right.setVisibility(View.GONE);
				relative_zoom.setVisibility(View.VISIBLE);
				// Only message 0 is handled: it is sent by downloadPic after the scaled bitmap for
				// the path it carries has been put into IMAGE_MAP; that path becomes the shown one.
				// The image container is sized to the bitmap and the close and download buttons are
				// pinned to its corners.
				path = (String) msg.obj;
				Bitmap b = Globle.IMAGE_MAP.get(path);
				// The container takes the bitmap's own pixel size; for example, a 480x320 bitmap
				// gives a 480x320 box centred on the screen.
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						b.getWidth(), b.getHeight());
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				relative_img.setLayoutParams(lp);
				img_zoom.setImageBitmap(b);
				// Close and download buttons are 50x40 pixels. ALIGN_PARENT_* rules treat any
				// non-zero value as on, so passing the view id has the same effect as TRUE.
				lp = new RelativeLayout.LayoutParams(50, 40);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, R.id.relative_img);
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, R.id.relative_img);
				img_download.setLayoutParams(lp);
				img_download.setBackgroundResource(R.drawable.bt_download);
				lp = new RelativeLayout.LayoutParams(50, 40);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, R.id.relative_img);
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, R.id.relative_img);
				img_close.setLayoutParams(lp);
				img_close.setBackgroundResource(R.drawable.bt_close);
				img_zoom.setVisibility(View.VISIBLE);
				break;
			default:
				break;

			}
		}
	};
	NetworkReceiver NR;
	Token mAccessToken = null;
	public static WebView webview_comm = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById below, or every lookup returns null.
		setContentView(R.layout.main);
		StatService.setAppKey(Globle.BAIDU_ID);
		StatService.setAppChannel(Globle.BAIDU_MARKET);
		/**
		 * 申请6MB堆空间
		 */
		VMRuntime rt = VMRuntime.getRuntime();
		// Asks the VM to aim for 75% heap utilisation and to keep at least the 6 MB minimum heap
		// set above.
		rt.setTargetHeapUtilization(TARGET_HEAP_UTILIZATION);
		rt.setMinimumHeapSize(CWJ_HEAP_SIZE);
		CONTEXT = MainActivity.this;
		array_city = MainActivity.this.getResources().getStringArray(
				R.array.local_city);
		lrv = new LoginRegisterView(this, null);
		imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		weibo = Weibo.getInstance();
		weibo.setupConsumerConfig(Globle.CONSUMER_KEY, Globle.CONSUMER_SECRET);
		sws = new SinaWeiboShare(this);
		oAuth = new OAuthV2("http://itunes.apple.com/cn/app/zhang-shang-qi-lu/id520046999?mt=8");
		oAuth.setClientId(Globle.CLIENT_ID);
		oAuth.setClientSecret(Globle.CLIENT_SECRET);
		tws = new TencentWeiboShare(this);
		renrenshare = new RenrenShare(this);
		/**
		 * 图片质量设置
		 */
		Settings.initSp(this);
		String image_quality = Settings.getByKey(Settings.IMAGE_QUALITY_KEY, "高清");
		// The saved quality string is compared with the default value "高清": a match selects
		// quality 0, and any other stored value selects 1.
		if ("高清".equals(image_quality)) {
			Globle.IMAGE_QUALITY = 0;
		} else {
			Globle.IMAGE_QUALITY = 1;
		}
		Globle.LOCAL_CITY = Settings.getByKey(Settings.LOCAL_CITY_KEY, "济南");
		// One Toast is made here and reused by showToast, which swaps in a new view on each call.
		toast = new Toast(CONTEXT);
		linear_menupanle = (LinearLayout) findViewById(R.id.linear_menupanle);
		linear_menupanle.setVisibility(View.GONE);
		img_login = (ImageView) findViewById(R.id.img_login);
		img_login.setOnClickListener(this);
		img_wifi = (ImageView) findViewById(R.id.img_wifi);
		img_wifi.setOnClickListener(this);
		img_setting = (ImageView) findViewById(R.id.img_setting);
		img_setting.setOnClickListener(this);
		img_aboutour = (ImageView) findViewById(R.id.img_aboutour);
		img_aboutour.setOnClickListener(this);
		img_cover = (ImageView) findViewById(R.id.img_cover);
		img_cover.setVisibility(View.GONE);
		img_cover.setOnClickListener(this);
		img_weather_icon = (ImageView) findViewById(R.id.img_weather_icon);
		tv_weather_city = (TextView) findViewById(R.id.tv_weather_city);
		tv_weather_city_noweatherinfo = (TextView) findViewById(R.id.tv_weather_city_noweatherinfo);
		tv_weather_temperature = (TextView) findViewById(R.id.tv_weather_temperature);
		relative_zoom = (RelativeLayout) findViewById(R.id.relative_zoom);
		img_zoom = (ImageView) findViewById(R.id.img_zoom);
		img_close = (ImageView) findViewById(R.id.img_close);
		img_download = (ImageView) findViewById(R.id.img_download);
		img_download.setOnClickListener(this);
		// Tapping the viewer background brings back the side arrows, hides the viewer and frees
		// the bitmap stored under the static path.
		relative_zoom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				relative_left.setVisibility(View.VISIBLE);
				relative_right.setVisibility(View.VISIBLE);
				relative_zoom.setVisibility(View.GONE);
				img_zoom.setVisibility(View.GONE);
				Globle.releaseBitmapByPath("", "", "", path);
			}
		});
		relative_img = (RelativeLayout) findViewById(R.id.relative_img);
		relative_left = (RelativeLayout) findViewById(R.id.relative_left);
		relative_left.setOnTouchListener(this);
		relative_left.setVisibility(View.GONE);
		relative_right = (RelativeLayout) findViewById(R.id.relative_right);
		relative_right.setOnTouchListener(this);
		relative_right.setVisibility(View.GONE);
		but_left = (Button) findViewById(R.id.but_left);
		but_right = (Button) findViewById(R.id.but_right);
		linear_weather = (LinearLayout) findViewById(R.id.linear_weather);
		linear_tv_weather = (LinearLayout) findViewById(R.id.linear_tv_weather);
		linear_weather.setOnClickListener(this);
		but_menu = (Button) findViewById(R.id.but_menu);
		but_menu.setOnClickListener(this);
		but_back = (Button) findViewById(R.id.but_back);
		but_back.setOnClickListener(this);
		but_register = (Button) findViewById(R.id.but_register);
		but_register.setOnClickListener(this);
		but_refresh = (Button) findViewById(R.id.but_refresh);
		but_refresh.setOnClickListener(this);
		but_share = (Button) findViewById(R.id.but_share);
		but_share.setOnClickListener(this);
		but_tuichu = (Button) findViewById(R.id.but_tuichu);
		but_tuichu.setOnClickListener(this);
		but_qlsq_back = (Button) findViewById(R.id.but_qlsq_back);
		but_qlsq_back.setOnClickListener(this);
		mytab = (MyTabView) findViewById(R.id.mytab);
		img_headbar_cover = (ImageView) findViewById(R.id.img_headbar_cover);
		img_guide1 = (ImageView) findViewById(R.id.img_guide1);
		img_guide1.setOnClickListener(this);
		img_guide2 = (ImageView) findViewById(R.id.img_guide2);
		img_guide2.setOnClickListener(this);
		relative_mainview = (RelativeLayout) findViewById(R.id.relative_mainview);
		relative_login_register = (RelativeLayout) findViewById(R.id.relative_login_register);
		newsview = (NewsView) findViewById(R.id.relative_news);
		yxlview = (YxlView) findViewById(R.id.relative_yxl);
		commview = (CommView) findViewById(R.id.relative_comm);
		daohangview = (DaoHangView) findViewById(R.id.relative_dh);
		// Tab order given to MyTabView: news, yxl, comm, then navigation.
		IMyTabView[] ti = { newsview, yxlview, commview, daohangview };
		mytab.init(ti);
		relative_offline = (RelativeLayout) findViewById(R.id.relative_offline);
		relative_offline.setVisibility(View.GONE);
		tv_percent = (TextView) findViewById(R.id.tv_percent);
		tv_percent.setText("0%");
		tv_offline_tip = (TextView) findViewById(R.id.tv_offline_tip);
		progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
		appInfo = this.getApplicationInfo();
		mSharedPreferences = this.getSharedPreferences("flag",
				Context.MODE_PRIVATE);
		mEdit = mSharedPreferences.edit();
		// Both guide flags default to true, so on first launch both guides are enabled until they
		// are tapped away.
		FLAG_1 = mSharedPreferences.getBoolean("flag_1", true);
		FLAG_2 = mSharedPreferences.getBoolean("flag_2", true);
		u_SharedPreferences = getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		u_Edit = u_SharedPreferences.edit();
		// Missing user entries read as empty strings, which the rest of the app sees as a
		// logged-out state.
		Globle.CURRENT_USER_ID = u_SharedPreferences.getString("uid", "");
		Globle.CURRENT_USER_NAME = u_SharedPreferences
				.getString("username", "");
		Globle.CURRENT_USER_PASSPORT = u_SharedPreferences.getString("passport",
				"");
		// The community WebView is created in code rather than taken from the layout;
		// but_qlsq_back and but_refresh go back in it and reload it.
		webview_comm = new WebView(this);
		registerReceiver();
		//启动线程获取天气
		String s = Globle.HM_WEATHER_CITY.get(Globle.LOCAL_CITY);
		new UpdateWeatherThread(s).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// Checked on every resume, so the first guide keeps coming back until tapping it stores
		// false.
		if (FLAG_1) {
			MainActivity.img_guide1.setVisibility(View.VISIBLE);
		} else {
			MainActivity.img_guide1.setVisibility(View.GONE);
		}
	}

	/**
	 * 注册网络广播监听器，监听网络变化
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		// Listens for connectivity changes; the receiver is unregistered in onDestroy.
		filter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
		NR = new NetworkReceiver();
		registerReceiver(NR, filter);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with a news detail open (NewsView.VIEW_FLAG) returns to the list and resets the
		// panel flag. super is not called on that path, so Activity's default back handling is
		// skipped.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (NewsView.VIEW_FLAG) {
				showMainView();
				Globle.PANEL_FLAG = 0;
				return false;
			} else {
				// With no detail open, back asks for confirmation. Confirm kills the whole
				// process, cancel just closes the dialog, and the key counts as handled either
				// way.
				new AlertDialog.Builder(this)
						.setMessage(
								this.getResources().getString(R.string.close_app))
						.setNegativeButton(
								this.getResources().getString(R.string.cancel),
								null)
						.setPositiveButton(
								this.getResources()
										.getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										android.os.Process
												.killProcess(android.os.Process
														.myPid());
									}
								}).show();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Uses the current LOCAL_CITY, rereads both guide flags from the "flag" preferences and
		// shows the first guide again if its flag is set.
		if (REQ_SYSTEM_SETTINGS == requestCode) {
			// 重新获取天气
			new UpdateWeatherThread(Globle.HM_WEATHER_CITY
					.get(Globle.LOCAL_CITY)).start();
			FLAG_1 = mSharedPreferences.getBoolean("flag_1", true);
			FLAG_2 = mSharedPreferences.getBoolean("flag_2", true);
			if (FLAG_1) {
				MainActivity.img_guide1.setVisibility(View.VISIBLE);
			}
		}else if(requestCode==TENCENT_WEIBO && resultCode==0x0002){
			oAuth = (OAuthV2) data.getExtras().getSerializable("oauth");
			tws.loginAccount(oAuth);
		}
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.but_back:
			// Back from a favourites screen returns to the user-info page in the login view and
			// clears the flag. Otherwise it returns to the main screen.
			if (FAVORITES_BACK) {
				lrv.showUserInfo();
				but_share.setVisibility(View.GONE);
				FAVORITES_BACK = false;
			} else {
				showMainView();
				StatService.onEvent(MainActivity.this,
						Globle.EVENT_OTHERBUTTON_ID, "返回按钮");
			}
			break;
		case R.id.linear_weather:
			// Preselects the saved city. If it is not in the list, the dialog opens on whatever
			// index was left from last time (0 at first).
			if (array_city != null && array_city.length > 0) {
				for (int i = 0; i < array_city.length; i++) {
					if (Globle.LOCAL_CITY.equals(array_city[i])) {
						index = i;
					}
				}
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("本地城市");
			builder.setSingleChoiceItems(array_city, index,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Picking an item only marks it; the confirm button changes LOCAL_CITY,
							// fetches the weather and saves the setting.
							index = which;
						}
					});
			builder.setNegativeButton(
					MainActivity.this.getResources()
							.getString(R.string.confirm),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) { 
							// Reads the index last set by a row tap. If no row was tapped, the
							// preselected city is confirmed again.
							Globle.LOCAL_CITY = array_city[index];
							String s = Globle.HM_WEATHER_CITY
									.get(Globle.LOCAL_CITY);
							new UpdateWeatherThread(s).start();
							FLAG_1 = mSharedPreferences.getBoolean("flag_1",
									true);
							FLAG_2 = mSharedPreferences.getBoolean("flag_2",
									true);
							// Saves the city so it becomes the default LOCAL_CITY on the next
							// onCreate.
							Settings.saveSetting(MainActivity.this,
									Settings.LOCAL_CITY_KEY, Globle.LOCAL_CITY);
							if (FLAG_1) {
								MainActivity.img_guide1.setVisibility(View.VISIBLE);
							}
						}
					});
			AlertDialog dialog = builder.create();
			dialog.show();
			break;
		case R.id.but_qlsq_back:
			webview_comm.goBack();
			break;
		case R.id.but_menu:
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			// Places the panel below the header; for example, a 60-pixel-high menu button gives a
			// top margin of 30 + 10 = 40 pixels.
			lp.topMargin = but_menu.getHeight() / 2 + 10;
			linear_menupanle.setLayoutParams(lp);
			if (MainActivity.ANIM_FLAG) {
				MainActivity.ANIM_FLAG = false;
				img_cover.setVisibility(View.VISIBLE);
				linear_menupanle.setVisibility(View.VISIBLE);
				// Opening uses mode 1, which has no end listener, so the four items made visible
				// here stay visible. Closing uses mode 0, whose listener hides them after the
				// shrink.
				startAnimation(0.0f, 1.0f, 0.0f, 1.0f, linear_menupanle, 1);
				img_login.setVisibility(View.VISIBLE);
				img_wifi.setVisibility(View.VISIBLE);
				img_setting.setVisibility(View.VISIBLE);
				img_aboutour.setVisibility(View.VISIBLE);
			} else {
				MainActivity.ANIM_FLAG = true;
				img_cover.setVisibility(View.GONE);
				startAnimation(1.0f, 0.0f, 1.0f, 0.0f, linear_menupanle, 0);
			}
			break;
		case R.id.but_register:
			// The login view is detached and rebuilt in mode 1 each time, so it is never added
			// twice to relative_login_register.
			lrv.removeAllViews();
			relative_login_register.removeAllViews();
			lrv.initView(1);
			relative_login_register.addView(lrv);
			break;
		case R.id.but_refresh:
			webview_comm.reload();
			break;
		case R.id.but_share:
			// Row order must match the cases in onselect: 0 Sina Weibo, 1 Tencent Weibo, 2 Renren,
			// 3 SMS.
			String[] choices = { "新浪微博", "腾讯微博", "人人网", "短信" };
			AlertDialog dialog1 = new AlertDialog.Builder(this).setTitle("分享")
					.setItems(choices, onselect).create();
			dialog1.show();
		break;
			
		case R.id.img_download: // 保存图片到本地
			if (DOWNLOAD_URL != null && !"".equals(DOWNLOAD_URL)) {
				// Network type 0 means offline: the save is refused before any download starts.
				if (Globle.getNetType(MainActivity.this) == 0) {
					Toast.makeText(CONTEXT, "离线模式，无法保存图片",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// This local path shadows the static one, so saving a picture does not change
				// which bitmap the viewer later frees.
				String path = DownLoadPic.downloadImg(CONTEXT, DOWNLOAD_URL,
						Globle.getPath(CONTEXT), 0);
				Toast.makeText(
						CONTEXT,
						getResources().getString(R.string.download_tip) + path,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.img_guide1: // 隐藏引导图
			MainActivity.img_guide1.setVisibility(View.GONE);
			FLAG_1 = false;
			// commit writes the flag at once, so the guide stays hidden on later resumes and
			// launches.
			mEdit.putBoolean("flag_1", FLAG_1);
			mEdit.commit();
			break;
		case R.id.img_guide2: // 隐藏引导图
			MainActivity.img_guide2.setVisibility(View.GONE);
			FLAG_2 = false;
			mEdit.putBoolean("flag_2", FLAG_2);
			mEdit.commit();
			break;
		case R.id.img_cover: // 隐藏下拉菜单
			MainActivity.ANIM_FLAG = true;
			img_cover.setVisibility(View.GONE);
			startAnimation(1.0f, 0.0f, 1.0f, 0.0f, linear_menupanle, 0);
			break;
		case R.id.img_login: // 登陆/注册，修改个人信息
			StatService.onEvent(MainActivity.this,
					Globle.EVENT_OTHERBUTTON_ID, "登录/注册");
			// Login is offered only with a network; otherwise a centred toast explains why.
			if (Globle.getNetType(MainActivity.this) == 0) {
				showToast("离线模式，无法登录！");
			} else {
				showLoginForm();
			}
			break;
		case R.id.img_wifi: // 离线下载数据
			StatService.onEvent(MainActivity.this,
					Globle.EVENT_OTHERBUTTON_ID, "离线下载");
			// The menu is closed first, whether or not the download can start.
			MainActivity.ANIM_FLAG = true;
			img_cover.setVisibility(View.GONE);
			startAnimation(1.0f, 0.0f, 1.0f, 0.0f, linear_menupanle, 0);
			if (Globle.getNetType(MainActivity.this) == 0) {
				showToast("离线模式，无法下载数据");
			} else {
				// The flag stops a second tap from starting another thread chain while the
				// progress box is up.
				if (offline_flag) {
					offline_flag = false;
					relative_offline.setVisibility(View.VISIBLE);
					tv_percent.setText("0%");
					new OfflineDownLoadTitleThread().start();
				}
			}
			break;
		case R.id.img_setting: // 设置
			MainActivity.ANIM_FLAG = true;
			img_cover.setVisibility(View.GONE);
			startAnimation(1.0f, 0.0f, 1.0f, 0.0f, linear_menupanle, 0);
			Intent i = new Intent(this, SettingsFrame.class);
			// Started for a result, so onActivityResult refreshes the weather and guides on
			// return.
			startActivityForResult(i, REQ_SYSTEM_SETTINGS);
			break;
		case R.id.img_aboutour: // 关于我们
			MainActivity.ANIM_FLAG = true;
			img_cover.setVisibility(View.GONE);
			startAnimation(1.0f, 0.0f, 1.0f, 0.0f, linear_menupanle, 0);
			Intent intent = new Intent(this, AboutUs.class);
			startActivity(intent);
			break;
		}

	}

	/**
	 * 触摸事件
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.relative_left:
			// Pressing shows the arrow button; the move happens on release.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				but_left.setVisibility(View.VISIBLE);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				but_left.setVisibility(View.GONE);
				// current_index is 1-based, from 1 to newsList.size(), and the item shown is
				// newsList.get(current_index - 1). At 3 of 10, a left release moves to 2, shows
				// "2/10" and opens the item at list index 1.
				if (NewsView.current_index > 1) {
					NewsView.current_index--;
					newsview.showToast(NewsView.current_index + "/"
							+ NewsView.newsList.size());
					newsview.showDetail(NewsView.newsList,
							NewsView.current_index, NewsView.newsList
									.get(NewsView.current_index - 1).getId());
				} else {
					newsview.showToast("没有了！");
				}
				StatService.onEvent(MainActivity.this,
						Globle.EVENT_NEWSBUTTON_ID, "左边按钮（上一条）");
			}
			break;
		case R.id.relative_right:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				but_right.setVisibility(View.VISIBLE);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				but_right.setVisibility(View.GONE);
				// The id is read from the list before the increment, so get(current_index) is the
				// next item. At 9 of 10 it shows "10/10", opens list index 9 and sets the index to
				// 10; at 10 of 10 it only shows the end message.
				if (NewsView.current_index < NewsView.newsList.size()) {
					newsview.showToast((NewsView.current_index + 1) + "/"
							+ NewsView.newsList.size());
					newsview.showDetail(NewsView.newsList,
							NewsView.current_index + 1, NewsView.newsList
									.get(NewsView.current_index).getId());
					NewsView.current_index++;
				} else {
					newsview.showToast("没有了！");
				}
				StatService.onEvent(MainActivity.this,
						Globle.EVENT_NEWSBUTTON_ID, "右边按钮（下一条）");
			}
			break;
		}
		// Returning true on ACTION_DOWN is needed for the ACTION_UP of the same gesture to reach
		// this listener.
		return true;
	}

	/**
	 * Every channel acts only when NewsView.qilunews is set; with no current article, a row tap
	 * does nothing.
	 */
	DialogInterface.OnClickListener onselect = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0:
				if(NewsView.qilunews!= null){
					String content = Globle.getWeiboContent(
							NewsView.qilunews.getTitle2(),
							NewsView.qilunews.getSharelink());
					sws.initData(content, NewsView.qilunews.getSharelink_path());
					String token = Globle.readCache(CONTEXT, Globle.SINA_TOKEN_DATA);
					// A cached token counts as usable when it is non-empty, longer than one
					// character and contains a dash. In that case the post is sent in the
					// background behind a cancelable progress dialog; otherwise the helper starts
					// its own login.
					if (token != null && !"".equals(token) && token.contains("-")
							&& token.length() > 1) {
						MyDialog = ProgressDialog.show(
								MainActivity.this,
								"",
								MainActivity.this.getResources().getString(
										R.string.sending), false);
						MyDialog.setCancelable(true);
						new SendSinaWeiboThread(token).start();
					} else {
						sws.loginAccount();
					}
				}
				
				break;
			case 1:
				// 腾讯微博
				if(NewsView.qilunews!= null){
					String weibocontent = Globle.getWeiboContent(
							NewsView.qilunews.getTitle2(),
							NewsView.qilunews.getSharelink());
					tws.initData(weibocontent,NewsView.qilunews.getSharelink_path());
					// Tencent uses the same validity test on its own cache entry.
					String open_data = Globle.readCache(MainActivity.this, Globle.TENCENT_TOKEN_DATA);
					if (open_data != null && !"".equals(open_data) && open_data.contains("-")
							&& open_data.length() > 1) {
						MyDialog = ProgressDialog.show(
								MainActivity.this,
								"",
								MainActivity.this.getResources().getString(
										R.string.sending), false);
						MyDialog.setCancelable(true);
						new SendTencentWeiboThread(open_data).start();
					} else {
						// With no usable token, the authorize screen gets the shared oAuth object,
						// and the flow finishes in onActivityResult under TENCENT_WEIBO.
						Intent intent = new Intent(MainActivity.this,
								OAuthV2AuthorizeWebView.class);
						intent.putExtra("oauth", oAuth);
						startActivityForResult(intent, TENCENT_WEIBO);
					}
				}
				break;
			case 2:
				// 人人网
				if(NewsView.qilunews!= null){
					String renrencontent = Globle.getWeiboContent(
							NewsView.qilunews.getTitle2(),
							NewsView.qilunews.getSharelink());
					// Renren gets the text with two empty extra fields and goes through oauthLogin
					// on every share.
					renrenshare.initData(renrencontent, "", "");
					renrenshare.oauthLogin();
				}
				break;
			case 3:
				//短信分享
				if(NewsView.qilunews!= null){
					String smscontent = Globle.getWeiboContent(
							NewsView.qilunews.getTitle2(),
							NewsView.qilunews.getSharelink());
					try {
						// "smsto:" with no number opens the messaging app with only the body
						// filled in. Any failure to start it, such as no app handling the intent,
						// is caught and reported with a toast.
						Uri smsToUri = Uri.parse("smsto:" );
						Intent it = new Intent(Intent.ACTION_SENDTO, smsToUri );
						it.putExtra( "sms_body", smscontent);
						startActivity(it);
					} catch (Exception e) {
						e.printStackTrace();
						MainActivity.this.showToast("短信模块不存在！");
					}
				}
			    break;
			}
		}
	};

	/**
	 * 异步下载图片
	 * 
	 * @param url
	 */
	public static void setImage(String url) {
		// The URL is stored before the thread starts, so the download button can save the same
		// picture while it is still loading.
		DOWNLOAD_URL = url;
		new downloadPic(url).start();
	}

	static class downloadPic extends Thread {
		String url = "";

		public downloadPic(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			// Runs off the UI thread; the picture's path goes to mHandler in the message, so a
			// second setImage call before the message is handled does not change which bitmap is
			// looked up.
			String path = DownLoadPic.downloadImg(CONTEXT, url, Globle.getPath(CONTEXT),
					1);
			// If the download or scaling fails, nothing is posted and the viewer stays hidden.
			if (path != null && !"".equals(path)) {
				// The picture is scaled to the screen width before caching, and the cached bitmap
				// decides the viewer size in mHandler.
				Bitmap b = Globle.getScaleImg(path, Globle.SCREEN_WIDTH);
				if (b != null) {
					Globle.IMAGE_MAP.put(path, b);
					Message mess = new Message();
					mess.what = 0;
					mess.obj = path;
					mHandler.sendMessage(mess);
				}
			}
		}
	}

	/**
	 * 显示Toast提示
	 */
	public void showToast(String toastTxt) {
		// Does nothing until onCreate has set CONTEXT.
		if (CONTEXT != null) {
			if (null == toast) {
				toast = new Toast(CONTEXT);
			}
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setDuration(Toast.LENGTH_LONG);
			// Each call builds a new centred layout with white 15sp text on the tip background and
			// makes it the shared toast's view.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			RelativeLayout relative = new RelativeLayout(CONTEXT);
			relative.setBackgroundDrawable(CONTEXT.getResources().getDrawable(
					R.drawable.pic_wifi_3g_bg));
			TextView textView = new TextView(CONTEXT);
			textView.setText(toastTxt);
			textView.setTextSize(15f);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(Color.WHITE);
			relative.addView(textView, lp);
			toast.setView(relative);
			toast.show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(NR);
	}

	/**
	 * 离线下载小标题线程
	 */
	class OfflineDownLoadTitleThread extends Thread {
		@Override
		public void run() {
			// Cleared already by the tap that starts the run, and set back only by
			// MSG_OFFLINE_COMPLETE, about 1.5 s after the last stage. This blocks a second run
			// while one is in progress.
			offline_flag = false;
			HashMap<String, ArrayList<QiLuNewsBean>> hm = new HashMap<String, ArrayList<QiLuNewsBean>>();
			// Fetches the title list for each channel id in NEWS_PARAM, passing the same "0" and
			// "10" arguments for each. A repeated id keeps only its last list.
			for (int i = 0; i < Globle.NEWS_PARAM.length; i++) {
				ReadDataTool rdt = new ReadDataTool(MainActivity.this);
				ArrayList<QiLuNewsBean> al = new ArrayList<QiLuNewsBean>();
				al = rdt.offlineDownLoadTitle(MainActivity.this,
						Globle.NEWS_PARAM[i], "0", "10");
				hm.put(Globle.NEWS_PARAM[i], al);
			}
			Message mess = new Message();
			mess.what = MSG_DOWNLOAD_PROGRESS;
			mess.obj = "20%";
			// First stage done: the percentage goes to the UI thread, and the map is handed on to
			// the text stage.
			handler.sendMessage(mess);
			// 启动内容线程
			new OfflineDownLoadContentThread(hm).start();
		}
	}

	/**
	 * 离线下载内容线程
	 */
	class OfflineDownLoadContentThread extends Thread {
		HashMap<String, ArrayList<QiLuNewsBean>> temp_hm = new HashMap<String, ArrayList<QiLuNewsBean>>();

		public OfflineDownLoadContentThread(
				HashMap<String, ArrayList<QiLuNewsBean>> hm) {
			temp_hm = hm;
		}

		@Override
		public void run() {
			Iterator<Entry<String, ArrayList<QiLuNewsBean>>> iter = temp_hm
					.entrySet().iterator();
			// put on a key already in the map replaces its value without changing the map's
			// structure, so the open iterator stays valid.
			while (iter.hasNext()) {
				ReadDataTool rdt = new ReadDataTool(MainActivity.this);
				Entry<String, ArrayList<QiLuNewsBean>> entry = iter.next();
				String channel_id = entry.getKey();
				ArrayList<QiLuNewsBean> arraylist = entry.getValue();
				arraylist = rdt.offlineDownLoadText(arraylist);
				temp_hm.put(channel_id, arraylist);
			}
			Message mess = new Message();
			mess.what = MSG_DOWNLOAD_PROGRESS;
			// Second stage: every channel's text is filled in, and the same map goes on to the
			// thumbnail stage.
			mess.obj = "45%";
			handler.sendMessage(mess);
			// 启动缩略图线程
			new OfflineDownLoadThumbThread(temp_hm).start();
		}
	}

	/**
	 * 离线下载缩略图线程，并进行序列化保存
	 */
	class OfflineDownLoadThumbThread extends Thread {
		HashMap<String, ArrayList<QiLuNewsBean>> temp_hm = new HashMap<String, ArrayList<QiLuNewsBean>>();

		public OfflineDownLoadThumbThread(
				HashMap<String, ArrayList<QiLuNewsBean>> hm) {
			temp_hm = hm;
		}

		@Override
		public void run() {
			Iterator<Entry<String, ArrayList<QiLuNewsBean>>> iter = temp_hm
					.entrySet().iterator();
			while (iter.hasNext()) {
				ReadDataTool rdt = new ReadDataTool(MainActivity.this);
				Entry<String, ArrayList<QiLuNewsBean>> entry = iter.next();
				String channel_id = entry.getKey();
				ArrayList<QiLuNewsBean> arraylist = entry.getValue();
				arraylist = rdt.offlineDownLoadThumb(arraylist);
				temp_hm.put(channel_id, arraylist);
			}
			// 下载完内容进行序列化保存
			new ReadDataTool(MainActivity.this).serializeOfflineData(
					MainActivity.this, temp_hm, 1);
			Message mess = new Message();
			mess.what = MSG_DOWNLOAD_PROGRESS;
			mess.obj = "70%";
			handler.sendMessage(mess);
			// 启动组图线程
			if (temp_hm.get("469") != null && temp_hm.get("469").size() != 0) {
				new OfflineDownLoadPicThread(temp_hm.get("469")).start();
			} else {
				Message mess1 = new Message();
				mess1.what = MSG_OFFLINE_TIP;
				handler.sendMessage(mess1);
			}
		}
	}

	/**
	 * 离线下载组图线程，并进行序列化保存
	 */
	class OfflineDownLoadPicThread extends Thread {
		ArrayList<QiLuNewsBean> al = new ArrayList<QiLuNewsBean>();

		public OfflineDownLoadPicThread(ArrayList<QiLuNewsBean> al) {
			this.al = al;
		}

		@Override
		public void run() {
			HashMap<String, ArrayList<QiLuPicBean>> temp_hm = new HashMap<String, ArrayList<QiLuPicBean>>();
			// Picture info is keyed by article id, so two articles with the same id keep only the
			// last list.
			for (int i = 0; i < al.size(); i++) {
				ArrayList<QiLuPicBean> pic_list = new ArrayList<QiLuPicBean>();
				ReadDataTool rdt = new ReadDataTool(MainActivity.this);
				pic_list = rdt.getPicInfo(al.get(i).getId(), al.get(i).getTitle1());
				temp_hm.put(al.get(i).getId(), pic_list);
			}
			Iterator<Entry<String, ArrayList<QiLuPicBean>>> iter = temp_hm
					.entrySet().iterator();
			while (iter.hasNext()) {
				ReadDataTool rdt = new ReadDataTool(MainActivity.this);
				Entry<String, ArrayList<QiLuPicBean>> entry = iter.next();
				String id = entry.getKey();
				ArrayList<QiLuPicBean> arraylist = entry.getValue();
				arraylist = rdt.offlineDownLoadPic(arraylist);
				temp_hm.put(id, arraylist);
			}
			// 下载完内容进行序列化保存
			new ReadDataTool(MainActivity.this).serializeOfflineData(
					MainActivity.this, temp_hm, 0);
			Message mess1 = new Message();
			mess1.what = MSG_DOWNLOAD_PROGRESS;
			// 100% is sent before the completion tip; both go to the same handler and are handled
			// in that order.
			mess1.obj = "100%";
			handler.sendMessage(mess1);
			Message mess2 = new Message();
			mess2.what = MSG_OFFLINE_TIP;
			handler.sendMessage(mess2);
		}
	}

	/**
	 * Built in a field initialiser while the activity is constructed, so it is bound to the UI
	 * thread's Looper and may touch views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_UPDATE_WEATHER:
				if (WEATHER != null) {
					tv_weather_city_noweatherinfo.setVisibility(View.GONE);
					tv_weather_city.setText(Globle.LOCAL_CITY);
					// The ℃ signs are removed before the range is built: for example, low "3℃" and
					// high "12℃" show as "3~12℃". Removing them again changes nothing, so repeated
					// weather messages show the same text.
					WEATHER.setLow(WEATHER.getLow().replaceAll("℃", ""));
					WEATHER.setHigh(WEATHER.getHigh().replaceAll("℃", ""));
					tv_weather_temperature.setText(WEATHER.getLow() + "~"
							+ WEATHER.getHigh() + "℃");
					String s_temp = WEATHER.getWeather_icon();
					if (s_temp != null && !"".equals(s_temp)) {
						// The drawable name is the file name between the last slash and the last
						// dot, with a leading "cn_" removed: ".../cn_abc.gif" becomes "abc". When
						// no drawable has that name, the icon is cleared.
						int slash_index = s_temp.lastIndexOf("/");
						int dot_index = s_temp.lastIndexOf(".");
						s_temp = s_temp.substring(slash_index + 1, dot_index);
						if (s_temp.startsWith("cn_")) {
							s_temp = s_temp.replace("cn_", "");
						}
						int resID = 0;
						resID = 
							MainActivity.this.getResources().getIdentifier(
									s_temp, "drawable",
									appInfo.packageName);
						if (resID != 0) {
							img_weather_icon.setImageResource(resID);
						} else {
							img_weather_icon.setImageResource(0);
						}
					} else {
						img_weather_icon.setImageResource(0);
					}
					tv_weather_city_noweatherinfo.setVisibility(View.GONE);
					img_weather_icon.setVisibility(View.VISIBLE);
					linear_tv_weather.setVisibility(View.VISIBLE);
				} else {// 不显示天气
					tv_weather_city_noweatherinfo.setText(Globle.LOCAL_CITY);
					img_weather_icon.setVisibility(View.GONE);
					linear_tv_weather.setVisibility(View.GONE);
					tv_weather_city_noweatherinfo.setVisibility(View.VISIBLE);
				}
				break;
			case MSG_OFFLINE_TIP:
				// Hides the progress bar and percent, then waits 1.5 s on DelayThread before the
				// box closes.
				tv_offline_tip.setText("下载完成！");
				progress_bar.setVisibility(View.GONE);
				tv_percent.setVisibility(View.GONE);
				// 延时1.5秒后隐藏提示框
				new DelayThread().start();
				break;
			case MSG_OFFLINE_COMPLETE:
				// Only this message re-enables the offline button, after the tip has been on
				// screen.
				offline_flag = true;
				relative_offline.setVisibility(View.GONE);
				break;
			case MSG_DOWNLOAD_PROGRESS:
				String str = (String) msg.obj;
				tv_percent.setText(str);
				break;
			case MSG_OFFLINE_DOWNLOAD_TIP:
				break;
			case MSG_FILL_NEWS:
				break;
			}
		}
	};

	class DelayThread extends Thread {
		@Override
		public void run() {
			try {
				Thread.currentThread();
				// Interruption is only logged; the completion message is still sent.
				Thread.sleep(1500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Message mess = new Message();
			mess.what = MSG_OFFLINE_COMPLETE;
			handler.sendMessage(mess);
		}
	}

	/**
	 * 更新天气
	 */
	class UpdateWeatherThread extends Thread {
		String city_code = "";

		public UpdateWeatherThread(String city_code) {
			this.city_code = city_code;
		}

		@Override
		public void run() {
			ReadDataTool rdt = new ReadDataTool(MainActivity.this);
			// Overwrites the shared WEATHER from this thread before posting. If two fetches
			// overlap, the one that finishes last decides what is shown.
			WEATHER = rdt.getWeatherInfo(city_code);
			Message mess = new Message();
			mess.what = MSG_UPDATE_WEATHER;
			handler.sendMessage(mess);
		}
	}

	/**
	 * 显示主界面中的登陆与注册界面
	 */
	private void showLoginForm() {
		// Credentials are reread on each opening, so values saved by the login view after onCreate
		// are picked up.
		username = u_SharedPreferences.getString("username", "");
		password = u_SharedPreferences.getString("password", "");
		passport = u_SharedPreferences.getString("passport", "");
		but_back.setVisibility(View.VISIBLE);
		but_register.setVisibility(View.VISIBLE);
		linear_weather.setVisibility(View.GONE);
		but_menu.setVisibility(View.GONE);
		relative_mainview.setVisibility(View.INVISIBLE);
		// Both username and password saved: the login view is built in mode 2. Otherwise it is
		// built in mode 0 and made to fill its container.
		if (!"".equalsIgnoreCase(username) && !"".equalsIgnoreCase(password)) {
			MainActivity.ANIM_FLAG = true;
			img_cover.setVisibility(View.GONE);
			startAnimation(1.0f, 0.0f, 1.0f, 0.0f, linear_menupanle, 0);
			lrv.removeAllViews();
			relative_login_register.removeAllViews();
			relative_login_register.setVisibility(View.VISIBLE);
			lrv.initView(2);
			relative_login_register.addView(lrv);
		} else {
			MainActivity.ANIM_FLAG = true;
			img_cover.setVisibility(View.GONE);
			startAnimation(1.0f, 0.0f, 1.0f, 0.0f, linear_menupanle, 0);
			lrv.removeAllViews();
			relative_login_register.removeAllViews();
			relative_login_register.setVisibility(View.VISIBLE);
			lrv.initView(0);
			RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			lrv.setLayoutParams(lps);
			relative_login_register.addView(lrv);
		}
	}

	/**
	 * 显示主界面
	 */
	private void showMainView() {
		relative_left.setVisibility(View.GONE);
		relative_right.setVisibility(View.GONE);
		but_register.setVisibility(View.GONE);
		relative_mainview.setVisibility(View.VISIBLE);
		relative_login_register.setVisibility(View.INVISIBLE);
		// Also hides the news detail and clears NewsView.VIEW_FLAG, so the next back press shows
		// the exit dialog instead of this screen.
		NewsView.relative_content.setVisibility(View.GONE);
		NewsView.relative_newslist.setVisibility(View.VISIBLE);
		NewsView.VIEW_FLAG = false;
		linear_weather.setVisibility(View.VISIBLE);
		but_menu.setVisibility(View.VISIBLE);
		but_back.setVisibility(View.GONE);
		but_share.setVisibility(View.GONE);
	}

	/**
	 * 发送离线下载提示消息
	 */
	public void OfflineDownLoad() {
		// Goes through handler, so it can be called from any thread.
		Message mess = new Message();
		mess.what = MSG_OFFLINE_DOWNLOAD_TIP;
		handler.sendMessage(mess);
	}

	/**
	 * 缩放动画设置，i为0时动画结束后隐藏菜单项
	 */
	private void startAnimation(float fromX, float toX, float fromY, float toY,
			View v, int i) {
		// Pivot at 90% of the view's width and 10% of its height, so the panel grows from and
		// shrinks to a point near its top-right corner over 300 ms.
		ScaleAnimation scaleAnimation = new ScaleAnimation(fromX, toX, fromY,
				toY, Animation.RELATIVE_TO_SELF, 0.9f,
				Animation.RELATIVE_TO_SELF, 0.1f);
		AccelerateInterpolator interpolator = new AccelerateInterpolator(1.0f);
		scaleAnimation.setInterpolator(interpolator);
		if (i == 0) {
			scaleAnimation.setAnimationListener(new MyAnimationListenerIn());
		}
		// fillAfter keeps the final scale, so a closed panel stays at size zero even though its
		// visibility is left as VISIBLE.
		scaleAnimation.setFillAfter(true);
		scaleAnimation.setDuration(300);
		v.startAnimation(scaleAnimation);
	}

	class MyAnimationListenerIn implements Animation.AnimationListener {

		@Override
		public void onAnimationEnd(Animation animation) {
			// Hides the four menu items once the closing shrink has finished.
			img_login.setVisibility(View.GONE);
			img_wifi.setVisibility(View.GONE);
			img_setting.setVisibility(View.GONE);
			img_aboutour.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

	}

	
	/**
	 * 发送新浪微博
	 */
	class SendSinaWeiboThread extends Thread {
		String token;

		public SendSinaWeiboThread(String token) {
			this.token = token;
		}

		@Override
		public void run() {
			// The cached Sina token is split on dashes: field 0 is the access token and field 2
			// the expiry, and field 1 is not read. For example, "abc-x-3600" gives token "abc" and
			// expiry "3600".
			String[] temp = token.split("-");
			// Sets the OAuth2 header for the weibo helper before the token is attached and the
			// post is sent.
			Utility.setAuthorization(new Oauth2AccessTokenHeader());
			AccessToken accessToken = new AccessToken(temp[0],
					Globle.CONSUMER_SECRET);
			accessToken.setExpiresIn(temp[2]);
			weibo.setAccessToken(accessToken);
			sws.shareWeibo(weibo);
		}
	}

	/**
	 * 发送腾讯微博
	 */
	class SendTencentWeiboThread extends Thread {
		String token;

		public SendTencentWeiboThread(String token) {
			this.token = token;
		}

		@Override
		public void run() {
			// Tencent tokens are cached as "accessToken-openid-openkey-expiry". The first three
			// fields are read, so a cached string with fewer than two dashes throws on this thread.
			String[] temp = token.split("-");
			// Writes into the activity's shared oAuth object, the same one handed to the authorize
			// screen when no token is cached.
			oAuth.setAccessToken(temp[0]);
			oAuth.setOpenid(temp[1]);
			oAuth.setOpenkey(temp[2]);
			tws.tencentShare(oAuth);
		}
	}
}
