/*
 * Shows the progress of a download in a notification, reading the percentage from the application
 * object. onCreate builds the notification and runs the handler once. Each handler pass redraws
 * when progress has gone up, then starts a thread that posts another message, so the check repeats
 * with no delay. At 100 it cancels the notification, stops the service and posts a final
 * notification whose tap opens the installer. It then starts the install of the downloaded APK.
 * Every update uses notification id 0, so each one replaces the last.
 */
package com.quarero.chamahushi.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.quarero.chamahushi.R;
import com.quarero.chamahushi.app.CMHSApplication;

import java.io.File;

public class VersionService extends Service{

	/**
	 * The last percentage drawn; a pass redraws only when the live value is higher.
	 */
	private int old_process = 0;
	private boolean isFirstStart = false;
	private Notification notification = null;
	private NotificationManager notificationMrg;
	
	@Override
	public IBinder onBind(Intent intent) {
		
		// Returns null, so clients cannot bind; the service only runs when started.
		return null;
	}
	
	@Override
	public void onCreate() {
		
		super.onCreate();
		isFirstStart = true;
		notificationMrg= (NotificationManager)getSystemService(Service.NOTIFICATION_SERVICE);
		initNotify();
		Message message = new Message();
		// The handler is called directly, not posted, so the first progress check runs inside
		// onCreate.
		mHandler.handleMessage(message);
		
	}
	
	/*** 新建通知栏*/
	 public void initNotify(){
		old_process = CMHSApplication.getInstances().getLoading_process();
		
		notification = new Notification();
		// 图标
		notification.icon = R.mipmap.cmhs;
		
		notification.when = System.currentTimeMillis();
		// 提示信息
		notification.tickerText = getResources().getString(R.string.app_name);
		
		// 声音提示
		if (CMHSApplication.getInstances().getLoading_process() > 97)
			notification.defaults |= Notification.DEFAULT_SOUND;
		
		// 状态
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		
		// 指定个性化视图

		notification.contentView = new RemoteViews(this.getPackageName(),
				R.layout.notification_version);
		notification.contentView.setTextViewText(R.id.n_title, "升级提示");
		notification.contentView.setTextViewText(R.id.n_text,
				"当前进度：" + old_process + "% ");
		notification.contentView.setProgressBar(R.id.n_progress, 100,
				old_process, false);
		
		// If the download is already at 100 when the service starts, tapping the notification
		// opens the install intent and the notification then clears itself.
		if (CMHSApplication.getInstances().getLoading_process() == 100) {

			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			Intent intent= FileUtil.getInstance().getInstanllIntent(FileUtil.getInstance().getFile(CheckVersion.apkName),this);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
		    notification.contentIntent = contentIntent;
		}
		//发出通知
		notificationMrg.notify(0, notification);
	}
	 
	 
	@Override
	public void onDestroy() {
		
		super.onDestroy();
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (CMHSApplication.getInstances().getLoading_process() == 100) {
				
				// The progress notification is cancelled first, then a finished one is posted
				// under the same id before the installer starts.
				notificationMrg.cancel(0);
				stopSelf();
				displayNotificationMessage(CMHSApplication.getInstances().getLoading_process());

				FileUtil.getInstance().Instanll(FileUtil.getInstance().getFile(CheckVersion.apkName), VersionService.this);
				return;

			}
			if (CMHSApplication.getInstances().getLoading_process() > old_process) {
				displayNotificationMessage(CMHSApplication.getInstances().getLoading_process());
			}
			// The thread only posts a new message, so the check runs again on the handler's looper
			// right away.
			new Thread() {
				@Override
				public void run() {
					isFirstStart = false;
					Message message = mHandler.obtainMessage();
					mHandler.sendMessage(message);
				}
			}.start();

			// Reads the live value again, which may be above the one just drawn.
			old_process = CMHSApplication.getInstances().getLoading_process();
		}
	};
	
	/** 设置消息，让通知栏不停的展示下载进度 **/
	private void displayNotificationMessage(int process) {

		// 替换提示信息

		notification.contentView.setTextViewText(R.id.n_title, "升级提示");
		notification.contentView.setTextViewText(R.id.n_text, "当前进度：" + process
				+ "% ");
		notification.contentView.setProgressBar(R.id.n_progress, 100, process,
				false);

		// Checks the live progress rather than the process argument, so the tap action appears
		// only when the download has really finished.
		if (CMHSApplication.getInstances().getLoading_process() == 100) {

			// 状态设定为触发一次性，即用户点击了Notification后自动消失
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			// The APK path is the SD path joined with the APK name, whereas initNotify uses
			// FileUtil.getFile.
			Intent intent= FileUtil.getInstance().getInstanllIntent(new File(FileUtil.getInstance().getSDPATH(),CheckVersion.apkName),this);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
		    notification.contentIntent = contentIntent;
		}
		// Re-sending id 0 updates the notification in place.
		notificationMrg.notify(0, notification);
	}
}
