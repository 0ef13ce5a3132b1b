// Stand-in for Android-PickerView 3.x (com.bigkoo.pickerview): a dialog with one NumberPicker per
// level (the second follows the first); "确定" reports the chosen indexes to the listener.
// Colours and text size are kept by the builder but not drawn by this plain dialog.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.List;

public class OptionsPickerView<T> {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private String title = "";
        private boolean outSideCancelable = true;
        private int dividerColor, textColorCenter, contentTextSize;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setTitleText(String title) {
            this.title = title;
            return this;
        }

        public Builder setDividerColor(int color) {
            dividerColor = color;
            return this;
        }

        public Builder setTextColorCenter(int color) {
            textColorCenter = color;
            return this;
        }

        public Builder setContentTextSize(int size) {
            contentTextSize = size;
            return this;
        }

        public Builder setOutSideCancelable(boolean cancelable) {
            outSideCancelable = cancelable;
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }

    private final Builder mBuilder;
    private List<T> mOptions1;
    private List<List<T>> mOptions2;
    private int mSelect1, mSelect2;

    private OptionsPickerView(Builder builder) {
        mBuilder = builder;
    }

    public void setPicker(List<T> options1, List<List<T>> options2) {
        mOptions1 = options1;
        mOptions2 = options2;
    }

    /**
     * In this stub option3 is dropped, since only two levels are kept; the library's picker uses
     * it to select the third wheel when a third list was given to setPicker.
     */
    public void setSelectOptions(int option1, int option2, int option3) {
        mSelect1 = option1;
        mSelect2 = option2;
    }

    /**
     * On each call this stub builds a plain Dialog with a button bar and NumberPickers. The
     * library's picker draws its own wheels and slides up from the bottom of the screen.
     */
    public void show() {
        Context context = mBuilder.context;
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(mBuilder.outSideCancelable);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout bar = new LinearLayout(context);
        Button btn_cancel = new Button(context);
        btn_cancel.setText("取消");
        TextView tv_title = new TextView(context);
        tv_title.setText(mBuilder.title);
        tv_title.setGravity(Gravity.CENTER);
        final Button btn_submit = new Button(context);
        btn_submit.setText("确定");
        bar.addView(btn_cancel);
        bar.addView(tv_title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        bar.addView(btn_submit);
        root.addView(bar);

        LinearLayout wheels = new LinearLayout(context);
        final NumberPicker np1 = new NumberPicker(context);
        final NumberPicker np2 = new NumberPicker(context);
        wheels.addView(np1, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        if (mOptions2 != null) {
            wheels.addView(np2, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(wheels);

        fill(np1, mOptions1, mSelect1);
        if (mOptions2 != null) {
            fill(np2, level2(np1.getValue()), mSelect2);
            np1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    fill(np2, level2(newVal), 0);
                }
            });
        }
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (mBuilder.listener != null && mOptions1 != null && !mOptions1.isEmpty()) {
                    // The third index is always 0 here because this stub has no third wheel.
                    mBuilder.listener.onOptionsSelect(np1.getValue(), mOptions2 != null ? np2.getValue() : 0, 0, btn_submit);
                }
            }
        });
        dialog.setContentView(root);
        dialog.show();
    }

    private List<T> level2(int option1) {
        return option1 < mOptions2.size() ? mOptions2.get(option1) : null;
    }

    private void fill(NumberPicker picker, List<T> items, int select) {
        int n = items == null ? 0 : items.size();
        String[] texts = new String[Math.max(n, 1)];
        texts[0] = "";
        for (int i = 0; i < n; i++) {
            texts[i] = text(items.get(i));
        }
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(texts.length - 1);
        picker.setDisplayedValues(texts);
        picker.setWrapSelectorWheel(false);
        picker.setValue(Math.max(0, Math.min(texts.length - 1, select)));
    }

    /** An item's text: getPickerViewText() or getName() when the item has one, else toString(). */
    private static String text(Object item) {
        if (item == null || item instanceof CharSequence) {
            return String.valueOf(item);
        }
        for (String name : new String[]{"getPickerViewText", "getName"}) {
            try {
                return String.valueOf(item.getClass().getMethod(name).invoke(item));
            } catch (Exception ignored) {
                // no such getter: try the next
            }
        }
        return item.toString();
    }
}
