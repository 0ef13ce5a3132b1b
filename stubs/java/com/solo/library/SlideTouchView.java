// Stand-in for SlideTouchView (com.solo.library): a FrameLayout whose child 0 is the background
// (the buttons) and child 1 the foreground. Swiping the foreground left reveals the background's
// buttons; releasing past half of them leaves the row open, otherwise it closes. The background is
// hidden while the row is closed, so its buttons take no taps then. Disabled, it does not swipe.
package com.solo.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlideTouchView extends FrameLayout implements ISlide {

    private final int mTouchSlop;
    private float mDownX, mDownY, mStartTranslation;
    private boolean mDragging;
    SlideBaseAdapter mAdapter;
    int mPosition;

    public SlideTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 1) {
            getChildAt(0).setVisibility(INVISIBLE);
        }
    }

    private View foreground() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    /** Width of the background's buttons: from the leftmost button to the right edge. */
    private int menuWidth() {
        View bg = getChildAt(0);
        int left = bg.getWidth();
        if (bg instanceof ViewGroup && ((ViewGroup) bg).getChildCount() > 0) {
            ViewGroup group = (ViewGroup) bg;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i).getVisibility() == VISIBLE) {
                    left = Math.min(left, group.getChildAt(i).getLeft());
                }
            }
        } else {
            left = 0;
        }
        return bg.getWidth() - left;
    }

    boolean isOpen() {
        View fg = foreground();
        return fg != null && fg.getTranslationX() < 0;
    }

    private void open() {
        getChildAt(0).setVisibility(VISIBLE);
        foreground().setTranslationX(-menuWidth());
        if (mAdapter != null) {
            mAdapter.onOpened(this);
        }
    }

    @Override
    public void close() {
        View fg = foreground();
        if (fg != null) {
            fg.setTranslationX(0);
            getChildAt(0).setVisibility(INVISIBLE);
        }
    }

    private boolean startDrag(MotionEvent ev) {
        float dx = ev.getX() - mDownX, dy = ev.getY() - mDownY;
        if (!mDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
            mDragging = true;
            mStartTranslation = foreground().getTranslationX();
            getChildAt(0).setVisibility(VISIBLE);
            getParent().requestDisallowInterceptTouchEvent(true);
            setPressed(false);
        }
        return mDragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || foreground() == null) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mDragging = false;
            return false;
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && startDrag(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || foreground() == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (startDrag(ev)) {
                    float t = mStartTranslation + ev.getX() - mDownX;
                    foreground().setTranslationX(Math.max(-menuWidth(), Math.min(0, t)));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP
                            && -foreground().getTranslationX() > menuWidth() / 2f) {
                        open();
                    } else {
                        close();
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
