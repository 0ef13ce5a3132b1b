/*
 * Button that switches between two looks, each made of a background resource and a text colour.
 * setResource stores both looks, and setSelect applies one of them and remembers the state.
 */
package com.quarero.chamahushi.ui.weight;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.Button;

public class StatusButton extends Button {

    private boolean isSelected;
    private int mBgResourceForTrue = 0;
    private int mTxtColorForTrue = 0;
    private int mBgResourceForFalse = 0;
    private int mTxtColorForFlase = 0;

    public StatusButton(Context context) {
        super(context);
    }

    public StatusButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StatusButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Reports this class's own flag set by setSelect, not View's selected state, which setSelect
     * never changes.
     */
    @Override
    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Only stores the values; nothing changes on screen until the next setSelect.
     */
    public void setResource(int bgTrue, int colorTrue, int bgFalse, int colorFalse) {
        mBgResourceForTrue = bgTrue;
        mTxtColorForTrue = colorTrue;
        mBgResourceForFalse = bgFalse;
        mTxtColorForFlase = colorFalse;
    }

    public void setSelect(boolean selected) {
        this.isSelected = selected;

        if (selected) {
            // Zero means unset and leaves the current look, so a colour value of 0 (fully
            // transparent) can never be applied.
            if (0 != mBgResourceForTrue) {
                setBackgroundResource(mBgResourceForTrue);
            }

            if (0 != mTxtColorForTrue) {
                setTextColor(mTxtColorForTrue);
            }

        } else {
            if (0 != mBgResourceForFalse) {
                setBackgroundResource(mBgResourceForFalse);
            }

            if (0 != mTxtColorForFlase) {
                setTextColor(mTxtColorForFlase);
            }
        }

    }
}
