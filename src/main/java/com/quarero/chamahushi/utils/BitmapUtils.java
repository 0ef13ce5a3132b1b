/*
 * Prepares images for upload. getSmallBitmap delegates to ImageUtil, and compressImage writes a
 * bitmap as JPEG into a new temp file in the application's cache dir.
 */
package com.quarero.chamahushi.utils;

import android.graphics.Bitmap;

import com.quarero.chamahushi.app.CMHSApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

	public static Bitmap getSmallBitmap(String path) {
		return ImageUtil.getSmallBitmap(path);
	}

	/**
	 * 压缩成200KB以内的JPEG，存到缓存目录，返回该文件
	 */
	public static File compressImage(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Quality drops by 10 at a time from 100, and the loop stops at 10 even if the data is
		// still over 200KB.
		while (baos.size() > 200 * 1024 && quality > 10) {
			baos.reset();
			quality -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		try {
			File file = File.createTempFile("upload", ".jpg", CMHSApplication.getInstances().getCacheDir());
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(baos.toByteArray());
			fos.close();
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			// If writing the file fails, the caller gets null.
			return null;
		}
	}
}
