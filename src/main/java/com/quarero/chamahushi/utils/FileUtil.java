/*
 * A lazily created singleton that resolves files under the app's own files directory and builds or
 * starts the intent that hands an APK to the system installer.
 */
package com.quarero.chamahushi.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.quarero.chamahushi.app.CMHSApplication;

import java.io.File;

public class FileUtil {

	private static FileUtil mInstance;

	private FileUtil() {

	}

	/**
	 * synchronized so that concurrent first calls cannot create two instances.
	 */
	public static synchronized FileUtil getInstance() {
		if (mInstance == null) {
			mInstance = new FileUtil();
		}
		return mInstance;
	}

	/** 应用的外部文件目录 */
	public String getSDPATH() {
		File dir = CMHSApplication.getInstances().getExternalFilesDir(null);
		// getExternalFilesDir returns null when shared storage is unavailable, and internal
		// storage keeps the returned path non-null.
		if (dir == null) {
			dir = CMHSApplication.getInstances().getFilesDir();
		}
		return dir.getPath();
	}

	public File getFile(String name) {
		return new File(getSDPATH(), name);
	}

	public Intent getInstanllIntent(File file, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The APK MIME type makes the system offer the package installer. FLAG_ACTIVITY_NEW_TASK
		// lets Instanll start it from a context that is not an Activity.
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/** 打开安装界面 */
	public void Instanll(File file, Context context) {
		context.startActivity(getInstanllIntent(file, context));
	}
}
