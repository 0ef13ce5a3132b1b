/*
 * Offers an app update and runs it. setUpVersion compares the server's version string with the
 * installed versionName and shows an update dialog. Its update button calls download, which
 * streams the package to FileUtil's apkName file on a new thread and publishes progress on
 * CMHSApplication. download also starts VersionService to follow that progress.
 */
package com.quarero.chamahushi.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.quarero.chamahushi.app.CMHSApplication;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CheckVersion {

	/** 下载的安装包在FileUtil目录下的文件名 */
	public static String apkName = "chamahushi.apk";

	/**
	 * 服务器版本与当前版本不同时提示升级。强制升级时只能选择立即更新。
	 */
	public static void setUpVersion(final Activity activity, String versionNumber, final String link,
			int type, String changeLog, boolean isForce) {
		String versionName;
		try {
			versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return;
		}
		// Plain string equality: any difference, such as "1.2" against "1.2.0" or an older server
		// version, shows the dialog.
		if (versionNumber.equals(versionName)) {
			return;
		}
		boolean force = isForce || CMHSApplication.getInstances().getUpdate() == 1;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("发现新版本" + versionNumber);
		builder.setMessage(changeLog);
		// A forced dialog cannot be closed with back and has no later button.
		builder.setCancelable(!force);
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				download(activity, link);
			}
		});
		if (!force) {
			builder.setNegativeButton("以后再说", null);
		}
		builder.show();
	}

	/**
	 * 子线程下载安装包并写入下载进度，VersionService显示进度，到100时安装
	 */
	private static void download(final Activity activity, final String link) {
		// Reset before the thread starts, so no value left from an earlier download is read as
		// this one's progress.
		CMHSApplication.getInstances().setLoading_process(0);
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(link).openConnection();
					// This is -1 when the server sends no length; progress then stays at 0 until
					// the final 100.
					long length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(FileUtil.getInstance().getFile(apkName));
					byte[] buffer = new byte[8192];
					long count = 0;
					int len;
					while ((len = is.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
						count += len;
						// 100只在文件写完后设置
						if (length > 0) {
							// For example, 500,000 of 1,000,000 bytes gives 50.
							CMHSApplication.getInstances().setLoading_process((int) Math.min(99, count * 100 / length));
						}
					}
					fos.close();
					is.close();
					CMHSApplication.getInstances().setLoading_process(100);
				} catch (IOException e) {
					e.printStackTrace();
					// The Toast is posted to the UI thread because this code runs on the download
					// thread.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(activity.getApplicationContext(), "下载失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}.start();
		Context context = activity.getApplicationContext();
		// The service starts right away, in parallel with the download thread.
		context.startService(new Intent(context, VersionService.class));
	}
}
