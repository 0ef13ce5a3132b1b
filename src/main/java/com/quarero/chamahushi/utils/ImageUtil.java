/*
 * Turns a file or content Uri into a file path by way of the media store's DATA column, and
 * decodes large images downsampled to roughly 480x800.
 */
package com.quarero.chamahushi.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

public class ImageUtil {

	/**
	 * 根据Uri得到图片的路径，取不到时返回null
	 */
	public static String getFileUrl(Context context, Uri uri) {
		// With no scheme or a file scheme, the Uri's own path is already the file path.
		if (uri.getScheme() == null || uri.getScheme().equals("file")) {
			return uri.getPath();
		}
		String path = null;
		try {
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					// Path stays null when the query returns no cursor, returns no row, or throws.
					path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}

	/**
	 * 按480x800左右缩小加载图片
	 */
	public static Bitmap getSmallBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// Example: for 1920x2560, round(4.0) = 4 and round(3.2) = 3, so the ratio is 3. Taking the
		// smaller ratio keeps both sides near or above the target.
		int ratio = Math.min(Math.round(options.outWidth / 480f), Math.round(options.outHeight / 800f));
		// Images smaller than the target give a ratio of 0, which is clamped to 1, meaning no
		// downsampling.
		options.inSampleSize = Math.max(1, ratio);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
