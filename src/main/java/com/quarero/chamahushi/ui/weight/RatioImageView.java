/*
 * Image view that can force its height from its measured width and a width-to-height ratio, and
 * that darkens its drawable while pressed. A ratio of zero leaves measuring entirely to ImageView.
 */
package com.quarero.chamahushi.ui.weight;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.quarero.chamahushi.R;

public class RatioImageView extends ImageView {
    /**
     * Width divided by height, with 0 meaning no forced height. Only the two-argument constructor
     * reads it from XML; the other constructors start at 0.
     */
    private float mRatio = 0.0f;

    public RatioImageView(Context context) {
        super(context);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RatioImageView);
        mRatio = ta.getFloat(R.styleable.RatioImageView_ratio, 0.0f);
        ta.recycle();

    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRatio(float ratio) {
        // The new value takes effect on the next measure pass.
        this.mRatio = ratio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        int height = 0;

        if (mRatio != 0.0f) {
            // With width 300 and ratio 1.5 the height is fixed at exactly 200; the cast drops any
            // fraction.
            height = (int) (width / mRatio);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {

                Drawable drawable = getDrawable();
                if (drawable != null) {
                    // mutate() gives this view its own drawable state, so the gray tint does not
                    // spread to other views sharing the same image.
                    drawable.mutate().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                Drawable drawable = getDrawable();
                if (drawable != null) {
                    drawable.mutate().clearColorFilter();
                }
                break;
            }
        }
        // Passing the event on keeps normal click handling working.
        return super.onTouchEvent(event);
    }
}
