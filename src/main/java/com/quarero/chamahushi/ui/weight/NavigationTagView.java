/*
 * The constructor builds a vertical pair of a centred 15sp label and a colorPrimary underline,
 * then reads checked and text from the XML attributes and applies the state through setCheck.
 * setCheck is the only state change. It switches the label between colorPrimary and textHintColor2
 * and shows or hides the underline.
 */
package com.quarero.chamahushi.ui.weight;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarero.chamahushi.R;

/**
 * Tab with a label and an underline. The label comes from android:text and the starting state
 * from android:checked; setCheck colours the label and shows the underline.
 */
public class NavigationTagView extends LinearLayout {
    // obtainStyledAttributes needs the ids in ascending order: checked (0x01010106) before text.
    private static final int[] ATTRS = {android.R.attr.checked, android.R.attr.text};

    private TextView mTv_text;
    private View mV_line;

    public NavigationTagView(Context context) {
        this(context, null);
    }

    public NavigationTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        mTv_text = new TextView(context);
        mTv_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mTv_text.setGravity(Gravity.CENTER);
        // Height 0 with weight 1 gives the label all the height above the underline.
        addView(mTv_text, new LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1));

        mV_line = new View(context);
        mV_line.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        // 2dp in pixels, truncated to an int: 4 at density 2, 3 at density 1.5.
        int lineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        addView(mV_line, new LayoutParams(LayoutParams.MATCH_PARENT, lineHeight));

        boolean checked = false;
        // A tag built in code passes null here through the one-argument constructor, so it starts
        // unchecked with no text.
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, ATTRS);
            checked = ta.getBoolean(0, false);
            mTv_text.setText(ta.getText(1));
            // The TypedArray must be recycled once both values are read.
            ta.recycle();
        }
        setCheck(checked);
    }

    public void setCheck(boolean check) {
        mTv_text.setTextColor(getResources().getColor(check ? R.color.colorPrimary : R.color.textHintColor2));
        // INVISIBLE rather than GONE keeps the underline's space, so the label does not move when
        // the state changes.
        mV_line.setVisibility(check ? View.VISIBLE : View.INVISIBLE);
    }
}
