/*
 * Preference screen for the news app. onCreate loads the preferences from XML and finds each one
 * by a key read from string resources. It attaches this activity as the click and change listener
 * and fills the summaries from stored values and Globle state. Clicks open dialogs that delete
 * social token files or clear cookies, start a background cache wipe, reset guide flags or open
 * the download link; changes to image quality and city are saved and copied into Globle. Two
 * worker threads measure or delete cache folders and report back through mHandler on the main
 * thread, while the static helpers saveSetting and getByKey share one default SharedPreferences
 * and the static context set by initSp.
 */
package com.belbevik.sdnews.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.belbevik.sdnews.data.DownLoadApk;
import com.belbevik.sdnews.data.Globle;

import java.io.File;

/**
 * set 设置
 */

public class Settings extends PreferenceActivity implements Preference.OnPreferenceClickListener,Preference.OnPreferenceChangeListener{

	
	/**
	 * Keys looked up from string resources in onCreate; onPreferenceClick and onPreferenceChange
	 * compare preference.getKey() against them to pick a branch.
	 */
	String imageQualityKey;			//图片质量
	String localCityKey;			//生活地
	String manuallyCleanKey;		//手动清理
	String guideKey;				//使用帮助
	String versionKey;				//版本升级
	String aboutUsKey;				//关于我们
	/**
	 * appKey and appsecretKey only locate two display-only preferences whose summaries show
	 * Globle.DEVICE_SERIAL and Globle.DEVICE_NUMBER; no listener is attached to them.
	 */
	String appKey;					//唯一识别码
	String appsecretKey;			//唯一密钥
	
	String snsUnbindKey;			//解除社交绑定

	/**
	 * Static, so it keeps the last size computed by ReadFileSize across instances; onCreate shows
	 * it ("0M" before any measurement) until a fresh value arrives through MSG_CHANGE_SIZE.
	 */
	static String file_size="0M";			//文件大小
	
	
	/**
	 * Keys used by onPreferenceChange with saveSetting and by onCreate with getByKey to keep and
	 * read back the chosen image quality and city text.
	 */
	public static String IMAGE_QUALITY_KEY = "image_quality";
	public static String LOCAL_CITY_KEY = "iamge_city";
	public static String VERSION_UPDATE = "version_update";		// 版本自动升级
	/**
	 * Shared by every caller of the static helpers and loaded once for the process; edit is
	 * created on the first save and reused for every later commit.
	 */
	public static SharedPreferences sharepDefault=null;
	private static SharedPreferences.Editor edit=null;
	/**
	 * Set by initSp to the last context passed in; the static helpers fall back to it and return
	 * early when it was never set.
	 */
	static Context context;
	
	/**
	 * Always replaces context but loads sharepDefault only on the first call, so later calls with
	 * another context keep the same preferences object.
	 */
	public static void initSp(Context ctx){
		context = ctx;
		if(sharepDefault==null)
			sharepDefault = PreferenceManager.getDefaultSharedPreferences(context);
	}

	ListPreference imageQualityListPref;
	ListPreference localCityListPref;
	PreferenceScreen manuallyCleanPref;
	PreferenceScreen snsUnbindPref;
	PreferenceScreen guidePref;
	PreferenceScreen versionPref;
	PreferenceScreen appkeyPref;
	PreferenceScreen appsecretPref;
	CheckBoxPreference updateSwitchCheckPref;
	
	
	ProgressDialog MyDialog;
	
	/**
	 * what codes for mHandler: MSG_CHANGE_SIZE refreshes the cache-size summary, MSG_CLEAR_FILE
	 * ends a cache wipe.
	 */
	private static final int MSG_CHANGE_SIZE = 0;
	private static final int MSG_CLEAR_FILE = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before the findPreference calls below, which find nothing until the hierarchy
		// is inflated.
		addPreferencesFromResource(R.xml.settings);
		// Points the static context at this activity, which the static helpers and the dialog
		// callbacks use through Settings.context.
		initSp(Settings.this);
		
		//Preferences中key取得
		imageQualityKey = getResources().getString(R.string.image_quality_key);
		imageQualityListPref = (ListPreference)findPreference(imageQualityKey);
		
		manuallyCleanKey = getResources().getString(R.string.manually_clean_key);
		manuallyCleanPref = (PreferenceScreen)findPreference(manuallyCleanKey);
		//手动清理
		manuallyCleanPref.setSummary(getResources().getString(R.string.manually_clean_summary)+"，当前缓存大小"+file_size);
		
		
		snsUnbindKey = getResources().getString(R.string.sns_unbind_key);
		snsUnbindPref = (PreferenceScreen)findPreference(snsUnbindKey);
		
		localCityKey = getResources().getString(R.string.local_city_key);
		localCityListPref = (ListPreference)findPreference(localCityKey);
		
		guideKey = getResources().getString(R.string.guide_key);
		guidePref = (PreferenceScreen)findPreference(guideKey);
		versionKey = getResources().getString(R.string.version_update_key);
		versionPref = (PreferenceScreen)findPreference(versionKey);
		appKey = getResources().getString(R.string.APP_KEY);
		appkeyPref = (PreferenceScreen)findPreference(appKey);
		appsecretKey = getResources().getString(R.string.APP_SECRET_KEY);
		appsecretPref = (PreferenceScreen)findPreference(appsecretKey);
		
		
		
		// Only preferences handled in the two listener methods get listeners; guidePref needs a
		// click only, and the app key preferences none.
		imageQualityListPref.setOnPreferenceClickListener(Settings.this);
		imageQualityListPref.setOnPreferenceChangeListener(Settings.this);
		
		manuallyCleanPref.setOnPreferenceClickListener(Settings.this);
		manuallyCleanPref.setOnPreferenceChangeListener(Settings.this);
		
		snsUnbindPref.setOnPreferenceClickListener(Settings.this);
		snsUnbindPref.setOnPreferenceChangeListener(Settings.this);
		
		localCityListPref.setOnPreferenceClickListener(Settings.this);
		localCityListPref.setOnPreferenceChangeListener(Settings.this);
		
		guidePref.setOnPreferenceClickListener(Settings.this);
		versionPref.setOnPreferenceClickListener(Settings.this);
		versionPref.setOnPreferenceChangeListener(Settings.this);

		
		//画质显示
		String imageQualitySummary = Settings.getByKey(IMAGE_QUALITY_KEY, "高清");
		// The summary comes from the value saveSetting stored under IMAGE_QUALITY_KEY, falling
		// back to "高清" when nothing was saved yet.
		imageQualityListPref.setSummary(imageQualitySummary);
		
		
		
		//生活地显示
		String localCitySummary = Settings.getByKey(LOCAL_CITY_KEY, "济南");
		// Replaced later in onCreate by the summary taken from Globle.LOCAL_CITY.
		localCityListPref.setSummary(localCitySummary);
		
		
		
		//版本升级
		if (!Globle.IS_VERSION_UPDATE && Globle.IS_UPDATE_TIP)
		{
			// Shown when no newer version is flagged and update tips are on, so the title gives
			// the installed version; otherwise the entry invites an update and names
			// Globle.LASTEST_VERSION, and only then does onPreferenceClick open the download.
			versionPref.setTitle("当前版本号："+Globle.VERSION);
			versionPref.setSummary("");
			
		}else{
			versionPref.setTitle(getResources().getString(R.string.version_update));
			versionPref.setSummary(getResources().getString(R.string.version_update_summary)+Globle.LASTEST_VERSION);
		}
		
		// Creates the progress dialog and hides it at once, so MyDialog exists for the clean-cache
		// confirm to show and for MSG_CLEAR_FILE to cancel.
		MyDialog = ProgressDialog.show(Settings.this, "", context.getResources().getString(R.string.waitting_clear), false);
		MyDialog.cancel();
		
		//唯一识别码
		appkeyPref.setSummary(Globle.DEVICE_SERIAL);
		//唯一密钥
		appsecretPref.setSummary(Globle.DEVICE_NUMBER);
		
		//生活地
		localCityListPref.setValue(Globle.LOCAL_CITY);
		// Selection and summary both follow Globle.LOCAL_CITY, replacing the summary read from
		// LOCAL_CITY_KEY above.
		localCityListPref.setSummary(Globle.LOCAL_CITY);
		
		
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume so the cache size is remeasured after returning to the screen; the
		// result reaches the summary through mHandler.
		new ReadFileSize().start();
		
	}

	//点击
	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Returns true for every key it recognises, including the two with empty branches, and
		// false otherwise.
		if (preference.getKey().equals(imageQualityKey))
		{
			
		} else if (preference.getKey().equals(snsUnbindKey))
		{
			// Item order matters: the dialog index which selects Sina (0), Tencent (1), Renren (2)
			// or all (3) below.
			String[] unbindItems = {context.getResources().getString(R.string.sns_unbind_sina_weibo),
					context.getResources().getString(R.string.sns_unbind_qq_weibo),context.getResources().getString(R.string.sns_unbind_renren),
					context.getResources().getString(R.string.sns_unbind_all)};
			
			new AlertDialog.Builder(this)
				.setTitle(context.getResources().getString(R.string.sns_unbind_title))
				.setItems(unbindItems, new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						switch(which)
						{
						case 0:
							//移除新浪token
							File fileSina = new File(Settings.context.getFilesDir().getPath()+File.separator+Globle.SINA_TOKEN_DATA);
							// Unbinding Sina or Tencent means deleting its token file in the app
							// files directory; with no file the user is told no account is bound.
							if (fileSina.exists())
							{
								fileSina.delete();
								Toast.makeText(Settings.context, "解绑成功！", Toast.LENGTH_LONG).show();
								StatService.onEvent(Settings.this, Globle.EVENT_UNBINDING_ID, "新浪解绑");
							}else
							{
								Toast.makeText(Settings.context, "您未绑定社交账号", Toast.LENGTH_LONG).show();
							}
							
							break;
						case 1:
							//移除腾讯
							File fileTen = new File(Settings.context.getFilesDir().getPath()+File.separator+Globle.TENCENT_TOKEN_DATA);
							if (fileTen.exists())
							{
								fileTen.delete();
								Toast.makeText(Settings.context, "解绑成功！", Toast.LENGTH_LONG).show();
								StatService.onEvent(Settings.this, Globle.EVENT_UNBINDING_ID, "腾讯解绑");
							}else
							{
								Toast.makeText(Settings.context, "您未绑定社交账号", Toast.LENGTH_LONG).show();
							}
							
							break;
						case 2:
							//移除人人
							
							CookieSyncManager.createInstance(Settings.context);
					        //清除登录cookie
					        CookieSyncManager.getInstance().startSync();  
					        // Renren has no token file: its session cookies are cleared and
					        // success is reported unconditionally.
					        CookieManager.getInstance().removeSessionCookie();
							Toast.makeText(Settings.context, "解绑成功！", Toast.LENGTH_LONG).show();
							StatService.onEvent(Settings.this, Globle.EVENT_UNBINDING_ID, "人人解绑");
							break;
						case 3:
							//全部解除
							boolean sinaRemoved = false;
							boolean tencentRemoved = false;
							File fsina = new File(Settings.context.getFilesDir().getPath()+File.separator+Globle.SINA_TOKEN_DATA);
							if (fsina.exists())
							{
								fsina.delete();
								sinaRemoved = true;
							}
							File fTen = new File(Settings.context.getFilesDir().getPath()+File.separator+Globle.TENCENT_TOKEN_DATA);
							if (fTen.exists())
							{
								fTen.delete();
								tencentRemoved = true;
							}
							CookieSyncManager.createInstance(Settings.context);
							CookieSyncManager.getInstance().startSync();
							CookieManager.getInstance().removeSessionCookie();
							// Success counts only the two token files; cookies are cleared either
							// way, and when either file existed all three unbind events are
							// logged, even if the other file was missing.
							if (sinaRemoved || tencentRemoved)
							{
								Toast.makeText(Settings.context, "解绑成功！", Toast.LENGTH_LONG).show();
								StatService.onEvent(Settings.this, Globle.EVENT_UNBINDING_ID, "新浪解绑");
								StatService.onEvent(Settings.this, Globle.EVENT_UNBINDING_ID, "腾讯解绑");
								StatService.onEvent(Settings.this, Globle.EVENT_UNBINDING_ID, "人人解绑");
							}else
							{
								Toast.makeText(Settings.context, "您未绑定社交账号", Toast.LENGTH_LONG).show();
							}
							break;
						}
						
					}
					
				})
		        .create()
		        .show();
			
		}else if (preference.getKey().equals(manuallyCleanKey)) 
		{
			
			new AlertDialog.Builder(Settings.this)
			.setMessage(R.string.manually_clean_confirm)
			.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					// Shows the dialog made in onCreate before the worker starts; the handler
					// cancels it when DeleteDirectory reports MSG_CLEAR_FILE.
					MyDialog.show();
					new DeleteDirectory().start();
					
				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {}
			})
			.create()
			.show();
		
		}else if(preference.getKey().equals(guideKey))
		{ 
			//重新显示使用引导
			MainActivity.FLAG_1 = true;
			// Each flag is stored and committed through MainActivity's shared editor before
			// finish() closes the screen, so both are persisted first.
			MainActivity.mEdit.putBoolean("flag_1", MainActivity.FLAG_1);
			MainActivity.mEdit.commit();
			
			MainActivity.FLAG_2 = true;
			MainActivity.mEdit.putBoolean("flag_2", MainActivity.FLAG_2);
			MainActivity.mEdit.commit();
			this.finish();
			
		}else if (preference.getKey().equals(localCityKey))
		{
			
		}else if (preference.getKey().equals(versionKey))
		{
			
			// The negation, by De Morgan, of the installed-version test in onCreate, plus
			// DownLoadApk.DOWNLOAD_FLAG; the click does nothing while the installed version is
			// shown.
			if (DownLoadApk.DOWNLOAD_FLAG && (Globle.IS_VERSION_UPDATE || !Globle.IS_UPDATE_TIP))
			{
				//执行去下载
				Uri uri = Uri.parse( Globle.DOWNLOAD_URL ); 
				Intent it = new Intent( Intent.ACTION_VIEW,uri ); 
				startActivity( it ); 
			}
			
		}else
		{
			return false;
		}
		return true;
	}

	
	//change改变
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (preference.getKey().equals(imageQualityKey))
		{
			// Returning true below lets the ListPreference keep newValue; the value is also saved
			// under IMAGE_QUALITY_KEY for the next onCreate.
			preference.setSummary((String)newValue);
			Settings.saveSetting(context, IMAGE_QUALITY_KEY, (String)newValue);
			
			// Exactly "高清" maps to quality 0; any other entry maps to 1, which YxlAdapter uses to
			// rewrite image URLs through DownLoadPic.changeUrl.
			if ("高清".equals(newValue))
			{
				Globle.IMAGE_QUALITY = 0;
			}else
			{
				Globle.IMAGE_QUALITY = 1;
			}
			
		}else if (preference.getKey().equals(localCityKey))
		{
			preference.setSummary((String)newValue);
			Settings.saveSetting(context, LOCAL_CITY_KEY, (String)newValue);
			// Globle.LOCAL_CITY is what onCreate uses for the selection and summary next time.
			Globle.LOCAL_CITY = (String)newValue;
		}else
		{
			// Returning false for other keys rejects the change, so the preference keeps its old
			// value.
			return false;
		}
		return true;
	}
	
	/**
	 * Measures only the PICTEMP folder off the main thread; file_size is written before the
	 * message is sent, so the handler reads the new text.
	 */
	class ReadFileSize extends Thread
	{

		@Override
		public void run() {
			//计算大小
			String path = Globle.getPath(context)+File.separator+Globle.PICTEMP;		//图片临时目录
			File f = new File(path);
			long size = Globle.getFileSize(f);
			file_size = Globle.FormetFileSize(size);
			
			Message mess = new Message();
			mess.what = MSG_CHANGE_SIZE;
			mHandler.sendMessage(mess);
		}
		
	}
	
	
	/**
	 * Created as a field while the activity is built on the main thread, so its messages run where
	 * preferences and dialogs may be touched.
	 */
	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg); 
			switch (msg.what)
			{
			case MSG_CHANGE_SIZE:	
				
				//计算大小
				manuallyCleanPref.setSummary(getResources().getString(R.string.manually_clean_summary)+"，当前缓存大小"+file_size);
				
				break;
				
			case MSG_CLEAR_FILE:
				//删除文件
				new ReadFileSize().start();
				MyDialog.cancel();
				break;
			
			}
		
		}
	};
	
	
	/**
	 * Deletes the temp picture folder and both offline data folders, skipping any that don't
	 * exist; only the first is the folder ReadFileSize measures.
	 */
	class DeleteDirectory extends Thread
	{
		@Override
		public void run() {
			
			//全部删除
			String path = Globle.getPath(context)+File.separator+Globle.PICTEMP;		//图片临时目录
			File f = new File(path);
			if (f.exists()) Globle.deleteDir(f);
			
			path = Globle.getPath(context)+File.separator+Globle.OFFLINE_DATA_NEWS;		//新闻内容
			f = new File(path);
			if (f.exists()) Globle.deleteDir(f);
			
			path = Globle.getPath(context)+File.separator+Globle.OFFLINE_DATA_PIC;		//图片内容
			f = new File(path);
			if (f.exists()) Globle.deleteDir(f);
			
			Message mess = new Message();
			mess.what = MSG_CLEAR_FILE;
			mHandler.sendMessage(mess);
			
		
		}
	}
	
	
	/**
	 * A null value is not put but the editor still commits. When sharepDefault is unset, the check
	 * uses the static context rather than ctx, so a save before any initSp call returns without
	 * writing.
	 */
	public static void saveSetting(Context ctx,String key,String value){
		
		if(sharepDefault==null)
		{
			if(context==null){
				return;
			}
			initSp(ctx);
		}
		if(edit==null){
			edit= sharepDefault.edit();
		}
		if(value!=null)
			edit.putString(key, value);

		edit.commit();

	}	
	
	/**
	 * Returns "" only when neither preferences nor a context are available.
	 */
	public static String getByKey(String key,String defValue){
		if(sharepDefault==null)
		{				
			if(context==null){
				return "";
			}
			sharepDefault = PreferenceManager	.getDefaultSharedPreferences(context);		
		}
		// The test holds for every argument: null and "" pass the first two checks and any other
		// String passes the class check, so the stored value is always read with defValue as the
		// fallback; an unsaved key asked with "济南" returns "济南".
		if(""==defValue||defValue==null ||defValue.getClass()==String.class)
			defValue = sharepDefault.getString(key, defValue);
		
		return defValue;
	}



 
}
