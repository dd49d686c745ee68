/*
 * Shows a pull by moving only the header's top margin, which shifts the list and the footer along
 * with it. onInterceptTouchEvent decides whether a gesture is a pull and records its direction in
 * pullState; onTouchEvent then moves the margin at half the finger's speed and, on release, either
 * starts a refresh or springs back. While refreshing is set no new pull can start, so every
 * listener call must be answered by onHeaderRefreshComplete, onFooterRefreshComplete or
 * onRefreshFailed.
 */
package com.braviria.dy.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braviria.dy.R;

/**
 * Wraps one AdapterView. A drag down while the list is at its top pulls the header
 * (refresh_header) in, a drag up at its bottom pulls the footer (refresh_footer) in; released far
 * enough, the matching listener is called and the header or footer stays shown until its complete
 * call.
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private View headerView;
	private View footerView;
	private TextView tvHeader;
	private TextView tvUpdatedAt;
	private ProgressBar pbHeader;
	private TextView tvFooter;
	private ProgressBar pbFooter;
	private int headerHeight;
	private int footerHeight;

	private AdapterView<?> adapterView;
	private int lastY;
	private int pullState = PULL_NONE;
	private boolean refreshing;

	private OnHeaderRefreshListener onHeaderRefreshListener;
	private OnFooterRefreshListener onFooterRefreshListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		LayoutInflater inflater = LayoutInflater.from(getContext());

		headerView = inflater.inflate(R.layout.refresh_header, this, false);
		tvHeader = (TextView) headerView.findViewById(R.id.pull_to_refresh_text);
		tvUpdatedAt = (TextView) headerView.findViewById(R.id.pull_to_refresh_updated_at);
		pbHeader = (ProgressBar) headerView.findViewById(R.id.pull_to_refresh_progress);
		// The height must be an exact size: a wrap_content or match_parent height comes back as a
		// negative flag value, and every margin below is derived from it.
		headerHeight = headerView.getLayoutParams().height;
		addView(headerView, 0);

		footerView = inflater.inflate(R.layout.refresh_footer, this, false);
		tvFooter = (TextView) footerView.findViewById(R.id.pull_to_load_text);
		pbFooter = (ProgressBar) footerView.findViewById(R.id.pull_to_load_progress);
		footerHeight = footerView.getLayoutParams().height;
		addView(footerView);

		// Runs after the header and footer are added; if several AdapterViews are children, the
		// last one found is used.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AdapterView<?>) {
				adapterView = (AdapterView<?>) getChildAt(i);
			}
		}
		setHeaderTopMargin(-headerHeight);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		onHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		onFooterRefreshListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaY = y - lastY;
			// Moves within the touch slop are left to the list, so taps and small jitters never
			// start a pull.
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (!refreshing && adapterView != null) {
				if (deltaY > slop && isListAtTop()) {
					pullState = PULL_DOWN;
					// Returning true takes the rest of the gesture from the list; lastY stays at
					// the down height, so the first move handled in onTouchEvent covers the whole
					// drag so far.
					return true;
				}
				if (deltaY < -slop && isListAtBottom()) {
					pullState = PULL_UP;
					return true;
				}
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (pullState == PULL_NONE) {
			return super.onTouchEvent(e);
		}
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Half the finger's way, so the pull feels held back.
			int margin = getHeaderTopMargin() + (y - lastY) / 2;
			lastY = y;
			// Example with a header 60 high: a drag from 100 to 500 by way of 300 is taken over at
			// 300. The move to 500 then gives -60 + 400 / 2 = 140, which is past 0, so the release
			// starts a refresh.
			if (pullState == PULL_DOWN) {
				setHeaderTopMargin(Math.max(margin, -headerHeight));
				tvHeader.setText(margin >= 0 ? "松开后刷新" : "下拉刷新");
			} else {
				// A pull up only lowers the margin; the footer is fully in at -headerHeight -
				// footerHeight, for example -110 for heights of 60 and 50.
				setHeaderTopMargin(Math.min(margin, -headerHeight));
				tvFooter.setText(margin <= -headerHeight - footerHeight ? "松开后加载" : "上拉加载更多");
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int top = getHeaderTopMargin();
			// A refresh starts only if the pull is released fully out with a listener set; the
			// margin is then pinned so the header or footer stays in view.
			if (pullState == PULL_DOWN && top >= 0 && onHeaderRefreshListener != null) {
				refreshing = true;
				setHeaderTopMargin(0);
				tvHeader.setText("正在刷新...");
				pbHeader.setVisibility(View.VISIBLE);
				onHeaderRefreshListener.onHeaderRefresh(this);
			} else if (pullState == PULL_UP && top <= -headerHeight - footerHeight
					&& onFooterRefreshListener != null) {
				refreshing = true;
				setHeaderTopMargin(-headerHeight - footerHeight);
				tvFooter.setText("正在加载...");
				pbFooter.setVisibility(View.VISIBLE);
				onFooterRefreshListener.onFooterRefresh(this);
			} else {
				// A pull that is too short, or one with no listener for its direction, springs
				// back to the resting margin.
				setHeaderTopMargin(-headerHeight);
			}
			pullState = PULL_NONE;
			return true;
		}
		return true;
	}

	/**
	 * Hides the header and shows when the list was last updated.
	 */
	public void onHeaderRefreshComplete(String lastUpdated) {
		tvUpdatedAt.setText("最近更新: " + lastUpdated);
		tvUpdatedAt.setVisibility(View.VISIBLE);
		tvHeader.setText("下拉刷新");
		pbHeader.setVisibility(View.GONE);
		setHeaderTopMargin(-headerHeight);
		refreshing = false;
	}

	public void onFooterRefreshComplete() {
		tvFooter.setText("上拉加载更多");
		pbFooter.setVisibility(View.GONE);
		setHeaderTopMargin(-headerHeight);
		refreshing = false;
	}

	/**
	 * Hides the header or the footer, whichever is out, and keeps the last update time, as after
	 * an answer that failed.
	 */
	public void onRefreshFailed() {
		tvHeader.setText("下拉刷新");
		pbHeader.setVisibility(View.GONE);
		// The footer reset also restores the resting margin and clears refreshing, so this one
		// call ends either kind of refresh.
		onFooterRefreshComplete();
	}

	private boolean isListAtTop() {
		// An empty list counts as being both at its top and at its bottom.
		if (adapterView.getCount() == 0 || adapterView.getChildCount() == 0) {
			return true;
		}
		// Row 0 being visible is not enough: its top must also be back at the padding, not
		// scrolled partly above it.
		return adapterView.getFirstVisiblePosition() == 0
				&& adapterView.getChildAt(0).getTop() >= adapterView.getPaddingTop();
	}

	private boolean isListAtBottom() {
		int count = adapterView.getChildCount();
		if (adapterView.getCount() == 0 || count == 0) {
			return true;
		}
		return adapterView.getLastVisiblePosition() == adapterView.getCount() - 1
				&& adapterView.getChildAt(count - 1).getBottom() <= adapterView.getHeight();
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) headerView.getLayoutParams()).topMargin;
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) headerView.getLayoutParams();
		params.topMargin = topMargin;
		// Setting the params again triggers a new layout, which moves the header and everything
		// under it.
		headerView.setLayoutParams(params);
		invalidate();
	}
}
