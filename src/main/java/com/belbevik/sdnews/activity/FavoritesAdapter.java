/*
 * Lists a user's saved items with a delete button on each row and removes them on the server in
 * the background. A click starts DeleteFavoriteThread, which calls the delete address with the
 * current user id and the row's id, then posts success or failure to mHandler. On success the
 * handler drops every row with that id, refreshes the login view's saved-item state, redraws the
 * list and shows a toast; on failure it only shows a toast. getView, the thread constructor and
 * the handler all read the same list, and the handler changes it.
 */
package com.belbevik.sdnews.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belbevik.sdnews.data.Globle;
import com.belbevik.sdnews.data.ReadDataTool;

import java.util.ArrayList;

public class FavoritesAdapter extends BaseAdapter {

	private static final int MSG_DELETE_FAVORITE_SUCCESS = 0;
	private static final int MSG_DELETE_FAVORITE_FAIL = 1;

	private ArrayList<FavoriteInfo> list = new ArrayList<FavoriteInfo>();
	LayoutInflater layoutInflater;
	Context context;

	public FavoritesAdapter(Context context) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * A null argument keeps the current list. Otherwise the adapter keeps the caller's list object
	 * itself, so later changes made by either side are shared.
	 */
	public void setData(ArrayList<FavoriteInfo> data) {
		if (data != null) {
			list = data;
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they shift when an earlier row is deleted.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.a_favorites, null);
			holder = new ViewHolder();
			holder.txtTitle = (TextView) convertView
					.findViewById(R.id.txt_title);
			holder.btnDelFav = (Button) convertView
					.findViewById(R.id.btn_del_fav);
			// Unfocusable, so the list can still handle clicks on the row itself.
			holder.btnDelFav.setFocusable(false);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (convertView != null) {
			holder.txtTitle.setText(list.get(position).title);
			// The listener is rebound on every bind, so a recycled row deletes the item now at its
			// position, not the one it first showed.
			holder.btnDelFav.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (list == null || list.get(position) == null
							|| position >= list.size()) {
						return;
					}
					new DeleteFavoriteThread(position).start();
				}
			});
		}

		return convertView;
	}

	class ViewHolder {
		TextView txtTitle;
		Button btnDelFav;
	}

	public static class FavoriteInfo {
		public String id;
		public String title;
		public String time;
	}

	class DeleteFavoriteThread extends Thread {

		private int position;
		private String cid;

		public DeleteFavoriteThread(int position) {
			this.position = position;
			// The id is read here, at click time, so the background request targets the row that
			// was clicked even if the list changes before the thread runs.
			cid = list.get(position).id;
		}

		@Override
		public void run() {
			String url = new StringBuilder(Globle.FAVORITE_DELETE_URL)
					.append("&uid=").append(Globle.CURRENT_USER_ID)
					.append("&cid=").append(cid).toString();
			// Blocking network call, which is why it runs off the UI thread. Trimming keeps
			// trailing whitespace or newlines from stopping a "1" reply from matching.
			String result = ReadDataTool.getText(url).trim();
			Message msg = new Message();
			// 成功返回1
			if ("1".equals(result)) {
				msg.what = MSG_DELETE_FAVORITE_SUCCESS;
			} else {
				msg.what = MSG_DELETE_FAVORITE_FAIL;
			}
			Bundle data = new Bundle();
			// The id goes back to the UI thread, not the position: rows above may have gone
			// meanwhile, so the success branch removes the row of that id.
			data.putString("cid", cid);
			msg.setData(data);
			mHandler.sendMessage(msg);
		}
	}

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_DELETE_FAVORITE_SUCCESS:
				String cid = msg.getData().getString("cid");
				// Walks backwards so that removing index i doesn't shift rows not yet checked. For
				// example, with ids [a,b,b] and cid b it removes index 2 and then index 1, leaving
				// [a].
				for (int i = list.size() - 1; i >= 0; i--)
					if (cid.equals(list.get(i).id))
						list.remove(i);
				LoginRegisterView.updateFav();
				// setData with the same list changes nothing; notifyDataSetChanged is what makes
				// the list view redraw.
				setData(list);
				notifyDataSetChanged();
				Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
				break;
			case MSG_DELETE_FAVORITE_FAIL:
				Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
