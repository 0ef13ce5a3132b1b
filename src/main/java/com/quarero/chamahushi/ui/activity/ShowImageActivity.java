/*
 * Displays one image from the "image_url" intent extra through the shared ImageLoader, showing a
 * placeholder while loading, for an empty address and on failure.
 */
package com.quarero.chamahushi.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.quarero.chamahushi.R;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;

import io.rong.imageloader.core.DisplayImageOptions;
import io.rong.imageloader.core.ImageLoader;

public class ShowImageActivity extends BaseActivity{
	private String mImageUrl;
	private ImageView mPhotoView;
	private ImageLoader loader;
	private DisplayImageOptions options;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setTranslucentStatus();
        setContentView(R.layout.activity_show_image);
		loader = ImageLoader.getInstance();
		// One placeholder covers all three states; memory and disk caching let reopening the same
		// URL skip the download, and RGB_565 uses two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.tx_caise)
				.showImageForEmptyUri(R.mipmap.tx_caise)
				.showImageOnFail(R.mipmap.tx_caise)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
        initViews();
    }

    private void initViews() {
		mImageUrl = getIntent().getStringExtra("image_url");
		mPhotoView = (ImageView) findViewById(R.id.image);
		findViewById(R.id.line_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// A null or empty URL shows the placeholder set by showImageForEmptyUri instead of loading
		// anything.
		loader.displayImage(mImageUrl, mPhotoView, options);
	}
}
