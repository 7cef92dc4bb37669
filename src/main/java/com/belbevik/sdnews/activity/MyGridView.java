package com.belbevik.sdnews.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新、滚动到底部加载更多的网格；刷新头由getView()取出，放在网格上方
 */
public class MyGridView extends GridView implements AbsListView.OnScrollListener {

	private static final int RATIO = 3;

	private LinearLayout headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	private int headContentHeight;

	private boolean isRefreshable = false; // 已拉到可刷新的位置
	private boolean isRefreshing = false;
	private int startY = -1;

	private OnRefreshListener refreshListener;
	private LoadMoreListener loadMoreListener;

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.gridview_head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headContentHeight, 0, 0);
		setOnScrollListener(this);
	}

	/**
	 * 刷新头
	 */
	public View getView() {
		return headView;
	}

	private boolean atTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isRefreshing) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startY = atTop() ? (int) event.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (startY < 0 && atTop()) {
					startY = (int) event.getY();
				}
				if (startY >= 0) {
					int offset = Math.max(((int) event.getY() - startY) / RATIO, 0);
					isRefreshable = offset >= headContentHeight;
					headView.setPadding(0, offset - headContentHeight, 0, 0);
					tipsTextView.setText(isRefreshable ? R.string.pull_to_refresh_release_label
							: R.string.pull_to_refresh_pull_label);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (isRefreshable) {
					isRefreshing = true;
					headView.setPadding(0, 0, 0, 0);
					arrowImageView.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
					tipsTextView.setText(R.string.pull_to_refresh_refreshing_label);
					if (refreshListener != null) {
						refreshListener.onRefresh();
					}
				} else {
					headView.setPadding(0, -headContentHeight, 0, 0);
				}
				isRefreshable = false;
				startY = -1;
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 刷新完成，收起刷新头
	 */
	public void onRefreshComplete() {
		isRefreshing = false;
		headView.setPadding(0, -headContentHeight, 0, 0);
		arrowImageView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		tipsTextView.setText(R.string.pull_to_refresh_pull_label);
		lastUpdatedTextView.setText(getResources().getString(R.string.lasttime_refresh_date)
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && getCount() > 0
				&& getLastVisiblePosition() == getCount() - 1 && loadMoreListener != null) {
			loadMoreListener.onLoadMore();
		}
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setonLoadMoreListener(LoadMoreListener loadMoreListener) {
		this.loadMoreListener = loadMoreListener;
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public interface LoadMoreListener {
		public void onLoadMore();
	}
}
