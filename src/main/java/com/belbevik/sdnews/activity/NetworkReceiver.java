/*
 * Reacts to connectivity broadcasts. With no active network it starts the offline download and
 * reports offline mode; otherwise it reports wifi or mobile mode based on the network type name,
 * showing the text through a MainActivity object it creates. loadData starts the first news list
 * load and a serial check when the shared news list is empty.
 */
package com.belbevik.sdnews.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 监听网络变化
 * 
 */
public class NetworkReceiver extends BroadcastReceiver {

	String net_state = "";
	Context context;

	@Override
	public void onReceive(Context context, Intent intent) {

		// 获取手机当前的网络信息
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = connectivityManager.getActiveNetworkInfo();
		MainActivity ma = new MainActivity();
		// 如果net=null，说明当前手机没有联网
		if (net == null) {
			net_state = "离线模式";

			// 当手机离线的时候，执行离线下载的任务
			ma.OfflineDownLoad();

		} else {

			if ("WIFI".equalsIgnoreCase(net.getTypeName())) {
				net_state = "wifi模式";
			} else {
				net_state = "3G/GPRS模式";
			}

			// Saved only when a network is present; loadData uses it to build a NewsView.
			this.context = context;
		}

		ma.showToast(net_state);
	}

	public void loadData(int flag) {

		switch (flag) {
		case 0:// 资讯

			// 新闻列表为空时初始化要显示的新闻
			if (NewsView.newsList == null || NewsView.newsList.size() == 0) {

				NewsView.InitNewsListThread nvi = ((MainActivity) MainActivity.CONTEXT).newsview.new InitNewsListThread(
						"8");

				nvi.start();

				NewsView.CheckSerial nvc = (new NewsView(context, null)).new CheckSerial();

				nvc.start();
			}

			break;

		default:
			break;
		}
	}
}
