/*
 * Downloads a URL to a file on a new thread and reports the saved path through a Handler on the
 * main looper. On IOException the trace is printed and onSuccess is never called, so callers get
 * no failure signal.
 */
package com.quarero.chamahushi.utils;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImgDownload {

	public interface OnSuccess {
		void onSuccess(String filePath);
	}

	/**
	 * 子线程把图片下载到path目录下，成功后在主线程回调文件路径
	 */
	public static void downloadImg(Context context, final String url, final String path, final OnSuccess onSuccess) {
		// Because the Handler is built from the main looper, onSuccess runs on the UI thread
		// whichever thread called downloadImg.
		final Handler handler = new Handler(context.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				try {
					File dir = new File(path);
					dir.mkdirs();
					// The name comes from url.hashCode(), so the same URL always writes to the
					// same file and replaces any earlier download.
					final File file = new File(dir, "img_" + url.hashCode() + ".jpg");
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					int len;
					// Copies 8 KB chunks until read returns -1 at the end of the stream.
					while ((len = is.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
					}
					fos.close();
					is.close();
					handler.post(new Runnable() {
						@Override
						public void run() {
							onSuccess.onSuccess(file.getPath());
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
