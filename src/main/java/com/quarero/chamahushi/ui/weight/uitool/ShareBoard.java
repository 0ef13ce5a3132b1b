/*
 * Collects SnsPlatform entries through addPlatform. On each show it builds a bottom dialog with
 * one text row per entry, in the order added, followed by a cancel row. Each platform row
 * dismisses the dialog before calling the listener with the platform and its mKeyword; cancel and
 * a touch outside only dismiss. The listener is read at tap time, so it may be set at any point
 * before then.
 */
package com.quarero.chamahushi.ui.weight.uitool;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarero.chamahushi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet listing the added share platforms by name. A tap closes it and reports the
 * platform to the ShareBoardlistener.
 */
public class ShareBoard {
    private Activity mActivity;
    /**
     * Duplicates are kept, and each one gets its own row.
     */
    private List<SnsPlatform> mPlatforms = new ArrayList<>();
    private ShareBoardlistener mListener;
    /**
     * Replaced on every show(); the row click handlers dismiss whichever dialog the field holds at
     * the time.
     */
    private Dialog mDialog;

    public ShareBoard(Activity activity) {
        mActivity = activity;
    }

    /**
     * Copies the arguments into a new SnsPlatform. The index is stored but is not read by this
     * class.
     */
    public static SnsPlatform createSnsPlatform(String showWord, String platformName, String iconResName, String grayIconResName, int index) {
        SnsPlatform snsPlatform = new SnsPlatform();
        snsPlatform.mShowWord = showWord;
        snsPlatform.mKeyword = platformName;
        snsPlatform.mIcon = iconResName;
        snsPlatform.mGrayIcon = grayIconResName;
        snsPlatform.mIndex = index;
        return snsPlatform;
    }

    public void addPlatform(SnsPlatform snsPlatform) {
        mPlatforms.add(snsPlatform);
    }

    public void setShareboardclickCallback(ShareBoardlistener listener) {
        mListener = listener;
    }

    public void show() {
        // A new dialog is built on every call, so platforms added since the last show also appear.
        mDialog = new Dialog(mActivity, R.style.dialog);
        LinearLayout root = new LinearLayout(mActivity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
        for (final SnsPlatform platform : mPlatforms) {
            TextView item = createItem(getShowWord(platform.mShowWord));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    if (mListener != null) {
                        mListener.onclick(platform, platform.mKeyword);
                    }
                }
            });
            root.addView(item);
        }
        TextView cancel = createItem("取消");
        cancel.setTextColor(mActivity.getResources().getColor(R.color.textColor2));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        root.addView(cancel);

        mDialog.setContentView(root);
        mDialog.setCanceledOnTouchOutside(true);
        Window window = mDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        mDialog.show();
        // Applied after show(), so the window spans the full width and its height wraps the rows.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The word is a string resource name when one exists, otherwise it is shown as given.
     */
    private String getShowWord(String word) {
        // A null or empty word skips the resource lookup and gives an empty row label.
        if (TextUtils.isEmpty(word)) {
            return "";
        }
        int id = mActivity.getResources().getIdentifier(word, "string", mActivity.getPackageName());
        // getIdentifier returns 0 when no string resource has that name, so a word such as "abc"
        // with no matching resource is shown unchanged.
        return id != 0 ? mActivity.getString(id) : word;
    }

    private TextView createItem(String text) {
        TextView item = new TextView(mActivity);
        float density = mActivity.getResources().getDisplayMetrics().density;
        // Rows are 50dp high, for example 150 px at density 3.
        item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * density)));
        item.setGravity(Gravity.CENTER);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        item.setTextColor(mActivity.getResources().getColor(R.color.textColor));
        item.setText(text);
        return item;
    }
}
