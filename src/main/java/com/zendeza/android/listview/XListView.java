/*
 * Handles the pull gestures itself in onTouchEvent, then passes every event on to ListView, so
 * scrolling and item taps still work. The layout heights of the header and footer are the only
 * drag state: a move grows them, a release puts them back and, if a threshold was passed, calls
 * the listener with the id given in setXListViewListener. A tap on the footer calls onLoadMore
 * directly.
 */
package com.zendeza.android.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zendeza.android.rapidhelper.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ListView with a pull-to-refresh header, which shows when the list was last refreshed, and,
 * while load-more is enabled, a footer that loads more when pulled up or tapped.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		public void onRefresh(int id);

		public void onLoadMore(int id);
	}

	private static final float OFFSET_RATIO = 1.8f; // 手指移动距离与拉出距离之比

	private IXListViewListener mListener;
	private int mId;
	private View mHeader; // 只显示已拉出的部分
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private int mHeaderHeight; // 拉出超过这个高度松手即刷新
	private TextView mFooter;
	private int mFooterHeight;
	private boolean mPullLoadEnable = false;
	private float mLastY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeader = header.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		// The height from the layout becomes the refresh threshold before the header is collapsed
		// to 0.
		mHeaderHeight = mHeader.getLayoutParams().height;
		mHeader.getLayoutParams().height = 0;
		addHeaderView(header);

		mFooter = (TextView) inflater.inflate(R.layout.xlistview_footer, this, false);
		// The footer's natural height is both its resting size and, doubled, its load threshold.
		mFooterHeight = mFooter.getLayoutParams().height;
		mFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onLoadMore(mId);
				}
			}
		});
	}

	public void setXListViewListener(IXListViewListener l, int id) {
		mListener = l;
		mId = id;
	}

	/** The footer is in the list only while loading more is enabled. */
	public void setPullLoadEnable(boolean enable) {
		// Comparing with mPullLoadEnable keeps the footer from being added twice or removed when
		// it is not there.
		if (enable && !mPullLoadEnable) {
			addFooterView(mFooter);
		} else if (!enable && mPullLoadEnable) {
			removeFooterView(mFooter);
		}
		mPullLoadEnable = enable;
	}

	public void setRefreshTime() {
		mHeaderTime.setText("最近更新：" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// -1 means no gesture is running; a move that arrives without its down still gets a start
		// point.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		int header = mHeader.getLayoutParams().height;
		int footer = mFooter.getLayoutParams().height;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Only at the top of the list, and it keeps following the finger back up while the
			// header is open; at the ratio 1.8, a 90 px move adds 50 px, and Math.max stops it at
			// 0.
			if (getFirstVisiblePosition() == 0 && (header > 0 || deltaY > 0)) {
				// 下拉：拉出头部
				header = Math.max(0, header + (int) (deltaY / OFFSET_RATIO));
				mHeaderHint.setText(header > mHeaderHeight ? "松开刷新" : "下拉刷新");
				resize(mHeader, header);
			} else if (mPullLoadEnable && getLastVisiblePosition() == getCount() - 1
					&& (footer > mFooterHeight || deltaY < 0)) {
				// 上拉：拉高底部
				footer = Math.max(mFooterHeight, footer - (int) (deltaY / OFFSET_RATIO));
				// A pull up gives a negative deltaY, so the footer lengthens and never drops below
				// its natural height; with a 50 px footer the hint changes past 100 px.
				mFooter.setText(footer > 2 * mFooterHeight ? "松开载入更多" : "查看更多");
				resize(mFooter, footer);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// A cancel resets the views the same way but never refreshes or loads.
			boolean up = ev.getAction() == MotionEvent.ACTION_UP && mListener != null;
			resize(mHeader, 0);
			mHeaderHint.setText("下拉刷新");
			resize(mFooter, mFooterHeight);
			mFooter.setText("查看更多");
			// header and footer were read before the reset, so they hold the heights at release;
			// when both passed their thresholds, refresh wins.
			if (up && header > mHeaderHeight) {
				// The time shown is when the pull was released, before onRefresh has loaded
				// anything.
				setRefreshTime();
				mListener.onRefresh(mId);
			} else if (up && mPullLoadEnable && footer > 2 * mFooterHeight) {
				mListener.onLoadMore(mId);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void resize(View v, int height) {
		v.getLayoutParams().height = height;
		v.requestLayout();
	}
}
