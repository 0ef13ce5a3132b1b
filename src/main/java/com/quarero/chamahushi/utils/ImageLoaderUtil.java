/*
 * Wraps the image loader singleton from the IM library: one method builds the display options for
 * photos, and another forwards a display call with options and a listener chosen by the caller.
 */
package com.quarero.chamahushi.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.quarero.chamahushi.R;

import io.rong.imageloader.core.DisplayImageOptions;
import io.rong.imageloader.core.ImageLoader;
import io.rong.imageloader.core.listener.ImageLoadingListener;

public class ImageLoaderUtil {

	public static ImageLoader getImageLoader(Context context) {
		// The context is not used; every call returns the same process-wide loader instance.
		return ImageLoader.getInstance();
	}

	/** 动态图片的显示配置 */
	public static DisplayImageOptions getPhotoImageOption() {
		// Empty URIs and failed loads both show default_error. Memory and disk caching avoid
		// reloading. RGB_565 uses half the memory of ARGB_8888 per pixel but has no alpha channel.
		return new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.mipmap.default_error)
				.showImageOnFail(R.mipmap.default_error)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	public static void displayImage(Context context, ImageView imageView, String url,
			DisplayImageOptions options, ImageLoadingListener listener) {
		getImageLoader(context).displayImage(url, imageView, options, listener);
	}
}
