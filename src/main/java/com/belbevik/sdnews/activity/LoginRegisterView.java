/*
 * Builds a login and registration screen as a RelativeLayout, runs login, registration,
 * favorite-article loading and avatar download on worker threads, and passes each result back to
 * the UI thread through one Handler keyed by the MSG_ constants. initView either builds the form
 * or, with the auto-login flag, logs in from credentials saved in the "userinfo" preferences. A
 * successful login writes the account fields into those preferences and into Globle, then
 * MSG_LOGIN_COMPLETE shows a user panel with a favorites list, or jumps to the news view when
 * NEXT_INTENT is pending. Tapping a favorite renders its detail into a WebView built from
 * template.html. Many static widgets of MainActivity and NewsView are toggled directly, so those
 * must already exist when these paths run.
 */
package com.belbevik.sdnews.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belbevik.sdnews.bean.QiLuNewsBean;
import com.belbevik.sdnews.data.DownLoadPic;
import com.belbevik.sdnews.data.Globle;
import com.belbevik.sdnews.data.JSONUtil;
import com.belbevik.sdnews.data.ReadDataTool;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRegisterView extends RelativeLayout {

	View view;
	ImageView img_bg = null;
	EditText et_name, et_password, et_password_again, et_email;
	Context context;

	/**
	 * Values of Message.what that mHandler switches on; the worker threads below send them, and
	 * arg1 carries the initView flag on login failures.
	 */
	private static final int MSG_LOGIN_COMPLETE = 0;
	private static final int MSG_LOGIN_FAILURE_KEY = 1;
	private static final int MSG_LOGIN_FAILURE = 2;
	private static final int MSG_REGISTER_FAILURE = 3;
	private static final int MSG_REGISTER_SUCCESS = 4;
	private static final int MSG_SHOW_NEWSDETAIL = 5;
	private static final int MSG_SHOW_USER_PHOTO = 6;

	/**
	 * When set at login completion, the handler opens the news view, starts this intent and resets
	 * it to null, so it fires once per login.
	 */
	public static Intent NEXT_INTENT = null;
	/**
	 * Replaced on each successful login with the server's list for the user; ListView positions
	 * are one higher than indexes here because of the header row.
	 */
	public static ArrayList<FavoritesAdapter.FavoriteInfo> favoriteList = null;
	/**
	 * Created in the constructor and cancelled at once so later code can just call show(); it is
	 * cancelable, so the user can dismiss it while a request runs.
	 */
	ProgressDialog MyDialog;
	/**
	 * userid, nickname and passport are assigned from the login response on a worker thread;
	 * showUserInfo returns early if userid or nickname is null.
	 */
	public String userid = "";
	public String nickname = "";
	public String passport = "";

	SharedPreferences mSharedPreferences = null;
	/**
	 * Static editor over the "userinfo" preferences; each put in this class is followed by its own
	 * commit.
	 */
	public static SharedPreferences.Editor mEdit = null;

	/* ====================UserInfo===================== */
	ImageView img_user_photo = null;
	TextView tv_user_name = null;
	TextView tv_user_sign = null;
	Button but_loginout = null;
	ListView list = null;
	/* ====================UserInfo===================== */

	String username = "";
	/**
	 * username and password are read only on the flag 2 path; the click listener declares locals
	 * of the same names that shadow them.
	 */
	String password = "";

	String webViewData;
	final String mimeType = "text/html";
	final String encoding = "UTF-8";
	WebView webview = null;
	/**
	 * Index into favoriteList of the article last loaded, set by LoadNewsDetailThread and read by
	 * getCurrentNewsId.
	 */
	public int current_position = 0;
	/**
	 * Substituted for the [$fontSize] placeholder in template.html.
	 */
	String artFontSize = "1";// 文章字体大小
	/**
	 * Static so the static updateFav can reach it; it stays null until showUserInfo has run.
	 */
	static TextView tv_favorites_number = null;

	/**
	 * Sets up the WebView once per view: JavaScript on, cache off, single-column layout, and the
	 * PageBridge under the name "myjs"; preferences are opened in mode 0, the private mode.
	 */
	public LoginRegisterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		this.setLayoutParams(lp);
		img_bg = new ImageView(context);
		webview = new WebView(context);
		WebSettings webSettings = webview.getSettings();
		webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH); // 提高渲染的优先级
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.addJavascriptInterface(new PageBridge(), "myjs");
		mSharedPreferences = context.getSharedPreferences("userinfo", 0);
		mEdit = mSharedPreferences.edit();
		// Shown and cancelled immediately, leaving a ready dialog for later login and register
		// clicks.
		MyDialog = ProgressDialog.show(context, "", context.getResources()
				.getString(R.string.logining), true);
		MyDialog.setCancelable(true);
		MyDialog.cancel();

	}

	// flag: 0 登录界面, 1 注册界面, 2 使用已保存的账号自动登录
	public void initView(int flag) {

		// Auto-login builds no form; any failure comes back with arg1 == 2, which the handler uses
		// to fall back to the login form.
		if (flag == 2) {
			username = mSharedPreferences.getString("username", "");
			password = mSharedPreferences.getString("password", "");
			new UserLoginThread(flag, username, password).start();
		} else {
			RelativeLayout.LayoutParams lp_img = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			img_bg.setLayoutParams(lp_img);
			if (flag == 0)
				img_bg.setBackgroundResource(R.drawable.pic_bg_login);
			else if (flag == 1)
				img_bg.setBackgroundResource(R.drawable.pic_bg_sign);
			addView(img_bg, lp_img);

			RelativeLayout.LayoutParams lp_name = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// The name field is the anchor; each later field is placed BELOW the previous one by
			// id, which is why ids 1 to 4 are assigned before the rules that reference them.
			lp_name.topMargin = 70;
			lp_name.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
			et_name = new EditText(context);
			et_name.setId(1);
			et_name.setHint(getResources().getString(R.string.user_name));
			et_name.setHintTextColor(getResources().getColor(R.color.orange));
			et_name.setBackgroundResource(R.drawable.pic_skin_normal);
			et_name.setLayoutParams(lp_name);
			et_name.setSingleLine(true);
			et_name.requestFocus();
			et_name.setTextSize(13);
			et_name.setTextColor(getResources().getColor(R.color.orange));

			RelativeLayout.LayoutParams lp_password = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp_password.topMargin = 15;
			lp_password.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
			lp_password.addRule(RelativeLayout.BELOW, et_name.getId());
			et_password = new EditText(context);
			et_password.setId(2);
			et_password.setHint(getResources().getString(
					R.string.user_password));
			et_password
					.setHintTextColor(getResources().getColor(R.color.orange));
			et_password.setBackgroundResource(R.drawable.pic_skin_normal);
			et_password.setLayoutParams(lp_password);
			et_password.setTextSize(13);
			et_password.setSingleLine(true);
			et_password.setTextColor(getResources().getColor(R.color.orange));
			et_password.setTransformationMethod(PasswordTransformationMethod
					.getInstance());

			RelativeLayout.LayoutParams lp_button = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp_button.topMargin = 15;
			lp_button.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
			// In login mode the button sits under the password field; register mode moves it under
			// the email field further down.
			lp_button.addRule(RelativeLayout.BELOW, et_password.getId());
			Button button = new Button(context);
			button.setLayoutParams(lp_button);

			addView(et_name);
			addView(et_password);
			if (flag == 0)
				button.setBackgroundResource(R.drawable.bt_login);
			else if (flag == 1) {
				button.setBackgroundResource(R.drawable.bt_user_register);
				// The register entry in MainActivity is hidden while the register form itself is
				// showing.
				MainActivity.but_register.setVisibility(View.GONE);

				RelativeLayout.LayoutParams lp_password_again = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				lp_password_again.topMargin = 15;
				lp_password_again.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
				lp_password_again.addRule(RelativeLayout.BELOW,
						et_password.getId());
				et_password_again = new EditText(context);
				et_password_again.setId(3);
				et_password_again.setHint(getResources().getString(
						R.string.user_password_again));
				et_password_again.setHintTextColor(getResources().getColor(
						R.color.orange));
				et_password_again
						.setBackgroundResource(R.drawable.pic_skin_normal);
				et_password_again.setLayoutParams(lp_password_again);
				et_password_again.setSingleLine(true);
				et_password_again.setTextSize(13);
				et_password_again.setTextColor(getResources().getColor(
						R.color.orange));
				et_password_again
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());

				addView(et_password_again);

				RelativeLayout.LayoutParams lp_email = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				lp_email.topMargin = 15;
				lp_email.addRule(RelativeLayout.BELOW,
						et_password_again.getId());
				lp_email.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
				et_email = new EditText(context);
				et_email.setId(4);
				et_email.setHint(getResources().getString(R.string.E_mail));
				et_email.setHintTextColor(getResources().getColor(
						R.color.orange));
				et_email.setBackgroundResource(R.drawable.pic_skin_normal);
				et_email.setLayoutParams(lp_email);
				et_email.setSingleLine(true);
				et_email.setTextSize(13);
				et_email.setTextColor(getResources().getColor(R.color.orange));
				addView(et_email);

				// addRule with the same verb overwrites the earlier BELOW anchor, so the button
				// now follows et_email.
				lp_button.addRule(RelativeLayout.BELOW, et_email.getId());
				button.setLayoutParams(lp_button);
			}
			button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Login checks only that both fields are non-empty before showing the dialog
					// and starting the request.
					if (flag == 0) {
						String username = et_name.getText().toString();
						String password = et_password.getText().toString();
						if (username == null || "".equals(username))
							showToast("用户名不能为空！");
						else if (password == null || "".equals(password))
							showToast("密码不能为空！");
						else {
							MyDialog.show();
							// Flag 0 is passed, so a failed manual login leaves the existing form
							// in place instead of rebuilding it.
							new UserLoginThread(0, username, password).start();
						}
					} else if (flag == 1) {
						// Checks run in order and only the first failure is shown; for example an
						// empty email with mismatched passwords reports the empty email, because
						// that check comes before the comparison.
						String username = et_name.getText().toString();
						String password = et_password.getText().toString();
						String password_again = et_password_again.getText()
								.toString();
						String email = et_email.getText().toString();
						if (username == null || "".equals(username))
							showToast("用户名不能为空！");
						else if (Globle.checkUsernameLength(username) == false)
							showToast("用户名长度范围是3~15个字符，请重新输入！");
						else if (Globle.checkUsernameFormat(username) == false)
							showToast("用户名格式不合法，请重新输入！");
						else if (password == null || "".equals(password))
							showToast("密码不能为空！");
						else if (password_again == null
								|| "".equals(password_again))
							showToast("请再次输入密码！");
						else if (email == null || "".equals(email))
							showToast("邮箱不能为空！");
						else if (!password.equals(password_again))
							showToast("两次输入密码不一致！");
						else if (emailFormat(email) == false)
							showToast("邮箱格式不正确，请重新输入！");
						else {
							MyDialog.show();
							new UserRegisterThread(username, password, email)
									.start();
						}
					}
				}
			});
			addView(button);
		}
	}

	public void playVideo(String url) {
		// 只打开网络视频地址，页面中的脚本不能借此打开其他的Intent
		if (!url.matches("(?i)(https?|rtsp)://.*"))
			return;
		Uri videoUri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		if (url.startsWith("http"))
			intent.setDataAndType(videoUri, "video/mp4");
		else
			intent.setData(videoUri);
		context.startActivity(intent);
	}

	/**
	 * Forwards the image address to MainActivity.setImage.
	 */
	public void showImage(String imageUrl) {
		MainActivity.setImage(imageUrl);
	}

	/**
	 * Created while the view is being constructed, so handleMessage runs on that thread and may
	 * touch widgets; the worker threads only post messages here.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Without a pending intent the user panel is shown; with one, the screen switches to
			// the news view first and then the intent is started.
			case MSG_LOGIN_COMPLETE:
				MyDialog.cancel();
				if (NEXT_INTENT == null) {
					setVisibility(View.VISIBLE);
					showUserInfo();
				} else {
					showNewsDetail();
					context.startActivity(NEXT_INTENT);
					NEXT_INTENT = null;
				}
				break;
			case MSG_LOGIN_FAILURE_KEY:
				MyDialog.cancel();
				// arg1 == 2 means auto-login failed, so the register entry reappears and a fresh
				// login form is built; a manual login just gets a toast.
				if (msg.arg1 == 2) {
					MainActivity.but_register.setVisibility(View.VISIBLE);
					Toast.makeText(context, "登录失败，请检查用户是否存在",
							Toast.LENGTH_SHORT).show();
					initView(0);
				} else
					Toast.makeText(context, "登录失败，请检查用户名或密码是否正确",
							Toast.LENGTH_SHORT).show();
				break;
			case MSG_LOGIN_FAILURE:
				MyDialog.cancel();
				Toast.makeText(context, "登录失败，请检查服务器！", Toast.LENGTH_SHORT)
						.show();
				// A server or parse failure during auto-login also falls back to the login form; a
				// manual attempt keeps the form it had.
				if (msg.arg1 == 2)
					initView(0);
				break;
			case MSG_REGISTER_FAILURE:
				MyDialog.cancel();
				showToast((String) msg.obj);
				break;
			case MSG_REGISTER_SUCCESS:
				MyDialog.cancel();
				showToast((String) msg.obj);
				initView(0);
				break;
			// Hides this view, swaps the MainActivity toolbar into detail mode, and fills
			// template.html by replacing every occurrence of each [$...] placeholder with fields
			// of qilunews, which LoadNewsDetailThread set before posting this message.
			case MSG_SHOW_NEWSDETAIL:
				setVisibility(View.GONE);
				NewsView.relative_content.setVisibility(View.VISIBLE);
				if (MainActivity.FLAG_2)
					MainActivity.img_guide2.setVisibility(View.VISIBLE);
				MainActivity.linear_weather.setVisibility(View.GONE);
				MainActivity.but_menu.setVisibility(View.GONE);
				MainActivity.but_refresh.setVisibility(View.GONE);
				MainActivity.but_back.setVisibility(View.VISIBLE);
				MainActivity.but_share.setVisibility(View.VISIBLE);
				NewsView nv = new NewsView(context, null);
				webViewData = nv.getTextFromAssets("template.html");
				webViewData = webViewData.replace("[$title]",
						qilunews.getTitle2());
				webViewData = webViewData.replace("[$from]",
						qilunews.getSource());
				webViewData = webViewData.replace("[$date]", qilunews.getDate());
				webViewData = webViewData.replace("[$content]",
						qilunews.getContent());
				webViewData = webViewData.replace("[$fontSize]", artFontSize);
				try {
					// A null base URL loads the HTML as data without a page origin; errors here
					// and in the sign-up info request are printed and the layout steps below still
					// run.
					webview.loadDataWithBaseURL(null, webViewData, mimeType,
							encoding, null);
					// For this channel a NewsView worker is started with the current user id and
					// the article's share link.
					if (NewsView.channel_id == "46") {
						NewsView baomingView = new NewsView(context, null);
						baomingView.new GetBaomingInfoThread(Globle.CURRENT_USER_ID,
								qilunews.getSharelink()).start();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT);
				webview.setLayoutParams(lp);
				// Sets the MainActivity and NewsView flags and puts the WebView into the
				// login/register container so the article fills it.
				MainActivity.FAVORITES_BACK = true;
				MainActivity.relative_login_register.addView(webview);
				NewsView.VIEW_FLAG = true;
				MyDialog.cancel();
				break;
			case MSG_SHOW_USER_PHOTO:
				String path = (String) msg.obj;
				// A null or empty path, which the avatar download may return, falls back to the
				// bundled test_userphoto image.
				if (path != null && !"".equals(path)) {
					Drawable photo = Drawable.createFromPath(path);
					img_user_photo.setBackgroundDrawable(photo);
				} else
					img_user_photo.setImageResource(R.drawable.test_userphoto);
				break;
			}
		}
	};

	/**
	 * Reads the static Globle value, which login and registration set and logout clears, not this
	 * view's userid field.
	 */
	public String getCurrentUserId() {
		return Globle.CURRENT_USER_ID;
	}

	/**
	 * Uses current_position, so the page gets the id of the favorite that was opened last.
	 */
	public String getCurrentNewsId() {
		return favoriteList.get(current_position).id;
	}

	/**
	 * Clears both MainActivity containers, inflates the userinfo layout as a list header, fills it
	 * from saved preferences, starts the avatar download, and attaches the favorites ListView to
	 * MainActivity.lrv.
	 */
	public void showUserInfo() {
		if (userid == null || nickname == null) {
			return;
		}
		this.setVisibility(View.VISIBLE);
		MainActivity.lrv.removeAllViews();
		MainActivity.relative_login_register.removeAllViews();
		MainActivity.but_register.setVisibility(View.GONE);

		this.setBackgroundResource(0);
		View userinfo_view = LayoutInflater.from(context).inflate(
				R.layout.userinfo, null);

		img_user_photo = (ImageView) userinfo_view
				.findViewById(R.id.img_user_photo);
		tv_user_name = (TextView) userinfo_view.findViewById(R.id.tv_user_name);
		tv_user_sign = (TextView) userinfo_view.findViewById(R.id.tv_user_sign);
		but_loginout = (Button) userinfo_view.findViewById(R.id.but_loginout);
		tv_favorites_number = (TextView) userinfo_view
				.findViewById(R.id.tv_favorites_number);
		// A null list is shown as zero saved items instead of calling size().
		if (favoriteList != null)
			tv_favorites_number.setText("您最近收藏的新闻(共"
					+ favoriteList.size() + "条)");
		else
			tv_favorites_number.setText("您最近收藏的新闻(共0条)");
		// Name and signature come from preferences, so they match what the login or register
		// thread committed.
		tv_user_name.setText(mSharedPreferences.getString("username", ""));
		tv_user_sign.setText(mSharedPreferences.getString("sign", ""));

		// The avatar address is built from the saved uid and downloaded off the UI thread;
		// MSG_SHOW_USER_PHOTO sets it later.
		new LoadUserPhoto(Globle.getUserPhoto(mSharedPreferences.getString(
				"uid", ""))).start();
		but_loginout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logout blanks the saved username, password, uid and passport and the Globle
				// session fields, then rebuilds the login form inside the container.
				mEdit.putString("username", "");
				mEdit.commit();
				mEdit.putString("password", "");
				mEdit.commit();
				mEdit.putString("uid", "");
				mEdit.commit();
				mEdit.putString("passport", "");
				mEdit.commit();
				Globle.CURRENT_USER_ID = "";
				Globle.CURRENT_USER_NAME = "";
				Globle.CURRENT_USER_PASSPORT = "";
				MainActivity.relative_login_register.removeAllViews();
				MainActivity.relative_login_register.setVisibility(View.VISIBLE);
				MainActivity.but_register.setVisibility(View.VISIBLE);
				MainActivity.lrv.removeAllViews();
				MainActivity.relative_login_register.removeAllViews();
				initView(0);
				MainActivity.relative_login_register.addView(MainActivity.lrv);
			}
		});

		RelativeLayout relative = new RelativeLayout(context);
		// The header wrapper uses AbsListView.LayoutParams because ListView expects that type for
		// its header views.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp1.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		lp1.setMargins(0, 15, 0, 0);
		relative.setLayoutParams(lp);
		userinfo_view.setLayoutParams(lp1);
		userinfo_view.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.pic_userinfo_top));
		relative.addView(userinfo_view);
		list = new ListView(context);
		list.setLayoutParams(lp);
		FavoritesAdapter adapter = new FavoritesAdapter(context);
		adapter.setData(favoriteList);
		// The header is added before the adapter is set, which older platform versions require.
		list.addHeaderView(relative);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 跳过列表头部
				if (position == 0)
					return;
				position = position - 1;
				if (NewsView.channel_id == "46") {
					NewsView.btn_baoming.setVisibility(View.VISIBLE);
				} else {
					NewsView.btn_baoming.setVisibility(View.GONE);
				}
				new LoadNewsDetailThread(position).start();
			}
		});
		MainActivity.lrv.addView(list);
		MainActivity.relative_login_register.addView(MainActivity.lrv);
	}

	/**
	 * Needs showUserInfo to have set tv_favorites_number and favoriteList to be non-null before it
	 * is called.
	 */
	public static void updateFav() {
		tv_favorites_number.setText("您最近收藏的新闻(共" + favoriteList.size()
				+ "条)");
	}

	/**
	 * Switches MainActivity from the login panel to the main view with the NewsView article pane
	 * visible; called on login completion just before NEXT_INTENT is started.
	 */
	public void showNewsDetail() {
		NewsView.relative_newslist.setVisibility(View.GONE);
		NewsView.relative_content.setVisibility(View.VISIBLE);
		if (NewsView.channel_id == "46") {
			NewsView.btn_baoming.setVisibility(View.VISIBLE);
		} else {
			NewsView.btn_baoming.setVisibility(View.GONE);
		}
		if (MainActivity.FLAG_2)
			MainActivity.img_guide2.setVisibility(View.VISIBLE);
		MainActivity.linear_weather.setVisibility(View.GONE);
		MainActivity.but_menu.setVisibility(View.GONE);
		MainActivity.but_back.setVisibility(View.VISIBLE);
		MainActivity.but_share.setVisibility(View.VISIBLE);
		MainActivity.but_register.setVisibility(View.INVISIBLE);

		MainActivity.relative_mainview.setVisibility(View.VISIBLE);
		MainActivity.lrv.removeAllViews();
		MainActivity.relative_login_register.removeAllViews();
		MainActivity.relative_login_register.setVisibility(View.INVISIBLE);
	}

	/**
	 * Carries the initView flag so failure messages can tell auto-login (2) from a manual one.
	 */
	class UserLoginThread extends Thread {
		String username;
		String password;
		int flag;

		public UserLoginThread(int flag, String username, String password) {
			this.username = username;
			this.password = password;
			this.flag = flag;
		}

		@Override
		public void run() {
			try {
				// URLEncoder gives form encoding, so a username "a b" is sent as "a+b"; the
				// password is appended after "&password=" in the same way.
				JSONObject mJsonObject = JSONUtil.getJSON(Globle.LOGIN_BASE_URL
						+ URLEncoder.encode(username, "utf-8") + "&password="
						+ URLEncoder.encode(password, "utf-8"));
				// Code -1 reports bad credentials and 1 reports success; any other code sends no
				// message, and the dialog remains until the user cancels it.
				int result_code = Integer.parseInt(mJsonObject
						.getString("code"));
				if (result_code == -1) {
					Message mess = new Message();
					mess.what = MSG_LOGIN_FAILURE_KEY;
					mess.arg1 = flag;
					mHandler.sendMessage(mess);
				} else if (result_code == 1) {
					JSONObject jsonobject = mJsonObject.getJSONObject("value");
					// Outer fields are written from this worker thread before the completion
					// message is posted.
					userid = jsonobject.getString("uid");
					nickname = jsonobject.getString("account");
					passport = jsonobject.getString("passport");
					Globle.CURRENT_USER_ID = userid;
					// Favorites are fetched here, before MSG_LOGIN_COMPLETE, so showUserInfo can
					// count and list them.
					favoriteList = ReadDataTool.getFavoriteList(userid);
					Globle.CURRENT_USER_NAME = username;
					Globle.CURRENT_USER_PASSPORT = passport;
					mEdit.putString("username", username);
					mEdit.commit();
					mEdit.putString("password", password);
					mEdit.commit();
					mEdit.putString("passport", passport);
					mEdit.commit();
					mEdit.putString("uid", userid);
					mEdit.commit();
					Message mess = new Message();
					mess.what = MSG_LOGIN_COMPLETE;
					mHandler.sendMessage(mess);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Message mess = new Message();
				mess.what = MSG_LOGIN_FAILURE;
				mess.arg1 = flag;
				mHandler.sendMessage(mess);
			} catch (Exception e) {
				e.printStackTrace();
				Message mess = new Message();
				mess.what = MSG_LOGIN_FAILURE;
				mess.arg1 = flag;
				mHandler.sendMessage(mess);
			}
		}

	}

	/**
	 * Performs a GET with 7000 ms connect and read timeouts and returns the body with its lines
	 * joined, or null for a non-200 reply or any caught exception.
	 */
	public static String getRegisterNumber(String uriAPI) throws IOException {

		String result = null;
		InputStream inStream = null;

		int resCode = -1;
		try {
			URL url = new URL(uriAPI);
			URLConnection URLconnection = url.openConnection();
			HttpURLConnection httpConnection = (HttpURLConnection) URLconnection;
			httpConnection.setConnectTimeout(7000);
			httpConnection.setReadTimeout(7000);
			httpConnection.setRequestMethod("GET");
			httpConnection.connect();
			resCode = httpConnection.getResponseCode();
			if (resCode == HttpURLConnection.HTTP_OK) {
				inStream = httpConnection.getInputStream();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(inStream));
				StringBuffer buffer = new StringBuffer();
				String line = "";
				// readLine drops line endings, so a body of "12\n" yields "12", ready for
				// Integer.parseInt.
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}
				result = buffer.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Registers the account, then tries an immediate login with the same credentials.
	 */
	class UserRegisterThread extends Thread {
		String username;
		String password;
		String email;

		public UserRegisterThread(String username, String password, String email) {
			this.username = username;
			this.password = password;
			this.email = email;
		}

		@Override
		public void run() {

			try {
				// The username is encoded once and kept encoded, so the login URL below appends it
				// without encoding it again.
				username = URLEncoder.encode(username, "utf-8");
				String url = Globle.REGISTER_BASE_URL + username
						+ "/password/" + URLEncoder.encode(password, "utf-8")
						+ "/email/" + URLEncoder.encode(email, "utf-8")
						+ "/os/android";
				String message = "";
				// A null reply makes parseInt throw, which ends in the generic service-error
				// toast; -1 means the name is taken, -2 the email, a positive value success, and 0
				// or below -2 a service error.
				int result_code = Integer.parseInt(getRegisterNumber(url));
				if (result_code == -1) {
					message = "用户名已存在，请重试！";
				} else if (result_code == -2) {
					message = "邮箱已经存在！";
				} else if (result_code > 0) {

					// 注册成功后直接登录
					JSONObject mJsonObject = JSONUtil.getJSON(Globle.LOGIN_BASE_URL
							+ username + "&password="
							+ URLEncoder.encode(password, "utf-8"));
					int result_code1 = Integer.parseInt(mJsonObject
							.getString("code"));

					if (result_code1 == 1) {
						JSONObject jsonobject = mJsonObject
								.getJSONObject("value");
						userid = jsonobject.getString("uid");
						// The server's account name replaces the encoded username before it is
						// saved and shown.
						username = jsonobject.getString("account");
						passport = jsonobject.getString("passport");
						Globle.CURRENT_USER_ID = userid;
						mEdit.putString("username", username);
						mEdit.commit();
						mEdit.putString("password", password);
						mEdit.commit();
						mEdit.putString("uid", userid);
						mEdit.commit();
						mEdit.putString("passport", passport);
						mEdit.commit();
						Globle.CURRENT_USER_ID = userid;
						Globle.CURRENT_USER_NAME = username;
						Globle.CURRENT_USER_PASSPORT = passport;
						String signUrl = Globle.SIGN_URL
								+ userid;
						String result = JSONUtil.getJSON(signUrl).getString(
								"sightml");
						mEdit.putString("sign", result);
						mEdit.commit();
						// A new account has no favorites; an existing list is emptied, and a null
						// one is left null.
						if (favoriteList != null)
							favoriteList.clear();
						Message mess = new Message();
						mess.what = MSG_LOGIN_COMPLETE;
						mHandler.sendMessage(mess);
						return;
					}
					// If the follow-up login did not return 1, the user is asked to log in; this
					// text goes through MSG_REGISTER_FAILURE, which only shows a toast.
					message = "注册成功，请登录！";
				} else {
					message = "系统服务出错！";
				}
				Message mess = new Message();
				mess.what = MSG_REGISTER_FAILURE;
				mess.obj = message;
				mHandler.sendMessage(mess);
			} catch (Exception e) {
				e.printStackTrace();
				Message mess = new Message();
				mess.what = MSG_REGISTER_FAILURE;
				mess.obj = "系统服务出错！";
				mHandler.sendMessage(mess);
			}
		}

	}

	void showToast(String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Loads the chosen favorite's detail by id and position into qilunews, records the position,
	 * then posts MSG_SHOW_NEWSDETAIL to render it.
	 */
	class LoadNewsDetailThread extends Thread {
		int position;

		public LoadNewsDetailThread(int position) {
			this.position = position;
		}

		@Override
		public void run() {
			qilunews = (new ReadDataTool(context)).getNewsDetail(
					favoriteList.get(position).id, position);
			current_position = position;
			Message mess = new Message();
			mess.what = MSG_SHOW_NEWSDETAIL;
			mHandler.sendMessage(mess);
		}
	}

	/**
	 * Written by LoadNewsDetailThread and read by the handler only after that thread's message
	 * arrives.
	 */
	QiLuNewsBean qilunews = null;

	/**
	 * 判断邮箱是否合法
	 */
	public static boolean emailFormat(String email) {
		boolean tag = true;
		final String pattern1 = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		final Pattern pattern = Pattern.compile(pattern1);
		final Matcher mat = pattern.matcher(email);
		if (!mat.find()) {
			tag = false;
		}
		return tag;
	}

	/** What template.html calls as myjs; the page reaches nothing else of this view. */
	class PageBridge {
		/**
		 * On API 17 and later only methods with this annotation can be called from page scripts;
		 * each one forwards to the view method of the same name.
		 */
		@JavascriptInterface
		public String getCurrentUserId() {
			return LoginRegisterView.this.getCurrentUserId();
		}

		@JavascriptInterface
		public String getCurrentNewsId() {
			return LoginRegisterView.this.getCurrentNewsId();
		}

		@JavascriptInterface
		public void showImage(String imageUrl) {
			LoginRegisterView.this.showImage(imageUrl);
		}

		@JavascriptInterface
		public void playVideo(String url) {
			LoginRegisterView.this.playVideo(url);
		}
	}

	/**
	 * Downloads the avatar with DownLoadPic into Globle.getPath and posts the resulting local
	 * path, which may be null or empty, as the message object.
	 */
	class LoadUserPhoto extends Thread {
		String url = "";

		public LoadUserPhoto(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			String path = DownLoadPic.downloadImg(context, url,
					Globle.getPath(context), 1);
			Message mess = new Message();
			mess.obj = path;
			mess.what = MSG_SHOW_USER_PHOTO;
			mHandler.sendMessage(mess);
		}
	}
}
