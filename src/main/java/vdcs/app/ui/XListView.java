/*
 * A ListView with pull-down refresh and pull-up load-more. On each touch move, the header content
 * height or the footer bottom margin changes by the finger distance divided by 1.8. On release, a
 * header pulled past its measured height starts a refresh, and a footer margin over 50 starts a
 * load; both are reported through IXListViewListener. One Scroller then animates the header or
 * footer back, and mScrollHeader tells computeScroll which one to update. After loading, callers
 * must call stopRefresh, stopLoadMore or setRefreshComplete; until then the busy flags stay set
 * and no new refresh or load starts.
 */
package vdcs.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import vdcs.app.R;

/**
 * 下拉刷新、上拉加载更多的列表：头部（ui_xlistview_header）占列表第0项，
 * 底部（ui_xlistview_footer）在setAdapter时加入；结果由IXListViewListener处理
 */
public class XListView extends ListView {
	/**
	 * These states are shared by header and footer. READY means that releasing now would trigger
	 * the action.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;
	private static final int SCROLL_DURATION = 400;
	/**
	 * Footer bottom margin, in pixels, above which a release starts load-more and the footer shows
	 * READY.
	 */
	private static final int PULL_LOAD_MORE_DELTA = 50;
	/**
	 * Finger travel is divided by this value, so a 90px drag changes the height or margin by 50px.
	 */
	private static final float OFFSET_RADIO = 1.8f;

	/**
	 * -1 means no position is tracked. The next event of any kind re-seeds it, so a move after a
	 * missed DOWN gets a zero delta.
	 */
	private float mLastY = -1;
	private Scroller mScroller;
	/**
	 * Tells computeScroll whether the running animation drives the header height (true) or the
	 * footer margin (false). The two share one Scroller, so starting one animation replaces the
	 * other.
	 */
	private boolean mScrollHeader;
	private IXListViewListener mListener;

	private LinearLayout mHeaderView;
	private View mHeaderContent, mHeaderArrow, mHeaderProgress;
	private TextView mHeaderHint, mHeaderTime;
	/**
	 * The full header content height. It is the refresh threshold and also the height the header
	 * keeps while refreshing.
	 */
	private int mHeaderHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private LinearLayout mFooterView;
	private View mFooterContent, mFooterProgress;
	private TextView mFooterHint;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	/**
	 * Ensures the footer is added only once, on the first setAdapter call.
	 */
	private boolean mFooterAdded = false;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		LayoutInflater inflater = LayoutInflater.from(context);

		// 头部：外层容器高度随下拉变化，内容贴底
		mHeaderContent = inflater.inflate(R.layout.ui_xlistview_header, null);
		mHeaderView = new LinearLayout(context);
		mHeaderView.setGravity(Gravity.BOTTOM);
		mHeaderView.addView(mHeaderContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		mHeaderArrow = mHeaderContent.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = mHeaderContent.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderContent.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderContent.findViewById(R.id.xlistview_header_time);
		// Measures with no limits to get the natural height. If that comes out 0, 60dp in pixels
		// is used instead, for example 120px at density 2.
		mHeaderContent.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderHeight = mHeaderContent.getMeasuredHeight();
		if (mHeaderHeight <= 0) mHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density);
		addHeaderView(mHeaderView);
		setHeaderState(STATE_NORMAL);

		// 底部：上拉时增加底部边距
		mFooterContent = inflater.inflate(R.layout.ui_xlistview_footer, null);
		mFooterView = new LinearLayout(context);
		mFooterView.addView(mFooterContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mFooterProgress = mFooterContent.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterContent.findViewById(R.id.xlistview_footer_hint_textview);
		// Load-more starts disabled, with the footer content hidden and not clickable.
		setPullLoadEnable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The flag stops later setAdapter calls from adding a second footer.
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// INVISIBLE hides the content but keeps its space. With the flag off, touch moves no
		// longer resize the header.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Enabling clears any leftover loading flag. A tap on the footer also starts a load.
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(STATE_NORMAL);
			mFooterContent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		} else {
			mFooterContent.setVisibility(View.GONE);
			mFooterContent.setOnClickListener(null);
		}
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			// While refreshing, the header was held at full height. With the flag now cleared, the
			// reset animates it to 0.
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			// Only the footer text and progress change here. Its margin was already animated back
			// when the finger was released.
			setFooterState(STATE_NORMAL);
		}
	}

	public void setRefreshTime(String time) {
		if (mHeaderTime != null) mHeaderTime.setText(time);
	}

	/**
	 * 加载完成：停止刷新和加载更多，更新时间
	 */
	public void setRefreshComplete(Context context) {
		// The context argument is not used. The shown time is the current time to the minute,
		// formatted in the default locale.
		stopRefresh();
		stopLoadMore();
		setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date()));
	}

	//-- 头部 --
	private int getHeaderVisibleHeight() {
		// The header's visible height is the layout height of the inner content, not of the outer
		// container.
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		// Upward drags or animation overshoot can push the height below 0, so it is clamped at 0.
		lp.height = Math.max(height, 0);
		mHeaderContent.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		if (mHeaderArrow != null) {
			mHeaderArrow.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
			// The arrow turns 180 degrees in the READY state and is hidden while loading.
			mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
		}
		if (mHeaderProgress != null) mHeaderProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		if (mHeaderHint != null) {
			mHeaderHint.setText(state == STATE_LOADING ? R.string.ui_xlistview_header_hint_loading
					: state == STATE_READY ? R.string.ui_xlistview_header_hint_ready : R.string.ui_xlistview_header_hint_normal);
		}
	}

	private void updateHeaderHeight(float delta) {
		// The cast to int drops fractions. For example, a 2px finger move scales to 1.11 and adds
		// 1px.
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		// While a refresh is running, the header keeps its loading state whatever its height.
		if (mEnablePullRefresh && !mPullRefreshing) {
			setHeaderState(getHeaderVisibleHeight() > mHeaderHeight ? STATE_READY : STATE_NORMAL);
		}
		// Keeps the list pinned to the top while the header grows.
		setSelection(0);
	}

	private void resetHeaderHeight() {
		int height = getHeaderVisibleHeight();
		// Does nothing when the header is closed, or when it is refreshing at or below full
		// height. For example, refreshing at 300 with a full height of 120 animates down by 180 to
		// 120, while not refreshing at 80 animates to 0.
		if (height == 0 || (mPullRefreshing && height <= mHeaderHeight)) return;
		int finalHeight = mPullRefreshing ? mHeaderHeight : 0;
		mScrollHeader = true;
		// The Scroller's y value stands for the header height, which computeScroll applies on each
		// frame.
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	//-- 底部 --
	private int getFooterBottomMargin() {
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterBottomMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = Math.max(margin, 0);
		mFooterContent.setLayoutParams(lp);
	}

	private void setFooterState(int state) {
		if (mFooterProgress != null) mFooterProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		if (mFooterHint != null) {
			mFooterHint.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
			mFooterHint.setText(state == STATE_READY ? R.string.ui_xlistview_footer_hint_ready : R.string.ui_xlistview_footer_hint_normal);
		}
	}

	private void updateFooterHeight(float delta) {
		// The caller negates deltaY, so an upward drag arrives as a positive delta and grows the
		// margin. The margin is clamped at 0.
		setFooterBottomMargin(getFooterBottomMargin() + (int) delta);
		if (mEnablePullLoad && !mPullLoading) {
			setFooterState(getFooterBottomMargin() > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
		}
	}

	private void resetFooterHeight() {
		int margin = getFooterBottomMargin();
		if (margin > 0) {
			mScrollHeader = false;
			// Animates the margin back to 0. A margin of 0 needs no animation.
			mScroller.startScroll(0, margin, 0, -margin, SCROLL_DURATION);
			invalidate();
		}
	}

	private void startLoadMore() {
		// Blocks duplicate loads, so a tap or release while already loading does nothing.
		if (!mEnablePullLoad || mPullLoading) return;
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListener != null) mListener.onLoadMore();
	}

	private boolean isAtBottom() {
		// True when the last visible position is the list's last item, which counts the header and
		// the footer.
		return mFooterAdded && getLastVisiblePosition() == getCount() - 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) mLastY = ev.getRawY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header takes priority. With position 0 visible, a move resizes the header when
			// the header is open or the finger moves down.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0 && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && isAtBottom() && (getFooterBottomMargin() > 0 || deltaY < 0)) {
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		default:
			// UP, CANCEL and any other action end the gesture and clear the tracked position.
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// For example, with a full height of 120, releasing at 150 starts a refresh, and
				// resetHeaderHeight then settles the header at 120.
				if (mEnablePullRefresh && !mPullRefreshing && getHeaderVisibleHeight() > mHeaderHeight) {
					mPullRefreshing = true;
					setHeaderState(STATE_LOADING);
					if (mListener != null) mListener.onRefresh();
				}
				resetHeaderHeight();
			}
			if (isAtBottom()) {
				// A margin above 50 starts a load. Either way the margin then animates back to 0.
				if (getFooterBottomMargin() > PULL_LOAD_MORE_DELTA) startLoadMore();
				resetFooterHeight();
			}
			break;
		}
		// The event also reaches ListView every time, so the list keeps scrolling normally while
		// header or footer resize.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// On each frame, applies the Scroller's current value to the header height or footer
		// margin, and asks for another frame until the animation ends.
		if (mScroller.computeScrollOffset()) {
			if (mScrollHeader) setHeaderVisibleHeight(mScroller.getCurrY());
			else setFooterBottomMargin(mScroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
