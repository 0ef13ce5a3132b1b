// Stand-in for PhotoPicker (com.lidong.photopicker): shows the given photos one at a time (files
// or URLs, through Glide) with their position; "删除" drops the current one. "完成" or back returns
// RESULT_OK with the photos still kept under "preview_result".
package com.lidong.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class PhotoPreviewActivity extends Activity {

    public static final String EXTRA_CURRENT_ITEM = "extra_current_item";
    public static final String EXTRA_PHOTOS = "extra_photos";
    public static final String EXTRA_RESULT = "preview_result";

    private ArrayList<String> mPaths;
    private int mCurrent;
    private TextView mTv_position;
    private ImageView mIv_photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // a copy, as the platform hands over a parcelled one: the caller's list stays as it was
        ArrayList<String> given = getIntent().getStringArrayListExtra(EXTRA_PHOTOS);
        mPaths = given == null ? new ArrayList<String>() : new ArrayList<>(given);
        mCurrent = getIntent().getIntExtra(EXTRA_CURRENT_ITEM, 0);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mTv_position = new TextView(this);
        root.addView(mTv_position);
        mIv_photo = new ImageView(this);
        mIv_photo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(mIv_photo, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(this);
        root.addView(bar);
        addButton(bar, "上一张", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(mCurrent - 1);
            }
        });
        addButton(bar, "下一张", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(mCurrent + 1);
            }
        });
        addButton(bar, "删除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mPaths.isEmpty()) {
                    mPaths.remove(mCurrent);
                }
                if (mPaths.isEmpty()) {
                    finishWithResult();
                } else {
                    show(mCurrent);
                }
            }
        });
        addButton(bar, "完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        setContentView(root);
        show(mCurrent);
    }

    private void addButton(LinearLayout bar, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        bar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }

    private void show(int position) {
        if (mPaths.isEmpty()) {
            mTv_position.setText("0/0");
            return;
        }
        mCurrent = Math.max(0, Math.min(mPaths.size() - 1, position));
        mTv_position.setText((mCurrent + 1) + "/" + mPaths.size());
        Glide.with(this).load(mPaths.get(mCurrent)).into(mIv_photo);
    }

    private void finishWithResult() {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, mPaths));
        finish();
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }
}
