// Stand-in for LabelsView (com.donkingliang.labels): a ViewGroup that lays out one TextView per
// label, wrapping onto new lines. app:selectType (NONE by default, SINGLE, SINGLE_IRREVOCABLY,
// MULTI) and app:maxSelect (MULTI only, 0 = no limit) decide what a click selects; a selected
// label is setSelected(true). Every change of a label's selection is reported to the listener.
// The styleable is declared in src/main/res/values/attrs_labels.xml.
package com.donkingliang.labels;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarero.chamahushi.R;

import java.util.ArrayList;
import java.util.List;

public class LabelsView extends ViewGroup implements View.OnClickListener {

    public interface LabelTextProvider<T> {
        CharSequence getLabelText(TextView label, int position, T data);
    }

    public interface OnLabelClickListener {
        void onLabelClick(TextView label, Object data, int position);
    }

    public interface OnLabelSelectChangeListener {
        void onLabelSelectChange(TextView label, Object data, boolean isSelect, int position);
    }

    private static final int NONE = 0, SINGLE = 1, SINGLE_IRREVOCABLY = 2, MULTI = 3;
    private static final int COLOR_NORMAL = 0xFF666666, COLOR_SELECTED = 0xFF1AAD5F;

    private final int mSelectType;
    private final int mMaxSelect;
    private final int mSpace;
    private final List<Object> mDatas = new ArrayList<>();
    private OnLabelClickListener mOnLabelClickListener;
    private OnLabelSelectChangeListener mOnLabelSelectChangeListener;

    public LabelsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LabelsView);
        mSelectType = a.getInt(R.styleable.LabelsView_selectType, NONE);
        mMaxSelect = a.getInt(R.styleable.LabelsView_maxSelect, 0);
        a.recycle();
        // In this stub one fixed 8dp gap serves as both the word and the line spacing; the library
        // reads these from its wordMargin and lineMargin attributes.
        mSpace = dp(8);
    }

    private int dp(int v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setLabels(List<String> labels) {
        setLabels(labels, new LabelTextProvider<String>() {
            @Override
            public CharSequence getLabelText(TextView label, int position, String data) {
                return data;
            }
        });
    }

    public <T> void setLabels(List<T> labels, LabelTextProvider<T> provider) {
        clearSelects();
        removeAllViews();
        mDatas.clear();
        if (labels == null) {
            return;
        }
        for (int i = 0; i < labels.size(); i++) {
            T data = labels.get(i);
            TextView label = new TextView(getContext());
            // Padding, text size, text colours and the framed background are fixed in this stub.
            // The library takes them from its label text and background XML attributes.
            label.setPadding(dp(12), dp(6), dp(12), dp(6));
            label.setTextSize(14);
            label.setTextColor(new ColorStateList(
                    new int[][]{{android.R.attr.state_selected}, {}},
                    new int[]{COLOR_SELECTED, COLOR_NORMAL}));
            StateListDrawable bg = new StateListDrawable();
            bg.addState(new int[]{android.R.attr.state_selected}, frame(COLOR_SELECTED));
            bg.addState(new int[]{}, frame(0xFFCCCCCC));
            label.setBackground(bg);
            label.setText(provider.getLabelText(label, i, data));
            label.setOnClickListener(this);
            mDatas.add(data);
            addView(label);
        }
    }

    private GradientDrawable frame(int color) {
        GradientDrawable d = new GradientDrawable();
        d.setCornerRadius(dp(4));
        d.setStroke(dp(1), color);
        return d;
    }

    public void setOnLabelClickListener(OnLabelClickListener l) {
        mOnLabelClickListener = l;
    }

    public void setOnLabelSelectChangeListener(OnLabelSelectChangeListener l) {
        mOnLabelSelectChangeListener = l;
    }

    public void setSelects(int... positions) {
        List<Integer> list = new ArrayList<>();
        for (int p : positions) {
            list.add(p);
        }
        setSelects(list);
    }

    /** Replaces the selection; SINGLE types keep the first position, MULTI up to maxSelect. */
    public void setSelects(List<Integer> positions) {
        if (mSelectType == NONE) {
            return;
        }
        clearSelects();
        for (Integer p : positions) {
            if (p == null || p < 0 || p >= getChildCount()) {
                continue;
            }
            if (mSelectType != MULTI && selectedCount() > 0) {
                break;
            }
            if (mSelectType == MULTI && mMaxSelect > 0 && selectedCount() >= mMaxSelect) {
                break;
            }
            setSelect(p, true);
        }
    }

    @Override
    public void onClick(View v) {
        int position = indexOfChild(v);
        if (mSelectType != NONE) {
            if (v.isSelected()) {
                if (mSelectType != SINGLE_IRREVOCABLY) {
                    setSelect(position, false);
                }
            } else if (mSelectType == MULTI) {
                if (mMaxSelect <= 0 || selectedCount() < mMaxSelect) {
                    setSelect(position, true);
                }
            } else {
                clearSelects();
                setSelect(position, true);
            }
        }
        if (mOnLabelClickListener != null) {
            mOnLabelClickListener.onLabelClick((TextView) v, mDatas.get(position), position);
        }
    }

    private int selectedCount() {
        int n = 0;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).isSelected()) {
                n++;
            }
        }
        return n;
    }

    private void clearSelects() {
        for (int i = 0; i < getChildCount(); i++) {
            setSelect(i, false);
        }
    }

    private void setSelect(int position, boolean select) {
        TextView label = (TextView) getChildAt(position);
        if (label.isSelected() == select) {
            return;
        }
        label.setSelected(select);
        if (mOnLabelSelectChangeListener != null) {
            mOnLabelSelectChangeListener.onLabelSelectChange(label, mDatas.get(position), select, position);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int x = 0, lineHeight = 0, height = 0, widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            if (x > 0 && !unbounded && x + w > maxWidth) {
                height += lineHeight + mSpace;
                x = 0;
                lineHeight = 0;
            }
            x += w;
            widest = Math.max(widest, x);
            x += mSpace;
            lineHeight = Math.max(lineHeight, h);
        }
        height += lineHeight;
        setMeasuredDimension(resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + mSpace;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + mSpace;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
