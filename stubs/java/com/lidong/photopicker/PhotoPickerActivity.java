// Stand-in for PhotoPicker (com.lidong.photopicker): lists the images on the device's storage
// (MediaStore, newest first) with check marks; the given selected paths start ticked and at most
// the max total can be ticked. "完成" returns RESULT_OK with the ticked paths, in the order they
// were ticked, under "select_result".
package com.lidong.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class PhotoPickerActivity extends Activity {

    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_MAX_TOTAL = "max_select_count";
    public static final String EXTRA_SELECTED = "default_list";
    public static final String EXTRA_RESULT = "select_result";

    private final ArrayList<String> mPaths = new ArrayList<>();
    private final ArrayList<String> mSelected = new ArrayList<>();
    private ListView mLv_photos;
    private int mMaxTotal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // In SINGLE mode this stub only caps the ticks at one and still waits for 完成, while the
        // library's single mode returns as soon as a photo is tapped.
        boolean single = getIntent().getSerializableExtra(EXTRA_SELECT_MODE) == SelectModel.SINGLE;
        mMaxTotal = single ? 1 : getIntent().getIntExtra(EXTRA_MAX_TOTAL, 9);
        loadImages();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mLv_photos = new ListView(this);
        mLv_photos.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        ArrayList<String> names = new ArrayList<>();
        for (String path : mPaths) {
            names.add(new File(path).getName());
        }
        mLv_photos.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        ArrayList<String> given = getIntent().getStringArrayListExtra(EXTRA_SELECTED);
        if (given != null) {
            for (String path : given) {
                int i = mPaths.indexOf(path);
                if (i >= 0 && mSelected.size() < mMaxTotal && !mSelected.contains(path)) {
                    mSelected.add(path);
                    mLv_photos.setItemChecked(i, true);
                }
            }
        }
        mLv_photos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = mPaths.get(position);
                if (mSelected.remove(path)) {
                    mLv_photos.setItemChecked(position, false);
                } else if (mSelected.size() >= mMaxTotal) {
                    mLv_photos.setItemChecked(position, false);
                    Toast.makeText(PhotoPickerActivity.this, "最多选择" + mMaxTotal + "张", Toast.LENGTH_SHORT).show();
                } else {
                    mSelected.add(path);
                    mLv_photos.setItemChecked(position, true);
                }
            }
        });
        root.addView(mLv_photos, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button btn_done = new Button(this);
        btn_done.setText("完成");
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, mSelected));
                finish();
            }
        });
        root.addView(btn_done);
        setContentView(root);
    }

    private void loadImages() {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).exists()) {
                    mPaths.add(path);
                }
            }
        } finally {
            cursor.close();
        }
    }
}
