/*
 * Shows one news category as a grid, loading pages on background threads and drawing them on the
 * thread that built the view through mHandle. viewDidAppear sets up the main screen's header
 * controls. The first time it runs with no data, it inflates the layout with initView and starts
 * LoadYxlData. The loaders write the static list_qiludata and after_id, then post a message code.
 * The handler rebuilds the adapter's PhotoInfo list from the whole list. LOADPIC_LOCK is set by a
 * loader before fetching and cleared only by the handler, so a load started while another is
 * pending does nothing.
 */
package com.belbevik.sdnews.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.belbevik.sdnews.bean.QiLuNewsBean;
import com.belbevik.sdnews.data.DownLoadPic;
import com.belbevik.sdnews.data.Globle;
import com.belbevik.sdnews.data.ReadDataTool;

import java.util.ArrayList;

public class YxlView extends RelativeLayout implements IMyTabView, AbsListView.OnScrollListener
{
	/**
	 * Static, so the list outlives any one view. The first-page load replaces it, load-more
	 * appends to it, and the handler reads all of it.
	 */
	public static ArrayList<QiLuNewsBean> list_qiludata = new ArrayList<QiLuNewsBean>();

	/**
	 * Set true only in viewDidAppear, and nothing in this class clears it, so initView and the
	 * first load run at most once per process from here.
	 */
	public static boolean DATA_LOAD_FLAG = false;
	/**
	 * MSG_FILL_DATA, MSG_FILL_EXTRA and MSG_OFFLINE release the lock; MSG_ANIMATION does not, so
	 * the lock stays held while a load-more is still running.
	 */
	public static boolean LOADPIC_LOCK = false;

	ProgressDialog MyDialog;

	MyGridView mygridview;

	YxlAdapter yxl_adapter = null;

	Context context;

	/**
	 * Id of the last loaded item, passed as the second argument of getNewsLists for the next page;
	 * "0" requests the first page.
	 */
	String after_id = "0";
	
	private LinearLayout head;

	private static final int MSG_FILL_DATA = 0;
	private static final int MSG_FILL_EXTRA = 1;
	private static final int MSG_OFFLINE = 2;
	private static final int MSG_ANIMATION = 3;
	private RelativeLayout relative_more = null;

	Animation controllanim_out = null;
	Animation controllanim_in = null;
	

	/**
	 * The no-argument Handler binds to the looper of the thread constructing the view, so these
	 * cases run there. They touch fields set in initView, which must have run before any message
	 * arrives.
	 */
	Handler mHandle = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case MSG_FILL_DATA:
			{
				ArrayList<YxlAdapter.PhotoInfo> al_pi = new ArrayList<YxlAdapter.PhotoInfo>();
				for (int i = 0; i < list_qiludata.size(); i++)
				{

					YxlAdapter.PhotoInfo pi = new YxlAdapter.PhotoInfo(list_qiludata.get(i));
					al_pi.add(pi);
				}

				// setAdapter rebinds the grid to the full first page; load-more instead only
				// notifies the adapter, so the grid's contents are refreshed in place.
				yxl_adapter.setList(al_pi);
				mygridview.setAdapter(yxl_adapter);
				MyDialog.cancel();
				LOADPIC_LOCK = false;

				break;
			}
			
			case MSG_FILL_EXTRA:
			{	
				// Plays the footer's hide animation and removes it once the appended items are
				// ready.
				relative_more.setAnimation(controllanim_in);
				relative_more.startAnimation(controllanim_in);
				relative_more.setVisibility(View.GONE);

				
				ArrayList<YxlAdapter.PhotoInfo> al_pi = new ArrayList<YxlAdapter.PhotoInfo>();
				for (int i = 0; i < list_qiludata.size(); i++)
				{

					YxlAdapter.PhotoInfo pi = new YxlAdapter.PhotoInfo(list_qiludata.get(i));
					al_pi.add(pi);
				}

				yxl_adapter.setList(al_pi);
				yxl_adapter.notifyDataSetChanged();
				LOADPIC_LOCK = false;
				break;
			}
			
			case MSG_OFFLINE:
			{
				relative_more.setAnimation(controllanim_in);
				relative_more.startAnimation(controllanim_in);
				relative_more.setVisibility(View.GONE);
				Toast.makeText(context, "数据加载失败，请确定网络是否连接", Toast.LENGTH_LONG).show();
				MyDialog.cancel();
				LOADPIC_LOCK = false;
				break;
			}
			
			// Sent by load-more before its delay, so the footer shows for the whole wait.
			case MSG_ANIMATION:
				relative_more.setAnimation(controllanim_out);
				relative_more.startAnimation(controllanim_out);
				relative_more.setVisibility(View.VISIBLE);
				break;
			}

		}

	};

	public YxlView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		// Both footer animations are loaded once here and reused for every show and hide.
		controllanim_out = AnimationUtils.loadAnimation(context, R.anim.controll_anim_out);
		controllanim_in = AnimationUtils.loadAnimation(context, R.anim.controll_anim_in);
	}

	public void initView()
	{

		// Inflated with no parent; its layout params are set explicitly before addView at the end
		// of this method.
		View v = LayoutInflater.from(context).inflate(R.layout.yxl, null);

		mygridview = (MyGridView) v.findViewById(R.id.mygridview);
		head = (LinearLayout) v.findViewById(R.id.head);
		relative_more = (RelativeLayout) v.findViewById(R.id.relative_more);
		relative_more.setVisibility(View.GONE);
		
		LayoutParams p = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		// 刷新的头。
		head.addView(mygridview.getView(), p);

		yxl_adapter = new YxlAdapter(context);
		mygridview.setonRefreshListener(new MyGridView.OnRefreshListener()
		{
			public void onRefresh()
			{
				// Pull to refresh: the worker waits 300 ms, then runs the first-page load
				// synchronously. If LOADPIC_LOCK is held, that load does nothing, but
				// onPostExecute still ends the refresh.
				new AsyncTask<Void, Void, Void>()
				{

					@Override
					protected Void doInBackground(Void... params)
					{
						try
						{
							Thread.sleep(300);
						}
						catch (Exception e)
						{

							e.printStackTrace();
						}
						new LoadYxlData().run(); // 在本后台线程中加载，完成后才结束刷新
						return null;
					}

					@Override
					protected void onPostExecute(Void result)
					{

						yxl_adapter.notifyDataSetChanged();
						mygridview.onRefreshComplete();
					}

				}.execute((Void[]) null);
			}
		});

		mygridview.setonLoadMoreListener(new MyGridView.LoadMoreListener()
		{
			public void onLoadMore()
			{
				// Each load-more request starts a new thread; the lock makes extra ones return at
				// once.
				new LoadMoreYxlData().start();
			}
		});

		// Shown as soon as the view is built. It is cancelled by MSG_FILL_DATA, MSG_OFFLINE or
		// viewDidDisappear, and the user can cancel it.
		MyDialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.waitting), false);
		MyDialog.setCancelable(true);

		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		v.setLayoutParams(lp);
		addView(v);

	}

	public int getBackGroundImage()
	{
		return R.drawable.bt_tapbar_yxl_b;
	}

	public int getSelectImage()
	{
		return R.drawable.bt_tapbar_yxl_a;
	}

	/**
	 * Sets the shared MainActivity widgets for this tab every time it is shown, whether or not
	 * data is already loaded.
	 */
	public void viewDidAppear()
	{
		this.setVisibility(View.VISIBLE);
		MainActivity.relative_mainview.setVisibility(View.VISIBLE);
		MainActivity.relative_login_register.setVisibility(View.INVISIBLE);
		MainActivity.but_back.setVisibility(View.GONE);
		MainActivity.but_register.setVisibility(View.GONE);
		MainActivity.but_refresh.setVisibility(View.GONE);
		MainActivity.linear_weather.setVisibility(View.VISIBLE);
		MainActivity.but_menu.setVisibility(View.VISIBLE);
		Globle.PANEL_FLAG = 2;

		MainActivity.relative_left.setVisibility(View.GONE);
		MainActivity.relative_right.setVisibility(View.GONE);

		MainActivity.img_headbar_cover.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.pic_headbarcover_yxl));

		MainActivity.linear_weather.setVisibility(View.VISIBLE);
		MainActivity.but_menu.setVisibility(View.VISIBLE);
		MainActivity.but_back.setVisibility(View.GONE);
		MainActivity.but_share.setVisibility(View.GONE);
		MainActivity.but_qlsq_back.setVisibility(View.GONE);
		if (MainActivity.FLAG_1)
		{
			MainActivity.img_guide1.setVisibility(View.VISIBLE);
		}
		// Loads only on the first appearance with an empty or null list. Later appearances reuse
		// the static list and the inflated layout.
		if (!DATA_LOAD_FLAG && (list_qiludata == null || list_qiludata.size() == 0))
		{

			DATA_LOAD_FLAG = true;

			initView();
			new LoadYxlData().start();

		}

		// Records a statistics event on every appearance.
		StatService.onEvent(context, Globle.EVENT_DAOHANGBUTTON_ID, "影像力");
	}

	public void viewDidDisappear()
	{
		this.setVisibility(View.GONE);
		
		// MyDialog is still null when initView never ran, for example when the list was already
		// filled.
		if(MyDialog!=null)
		MyDialog.cancel();
	}

	/**
	 * Fetches the first page and replaces list_qiludata, then posts MSG_FILL_DATA, or MSG_OFFLINE
	 * when the result is null.
	 */
	class LoadYxlData extends Thread
	{
		public void run()
		{

			if (!LOADPIC_LOCK)
			{
				LOADPIC_LOCK = true;
				ReadDataTool rdt = new ReadDataTool(context);

				// Fetches over the network when Globle.getNetType is nonzero or there is no
				// NewsView.hashmap. Otherwise it takes that map's entry under the same category
				// key.
				if (Globle.getNetType(context) != 0 || NewsView.hashmap == null)
				{
					list_qiludata = rdt.getNewsLists("469", "0");
				}
				else
				{
					list_qiludata = NewsView.hashmap.get("469");
				}

				// An empty list still counts as success: the grid is filled with nothing and
				// after_id keeps its old value.
				if (list_qiludata != null)
				{
					if (list_qiludata.size() > 0)
						after_id = list_qiludata.get(list_qiludata.size() - 1).getId();
					Message mess = new Message();
					mess.what = MSG_FILL_DATA;
					mHandle.sendMessage(mess);
				}
				else
				{
					Message mess = new Message();
					mess.what = MSG_OFFLINE;
					mHandle.sendMessage(mess);
				}

			}
		}
	}
	
	/**
	 * Shows the footer, waits 1500 ms, fetches the page after after_id and appends it to the
	 * shared list.
	 */
	class LoadMoreYxlData extends Thread
	{
		public void run()
		{

			if (!LOADPIC_LOCK)
			{
				LOADPIC_LOCK = true;
				
				Message mess_anim = new Message();
				mess_anim.what = MSG_ANIMATION;
				mHandle.sendMessage(mess_anim);
				
				try
				{
					Thread.sleep(1500);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
				ReadDataTool rdt = new ReadDataTool(context);
				// For example, with 10 items loaded and a 5-item reply, the list grows to 15 and
				// after_id becomes the 15th item's id.
				ArrayList<QiLuNewsBean> temp = rdt.getNewsLists("469", after_id);
				if (temp == null)
				{
					Message mess = new Message();
					mess.what = MSG_OFFLINE;
					mHandle.sendMessage(mess);
				}
				else
				{
					// A successful fetch is still reported as offline when there is no existing
					// list to append to.
					if (list_qiludata != null)
					{
						list_qiludata.addAll(temp);
						after_id = list_qiludata.get(list_qiludata.size() - 1).getId();
						Message mess = new Message();
						mess.what = MSG_FILL_EXTRA;
						mHandle.sendMessage(mess);
					}
					else
					{
						Message mess = new Message();
						mess.what = MSG_OFFLINE;
						mHandle.sendMessage(mess);
					}

				}

			}
		}
	}

	/**
	 * Downloads each item's image in list order, stores the local path on the item, and posts
	 * MSG_FILL_EXTRA after each one so the grid redraws image by image.
	 */
	class LoadYxlPic extends Thread
	{
		public void run()
		{
			for (int i = 0; i < list_qiludata.size(); i++)
			{
				String url = list_qiludata.get(i).getImage_url();
				String path = DownLoadPic.downloadImg(context, url, Globle.getPath(context), 1);
				list_qiludata.get(i).setImage_url_path(path);

				Message mess = new Message();
				mess.what = MSG_FILL_EXTRA;
				mHandle.sendMessage(mess);
			}
		}

	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{

	}

	public void onScrollStateChanged(AbsListView view, int scrollState)
	{

	}

}
