/*
 * LinearLayout that switches between a selected and an unselected look, changing its own
 * background and the text colour of its TextView children together. onFinishInflate collects the
 * direct TextView children once inflation from XML is done. setResource stores the two looks and
 * setSelect applies one, with zero meaning leave that property unchanged.
 */
package com.quarero.chamahushi.ui.weight;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class StatusLinearLayout extends LinearLayout {

    private boolean isSelected;
    private int mBgResourceForTrue = 0;
    private int mTxtColorForTrue = 0;
    private int mBgResourceForFalse = 0;
    private int mTxtColorForFlase = 0;

    /**
     * Filled only by onFinishInflate, so TextViews added from code later, or nested inside child
     * layouts, are not recoloured.
     */
    private List<TextView> mTextViews = new ArrayList<>(2);

    public StatusLinearLayout(Context context) {
        super(context);
    }

    public StatusLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StatusLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns the flag set by setSelect rather than View's selected state.
     */
    @Override
    public boolean isSelected() {
        return isSelected;
    }

    public void setResource(int bgTrue, int colorTrue, int bgFalse, int colorFalse) {
        mBgResourceForTrue = bgTrue;
        mTxtColorForTrue = colorTrue;
        mBgResourceForFalse = bgFalse;
        mTxtColorForFlase = colorFalse;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        int count = getChildCount();
        View view = null;
        for (int i = 0; i < count; i++) {
            view = getChildAt(i);
            // Buttons and other TextView subclasses also pass this check and get recoloured.
            if (view instanceof TextView) {
                mTextViews.add((TextView) view);
            }
        }
    }

    public void setSelect(boolean selected) {
        this.isSelected = selected;

        if (selected) {
            if (0 != mBgResourceForTrue) {
                setBackgroundResource(mBgResourceForTrue);
            }

            // A colour of 0 is treated as unset, so fully transparent text cannot be chosen.
            if (0 != mTxtColorForTrue) {
                for (int i = 0; i < mTextViews.size(); i++) {
                    mTextViews.get(i).setTextColor(mTxtColorForTrue);
                }
            }

        } else {
            if (0 != mBgResourceForFalse) {
                setBackgroundResource(mBgResourceForFalse);
            }

            if (0 != mTxtColorForFlase) {
                for (int i = 0; i < mTextViews.size(); i++) {
                    mTextViews.get(i).setTextColor(mTxtColorForFlase);
                }
            }
        }

    }
}
