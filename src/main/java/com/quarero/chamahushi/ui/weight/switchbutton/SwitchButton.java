/*
 * Custom view that holds one boolean and draws it. setChecked stores a new value and redraws only
 * when the value actually changes, and performClick flips it. onDraw paints the track in
 * colorPrimary or line and puts the white thumb at the right or left end according to the state.
 */
package com.quarero.chamahushi.ui.weight.switchbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.quarero.chamahushi.R;

/**
 * On/off switch drawn as a rounded track with a round thumb. A click toggles it before the click
 * listener runs.
 */
public class SwitchButton extends View {
    private boolean mChecked;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mRect = new RectF();

    public SwitchButton(Context context) {
        super(context);
        // Views are not clickable by default; without this, taps would not reach performClick.
        setClickable(true);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setChecked(boolean checked) {
        if (mChecked != checked) {
            mChecked = checked;
            // No listener is called from here; only a click notifies anyone, through performClick.
            invalidate();
        }
    }

    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public boolean performClick() {
        setChecked(!mChecked);
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The default size is 50 by 30 dp, for example 100 by 60 px at density 2. resolveSize uses
        // an exact or smaller size from the parent instead.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // A radius of half the height turns the ends of the track into semicircles.
        float radius = h / 2f;
        mRect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + w, getPaddingTop() + h);
        mPaint.setColor(getResources().getColor(mChecked ? R.color.colorPrimary : R.color.line));
        canvas.drawRoundRect(mRect, radius, radius, mPaint);

        float cx = mChecked ? mRect.right - radius : mRect.left + radius;
        mPaint.setColor(getResources().getColor(R.color.white));
        // The thumb is 2dp smaller than the track's half height, which leaves a coloured rim. With
        // h of 60 at density 2, its radius is 26.
        canvas.drawCircle(cx, mRect.centerY(), radius - 2 * getResources().getDisplayMetrics().density, mPaint);
    }
}
