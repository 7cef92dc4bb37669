/*
 * Shows a community site in a WebView shared through a static MainActivity field, and handles the
 * sign-in, sign-out and registration that the page starts by navigating to set URLs. viewDidAppear
 * creates the progress dialog and sets up the MainActivity header before calling initView, which
 * rebuilds the WebView. MyDialog must therefore exist before any page link or dialog button is
 * used. Login and registration run on worker threads that call the server, store the account in
 * the "userinfo" preferences and in Globle static fields, then post a code to the handler. The
 * handler closes the dialog, shows a toast and, on success, calls initView again so the page
 * reloads with the new passport.
 */
package com.belbevik.sdnews.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belbevik.sdnews.data.Globle;
import com.belbevik.sdnews.data.JSONUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IMyTabView, so the tab host can read its two tab images and tell it when it is shown
 * or hidden.
 */
public class CommView extends RelativeLayout implements IMyTabView{
	/**
	 * Created only in viewDidAppear; the handler, the WebView client and the dialog buttons all
	 * call show or cancel on it.
	 */
	ProgressDialog MyDialog;
	Context context;
	/**
	 * Recreated on each initView and added as a child of the WebView; setProgress changes only its
	 * width.
	 */
	ImageView pic_progress_bar=null;
	/**
	 * Holds the last params built by setProgress; initView declares a local of the same name
	 * instead of using this field.
	 */
	AbsoluteLayout.LayoutParams linearParams=null;
	/**
	 * Set by initView from the current passport and loaded into the new WebView.
	 */
	String qlsq_login_url="";
	SharedPreferences mSharedPreferences=null;
	/**
	 * Shared by the UI thread (logout) and the worker threads (login, register); every put is
	 * followed by its own commit.
	 */
	public SharedPreferences.Editor edit=null;
	
	/**
	 * The worker threads post these codes to the handler below so that dialog and view changes
	 * happen on the handler's thread.
	 */
	private static final int MSG_PROGRESS_CLOSE = 0;
	private static final int MSG_DLOGIN_SUCCESS = 1;
	private static final int MSG_DLOGIN_FAILURE = 2;
	private static final int MSG_REGISTER_FAILURE = 3;
	private static final int MSG_REGISTER_SUCCESS = 4;
	
	
	/**
	 * The worker threads write these outer fields after a successful server reply, besides copying
	 * them into Globle.
	 */
	String userid="";
	String username = "";
	String password = "";
	String passport="";
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds this view, so every
	 * case runs there rather than on the worker threads.
	 */
	Handler handler = new Handler() {//设置消息处理        
		@Override        
		public void handleMessage(Message msg) {            
			super.handleMessage(msg);            
			switch (msg.what) {            	
			// Sent by DelayThread after a page finishes loading; shrinks the bar to zero width and
			// hides it.
			case MSG_PROGRESS_CLOSE:            		
				MyDialog.cancel();            		
				pic_progress_bar.setVisibility(View.GONE);            		
				setProgress(0);            		
				break;            	
			// initView rebuilds the WebView so that it reads the passport the login thread has
			// just put in Globle.
			case MSG_DLOGIN_SUCCESS:            		
				MyDialog.cancel();            		
				initView();            		
				break;            	
			case MSG_DLOGIN_FAILURE:            		
				MyDialog.cancel();            		
				showToast("登录失败，请检查用户名或密码是否正确!");            		
				break;            	
			// msg.obj carries the toast text; the register thread sets it on every message it
			// sends.
			case MSG_REGISTER_FAILURE:            		
				MyDialog.cancel();            		
				showToast((String)msg.obj);            		
				break;            	
			// Success also calls initView, so the page reloads signed in with the stored passport.
			case MSG_REGISTER_SUCCESS:            		
				MyDialog.cancel();            		
				showToast((String)msg.obj);            		
				initView();            		
				break;            
			}        
		
		} 
		
	};
	
	/**
	 * Only opens the preferences; the view's content is built later by initView, through
	 * viewDidAppear.
	 */
	public CommView(Context context,AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		mSharedPreferences = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);                
		edit = mSharedPreferences.edit();  
	}

	/**
	 * Drops the current shared WebView, creates and configures a new one, then loads either the
	 * passport sign-in URL or the portal home page.
	 */
	public void initView() {
		RelativeLayout.LayoutParams lp_progress = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);  

		lp_progress.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE); 
		
		lp_progress.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE); 
				
		pic_progress_bar = new ImageView(context);

		pic_progress_bar.setBackgroundResource(R.drawable.pic_progress_bar);

		RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		pic_progress_bar.setLayoutParams(linearParams);

		
		
		
		// Removing the old view first keeps repeated calls from stacking WebViews inside this
		// layout.
		removeView(MainActivity.webview_comm);
		MainActivity.webview_comm = new WebView(context);
		
		// One percent is below the smallest scale WebView allows, so, with the wide viewport and
		// overview mode set below, the page opens zoomed out to fit the width.
		MainActivity.webview_comm.setInitialScale(1);
		MainActivity.webview_comm.getSettings().setBuiltInZoomControls(true);
		MainActivity.webview_comm.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

		MainActivity.webview_comm.getSettings().setDefaultTextEncodingName("UTF-8" );

		MainActivity.webview_comm.getSettings().setJavaScriptEnabled(true);

		MainActivity.webview_comm.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

		MainActivity.webview_comm.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);

		MainActivity.webview_comm.getSettings().setUseWideViewPort(true);

		MainActivity.webview_comm.getSettings().setLoadWithOverviewMode(true);
		
	

		// Every navigation passes through here; returning true means the WebView never follows a
		// link by itself, and ordinary links are reloaded with loadUrl.
		MainActivity.webview_comm.setWebViewClient(new WebViewClient() {

			// 重载URL
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// The dialog stays up until a page reports progress 100, a login or register
				// result arrives, or the user cancels.
				MyDialog.show();
				

				// The login and register URLs must match exactly, ignoring case, and both open the
				// same dialog; the logout URL only has to appear as a substring.
				if(Globle.QLSQ_LOGIN_URL_COMPARE.equalsIgnoreCase(url)){
					createLoginDialog();
				}else if(url.contains(Globle.QLSQ_LOGINOUT_URL_COMPARE)){
					// Logout clears cookies, blanks the four stored keys and the Globle identity,
					// then loads the home page.
					clearCookies();
					
					edit.putString("username","") ;
			        edit.commit();
			        edit.putString("password","") ;
			        edit.commit();
			        edit.putString("uid","") ;
			        edit.commit(); 
					edit.putString("passport","") ;
			        edit.commit(); 
					Globle.CURRENT_USER_ID="";
					Globle.CURRENT_USER_NAME="";
					Globle.CURRENT_USER_PASSPORT="";
					view.loadUrl("http://m.portal.example");
					
				}else if(Globle.QLSQ_REGISTER_URL_COMPARE.equalsIgnoreCase(url)){
					createLoginDialog();
				}else {
					view.loadUrl(url);
				}


				return true;
			}
		});
		// The progress bar's width follows the load; for example, with SCREEN_WIDTH 480 and
		// progress 50 the bar is 480*50/100 = 240 pixels wide.
		MainActivity.webview_comm.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int progress) {

				// 进度条宽度按屏幕宽度比例显示，加载完成后延时隐藏
				setProgress(Globle.SCREEN_WIDTH * progress / 100);
				// A finished load starts DelayThread, which hides the bar half a second later.
				if(progress == 100){
					new DelayThread().start();
				}
			}

		});
		// This local hides the field of the same name; it holds the URL-encoded passport, so an
		// empty Globle passport gives an empty string here.
		String passport="";
		try {
			passport = URLEncoder.encode(Globle.CURRENT_USER_PASSPORT, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// A non-empty passport builds the sign-in URL with success and failure return URLs from
		// Globle; otherwise the home page is used.
		if(passport!=null&&!"".equals(passport)){
			qlsq_login_url=Globle.QLSQ_LOGIN_URL +passport+"&surl="+Globle.QLSQ_SURL+"&furl="+Globle.QLSQ_FURL;
		}else{
			qlsq_login_url="http://m.portal.example";
		}
		// Cookies are cleared before loading so that the request carries no cookies from an
		// earlier account.
		clearCookies();
		MainActivity.webview_comm.loadUrl(qlsq_login_url);
		// The bar goes inside the WebView, which is an AbsoluteLayout in the WebView versions this
		// targets, so setProgress uses AbsoluteLayout params.
		MainActivity.webview_comm.addView(pic_progress_bar);
		
	
		addView(MainActivity.webview_comm);
	}

	
	
	
	
	@Override
	public int getBackGroundImage() {
		return R.drawable.bt_tapbar_qlsq_b;
	}

	@Override
	public int getSelectImage() {
		
		return R.drawable.bt_tapbar_qlsq_a;
	}
	
	/**
	 * Runs each time the tab is shown: prepares the dialog, sets up the header controls for this
	 * tab, then rebuilds the WebView.
	 */
	@Override
	public void viewDidAppear(){
		setVisibility(View.VISIBLE);
		// The dialog is created showing and then cancelled at once, so that it exists for later
		// show() calls from links and buttons.
		MyDialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.waitting), true);	
		MyDialog.setCancelable(true);
		
		MyDialog.cancel();
		
		// Blanks the old WebView before initView removes and replaces it.
		MainActivity.webview_comm.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
		MainActivity.FAVORITES_BACK=false;
		MainActivity.relative_mainview.setVisibility(View.VISIBLE);
		MainActivity.but_qlsq_back.setVisibility(View.VISIBLE);
		MainActivity.relative_login_register.setVisibility(View.INVISIBLE);
		
		MainActivity.relative_left.setVisibility(View.GONE);
		MainActivity.relative_right.setVisibility(View.GONE);
		MainActivity.but_share.setVisibility(View.GONE);

		MainActivity.but_register.setVisibility(View.GONE);
		MainActivity.linear_weather.setVisibility(View.GONE);
		MainActivity.but_menu.setVisibility(View.GONE);
		MainActivity.but_refresh.setVisibility(View.VISIBLE);
		MainActivity.but_back.setVisibility(View.GONE);

		MainActivity.img_headbar_cover.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.pic_headbarcover_qlsq));
		
		initView();
	}
	
	/**
	 * Only hides the view; the WebView and its page stay in place until the next initView.
	 */
	@Override
	public void viewDidDisappear(){
	
		setVisibility(View.GONE);
		
		
	}
	
	/**
	 * Takes a width in pixels, copies the bar's current layout params into AbsoluteLayout params
	 * and changes only the width.
	 */
	public void setProgress(int progress) {

		linearParams = new AbsoluteLayout.LayoutParams(pic_progress_bar.getLayoutParams());
		linearParams.width=progress;
		pic_progress_bar.setLayoutParams(linearParams);
	
		}
	
	/**
	 * CookieManager is a single shared instance, so this removes the cookies of every WebView in
	 * the app.
	 */
	public void clearCookies(){
		CookieManager cm=CookieManager.getInstance();
		cm.removeAllCookie();
	}
	
	/**
	 * Holds the four fields of the login dialog layout so the button listeners can read them.
	 */
	class ViewHolder {

	    EditText et_d_username=null;
		EditText et_d_password=null;
		EditText et_d_password_again=null;
		EditText et_d_email=null;
	    
	}
	/**
	 * Replaced on each createLoginDialog, so the listeners always read the most recently built
	 * dialog.
	 */
	ViewHolder holder=null;
	/**
	 * One dialog serves both login and registration; pressing register reveals the
	 * confirm-password and email fields.
	 */
	public  void createLoginDialog() {
		
		holder=new ViewHolder();
	    View v = LayoutInflater.from(context).inflate(R.layout.user_login_dialog, null);
	 
	    holder.et_d_username = (EditText) v.findViewById(R.id.et_d_username);
	    holder.et_d_password = (EditText) v.findViewById(R.id.et_d_password);
	    holder.et_d_password_again = (EditText) v.findViewById(R.id.et_d_password_again);
	    holder.et_d_email= (EditText) v.findViewById(R.id.et_d_email);
	 
	    new AlertDialog.Builder(context)
	            .setTitle(context.getString(R.string.login)).setView(v)
	            .setPositiveButton(context.getString(R.string.login), new DialogInterface.OnClickListener() {
	 
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                	// keepDialog stops the button from closing the dialog, so a failed check
	                	// leaves it open for correction; distoryDialog is called only when a check
	                	// passes.
	                	keepDialog(dialog);
	                	// Hides the register-only fields again in case register was pressed
	                	// earlier.
	                	holder.et_d_password_again.setVisibility(View.GONE);
	                	holder.et_d_email.setVisibility(View.GONE);
	                	username=holder.et_d_username.getText().toString();
	                	password=holder.et_d_password.getText().toString();
	                	if(username==null||"".equals(username)){
	                		showToast("用户名不能为空！");
	                		
	                	}else if(password==null||"".equals(password)){
	                		showToast("密码不能为空！");
	                		
	                	}else{
	                		distoryDialog(dialog);
	                		MyDialog.show();
	                		new UserLoginThread(0,username,password).start();//开启登陆线程
	            		
	                	}
	                	
	                	
	                }
	            })
	            
	            .setNeutralButton(context.getString(R.string.register), new DialogInterface.OnClickListener() {
	            	 
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                	
	                	// On each press the checks run in order and stop at the first failure; for
	                	// example, equal passwords with a badly formed email show only the email
	                	// toast.
	                	keepDialog(dialog);
	                	holder.et_d_password_again.setVisibility(View.VISIBLE);
	                	holder.et_d_email.setVisibility(View.VISIBLE);
	                	String username=holder.et_d_username.getText().toString();
	                	String password=holder.et_d_password.getText().toString();
	                	String password_again=holder.et_d_password_again.getText().toString();
	                	String email=holder.et_d_email.getText().toString();

	                	if(username==null||"".equals(username)){
	                		showToast("用户名不能为空！");
	                	}else if(!Globle.checkUsernameLength(username)){
	                		showToast("用户名长度范围是3~15个字符，请重新输入！");
	                	}else if(!Globle.checkUsernameFormat(username)){
	                		showToast("用户名格式不合法，请重新输入！");
	                	}else if(password==null||"".equals(password)){
	                		showToast("密码不能为空！");
	                	}else if(password_again==null||"".equals(password_again)){
	                		showToast("请再次输入密码！");
	                	}else if(email==null||"".equals(email)){
	                		showToast("邮箱不能为空！");
	                	}else if(!password.equals(password_again)){
	                		showToast("两次输入密码不一致！");
	                	}else if(!LoginRegisterView.emailFormat(email)){
	                		showToast("邮箱格式不正确，请重新输入！");
	                	}else{
	                		distoryDialog(dialog);
	                		MyDialog.show();
	                		new UserRegisterThread(username, password, email).start();//开启注册线程
	                	}
	                }
	            })
	            .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
		            	 
		                @Override
		                public void onClick(DialogInterface dialog, int which) {
		                	// Restores the dialog's normal closing, then also cancels the progress
		                	// dialog shown by the link click.
		                	distoryDialog(dialog);
	                		MyDialog.cancel();
		                }
		            }).show();
	}
	
	/**
	 * Reads the private mShowing field of the dialog class's parent class, Dialog, and sets it to
	 * false, so the dismiss that follows a button press treats the dialog as already closed. On
	 * any reflection error the trace is printed and the dialog closes as usual.
	 */
	private void keepDialog(DialogInterface dialog) {

		try {
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			// 设置mShowing值，欺骗android系统，点击按钮后对话框不关闭
			field.set(dialog, false);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Sets mShowing back to true, so the dismiss that follows the button press closes the dialog.
	 */
	private void distoryDialog(DialogInterface dialog) {

		try {
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			// 恢复mShowing值，使对话框可以正常关闭
			field.set(dialog, true);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	
	/**
	 * Sends a GET with 7-second connect and read timeouts and returns the response body with its
	 * lines joined and no newlines. It returns null on a non-200 status or on any exception.
	 */
	public static String getRegisterNumber(String urlString)
			throws IOException {
		String res=null;
		InputStream is=null;
		try {
			URL url = new URL(urlString);
			URLConnection URLconnection = url.openConnection();

			HttpURLConnection httpConnection = (HttpURLConnection) URLconnection;  
            httpConnection.setConnectTimeout(7000);  
            httpConnection.setReadTimeout(7000);  
            httpConnection.setRequestMethod("GET");  
            httpConnection.connect();  

			int responseCode = -1;
			
			if((responseCode = httpConnection.getResponseCode())
					== HttpURLConnection.HTTP_OK){
				 is = httpConnection.getInputStream();  
                 // No charset is given, so the platform default charset decodes the reply.
                 BufferedReader in = new BufferedReader(new InputStreamReader(is));  
                 StringBuffer buffer = new StringBuffer();  
                 String line = "";  
                 while ((line = in.readLine()) != null) {  
                     buffer.append(line);  
                 }  
                 res = buffer.toString();  
				}

		}
		 catch (Exception e) {
			 e.printStackTrace();  
		}finally {  
            if (is != null)  
                try {  
                    is.close();  
                } catch (IOException e) {  
                    e.printStackTrace();  
                }
		}
		return res;
	}
	
	/**
	 * Logs in on a background thread and reports the result through the handler.
	 */
	class UserLoginThread extends Thread {
		String username;	
		String password;
		int flag;
		public UserLoginThread(int flag,String username,String password) {
			this.username=username;
			this.password=password;
			this.flag=flag;
		}

		@Override
		public void run() {
			try {
				JSONObject mJsonObject;
				// The username and password are URL-encoded; the reply's "code" is read as a
				// string and parsed to an int.
				mJsonObject = JSONUtil.getJSON(Globle.LOGIN_BASE_URL+URLEncoder.encode(username, "utf-8")+"&password="+URLEncoder.encode(password, "utf-8"));
				int result_code=Integer.parseInt(mJsonObject.getString("code"));
				JSONObject jsonobject;
				Message mess;
				// Only codes -1 and 1 post a message; any other code posts none, so MyDialog stays
				// open.
				switch (result_code) {
				case -1:
					mess = new Message();
					mess.what = MSG_DLOGIN_FAILURE;
					handler.sendMessage(mess);// 发送消息 ;
					break;
				case 1:
					// userid and passport are the outer fields, but username here is this thread's
					// own field, set to the account name from the reply.
					jsonobject = mJsonObject.getJSONObject("value");
					userid = jsonobject.getString("uid");
					username = jsonobject.getString("account");
					passport=jsonobject.getString("passport");
					
					Globle.CURRENT_USER_ID = userid;
					Globle.CURRENT_USER_NAME = username;
					Globle.CURRENT_USER_PASSPORT = passport;
					
					// Stores the server's account name and the password as typed, alongside the
					// passport and uid.
					edit.putString("username", username);// 存储用户名
					edit.commit(); 
					
					edit.putString("password", password);// 存储用户密码
					edit.commit(); 
					
					edit.putString("passport", passport);// 存储用户通行证
					edit.commit(); 
					
					edit.putString("uid", userid);// 存储用户ID
					edit.commit(); 
						
								
					mess = new Message();
					mess.what = MSG_DLOGIN_SUCCESS;
					handler.sendMessage(mess);
					break;
				}

				
			} catch (JSONException e) {
				e.printStackTrace();
				Message mess = new Message();
				mess.what = MSG_DLOGIN_FAILURE;
				handler.sendMessage(mess);
			} catch (Exception e) {
				e.printStackTrace();
				Message mess = new Message();
				mess.what = MSG_DLOGIN_FAILURE;
				handler.sendMessage(mess);
			}
		}
	}
	
	/**
	 * Registers the account, then logs in with the same credentials so the user is signed in
	 * straight away.
	 */
	class UserRegisterThread extends Thread {
		
		String username;	
		String password;
		String email;
		public UserRegisterThread(String username,String password,String email) {
			this.username=username;
			this.password=password;
			this.email=email;
		}
		@Override
		public void run() {
			try {
				JSONObject mJsonObject1;
				
				// The username is replaced by its encoded form, which the login URL below reuses
				// unchanged.
				username=URLEncoder.encode(username, "utf-8");
				
				// 注册接口返回注册结果码：-1 用户名已存在，-2 邮箱已存在，大于0 注册成功
				String register_url=Globle.REGISTER_BASE_URL+username+"/password/"+URLEncoder.encode(password, "utf-8")+"/email/"+URLEncoder.encode(email, "utf-8")+"/os/android";
				// The whole reply body must be an integer; a null or non-numeric reply throws, and
				// the catch below reports a system error.
				int result_code=Integer.parseInt(getRegisterNumber(register_url));
				String message;
				Message mess;
				
				switch (result_code) {
				case -1:
					message="用户名已存在，请重试！";
					mess = new Message();
					mess.what = MSG_REGISTER_FAILURE;
					mess.obj = message;
					handler.sendMessage(mess);// 发送消息 ;
					break;
				case -2:
					message="邮箱已经存在！";
					mess = new Message();
					mess.what = MSG_REGISTER_FAILURE;
					mess.obj = message;
					handler.sendMessage(mess);// 发送消息 ;
					break;
				default:
					// A positive code means the account was created, so a login request follows.
					if(result_code>0){
						mJsonObject1 = JSONUtil.getJSON(Globle.LOGIN_BASE_URL+username+"&password="+URLEncoder.encode(password, "utf-8"));
						int result_code1=Integer.parseInt(mJsonObject1.getString("code"));

						JSONObject jsonobject;
						switch (result_code1){
						// If that login fails, the register-failure message is used so that only a
						// toast shows, without reloading the page.
						case -1:
						case -2:
							mess = new Message();
							mess.what = MSG_REGISTER_FAILURE;
							mess.obj = "注册成功，请登录！";
							handler.sendMessage(mess);
							break;
						case 1:
							jsonobject = mJsonObject1.getJSONObject("value");
							userid = jsonobject.getString("uid");
							username = jsonobject.getString("account");
							passport=jsonobject.getString("passport");
							message="注册成功！";
							edit.putString("username", username);// 存储用户名
							edit.commit(); 
							
							edit.putString("password", password);// 存储用户密码
							edit.commit(); 
							
							edit.putString("uid", userid);// 存储用户ID
							edit.commit();
							
							edit.putString("passport", passport);// 存储用户通行证
							edit.commit(); 
							
							Globle.CURRENT_USER_ID = userid;
							Globle.CURRENT_USER_NAME = username;
							Globle.CURRENT_USER_PASSPORT = passport;
							
							// A third request fetches the signature; if it fails, the catch
							// reports a system error even though the account is already stored.
							String sign=JSONUtil.getJSON(Globle.SIGN_URL + userid).getString("sightml");
							
							edit.putString("sign", sign);// 存储个性签名信息
							edit.commit(); 
							
							mess = new Message();
							mess.what = MSG_REGISTER_SUCCESS;
							mess.obj = message;
							handler.sendMessage(mess);// 发送消息 ;
							break;
						}
						break;
					}else{
						message="系统服务出错！";
						mess = new Message();
						mess.what = MSG_REGISTER_FAILURE;
						mess.obj = message;
						handler.sendMessage(mess);// 发送消息 ;
						
						break;
					}
					
				}
			
					
			} catch (Exception e) {
				e.printStackTrace();
				Message mess = new Message();
				mess.what = MSG_REGISTER_FAILURE;
				mess.obj = "系统服务出错！";
				handler.sendMessage(mess);
			}
		}
	}
	
	
	
	/**
	 * Must run on a thread with a looper; every caller in this class runs on the UI or handler
	 * thread.
	 */
	void showToast(String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
	
	
	
	/**
	 * Waits 500 ms and then posts MSG_PROGRESS_CLOSE; an interrupt only ends the wait early, and
	 * the message is still sent.
	 */
	class DelayThread extends Thread {
		
		@Override
		public void run() {
			try {
				Thread.currentThread().sleep(500);
				} catch (InterruptedException e) {
				e.printStackTrace();
				}
			Message mess = new Message();
			mess.what = MSG_PROGRESS_CLOSE;
			handler.sendMessage(mess);//发送消息
		}
	}
}
