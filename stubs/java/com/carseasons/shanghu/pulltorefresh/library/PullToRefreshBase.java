// Stand-in for Android-PullToRefresh (renamed copy): a vertical LinearLayout holding the
// refreshable view and a one-line refresh indicator. A drag down at the top of the content (or up
// at its end), as the mode allows, starts a refresh on release; callRefreshListener() shows the
// indicator and calls the listener; onRefreshComplete() hides it.
package com.carseasons.shanghu.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    protected final T mRefreshableView;
    private final TextView mIndicator;
    private final int mTouchSlop;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;
    private boolean mRefreshing;
    private CharSequence mLastUpdatedLabel;
    private float mDownY;
    private Boolean mPullFromStart; // set while a pull gesture is under way
    private Mode mCurrentMode = Mode.PULL_FROM_START;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mIndicator = new TextView(context);
        mIndicator.setGravity(Gravity.CENTER);
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        mIndicator.setPadding(pad, pad, pad, pad);
        mIndicator.setVisibility(GONE);
        addView(mIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public void setMode(Mode mode) {
        mMode = mode;
    }

    /** The end the last refresh was pulled from: PULL_FROM_START or PULL_FROM_END. */
    public Mode getCurrentMode() {
        return mCurrentMode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
        mOnRefreshListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    public ILoadingLayout getLoadingLayoutProxy() {
        return new ILoadingLayout() {
            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                mLastUpdatedLabel = label;
                updateIndicator();
            }
        };
    }

    /**
     * This stub only hides the indicator, whereas the library resets its header by scrolling it
     * back out of view.
     */
    public void onRefreshComplete() {
        mRefreshing = false;
        mIndicator.setVisibility(GONE);
    }

    /** What a finished pull does: shows the indicator and calls the listener. */
    public void callRefreshListener(boolean fromStart) {
        if (!allows(fromStart)) {
            return;
        }
        mRefreshing = true;
        mCurrentMode = fromStart ? Mode.PULL_FROM_START : Mode.PULL_FROM_END;
        removeView(mIndicator);
        addView(mIndicator, fromStart ? 0 : getChildCount());
        mIndicator.setVisibility(VISIBLE);
        updateIndicator();
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            if (fromStart) {
                mOnRefreshListener2.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    private boolean allows(boolean fromStart) {
        return mMode == Mode.BOTH || mMode == (fromStart ? Mode.PULL_FROM_START : Mode.PULL_FROM_END);
    }

    private void updateIndicator() {
        // The text is fixed in this stub. The library's header changes its label between the
        // pulling, release-to-refresh and refreshing states.
        String text = "正在加载...";
        if (mLastUpdatedLabel != null) {
            text += "\n最后更新：" + mLastUpdatedLabel;
        }
        mIndicator.setText(text);
    }

    /** Starts a pull when the move goes past the slop towards an edge that is reached. */
    private boolean checkPullStart(MotionEvent ev) {
        if (mRefreshing || mPullFromStart != null) {
            return mPullFromStart != null;
        }
        float dy = ev.getY() - mDownY;
        // Moving past the touch slop is enough to start a pull here. The library shows the header
        // growing during the drag and refreshes only if the header was pulled out past its own
        // height before release.
        if (dy > mTouchSlop && allows(true) && isReadyForPullStart()) {
            mPullFromStart = true;
        } else if (dy < -mTouchSlop && allows(false) && isReadyForPullEnd()) {
            mPullFromStart = false;
        }
        return mPullFromStart != null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPullFromStart = null;
                return false;
            case MotionEvent.ACTION_MOVE:
                return checkPullStart(ev);
            default:
                return mPullFromStart != null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPullFromStart = null;
                return mMode != Mode.DISABLED;
            case MotionEvent.ACTION_MOVE:
                checkPullStart(ev);
                return true;
            case MotionEvent.ACTION_UP:
                if (mPullFromStart != null) {
                    boolean fromStart = mPullFromStart;
                    mPullFromStart = null;
                    callRefreshListener(fromStart);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mPullFromStart = null;
                return true;
        }
        return false;
    }
}
