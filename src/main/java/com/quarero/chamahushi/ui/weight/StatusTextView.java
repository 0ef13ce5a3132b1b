/*
 * TextView that switches between two looks, each a background resource and a text colour, stored
 * by setResource and applied by setSelect. Unlike the button and layout variants, it keeps no
 * selection flag, so the chosen state cannot be read back.
 */
package com.quarero.chamahushi.ui.weight;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

public class StatusTextView extends TextView {

    private int mBgResourceForTrue = 0;
    private int mTxtColorForTrue = 0;
    private int mBgResourceForFalse = 0;
    private int mTxtColorForFlase = 0;

    public StatusTextView(Context context) {
        super(context);
    }

    public StatusTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StatusTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Stores the values only; call setSelect afterwards to show the change.
     */
    public void setResource(int bgTrue, int colorTrue, int bgFalse, int colorFalse) {
        mBgResourceForTrue = bgTrue;
        mTxtColorForTrue = colorTrue;
        mBgResourceForFalse = bgFalse;
        mTxtColorForFlase = colorFalse;
    }

    public void setSelect(boolean selected) {
        if (selected) {
            // Zero in either field leaves that property as it is, so setResource(bg, 0, ...)
            // changes only the background when selected.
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
