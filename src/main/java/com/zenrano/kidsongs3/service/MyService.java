/*
 * Bound service that runs song downloads on a background thread. A client binds, uses the returned
 * binder through MyBinderInterface and calls startPro, which stores the list, item, listener,
 * index and handler in service fields and starts a DownloadTask. stopPro ends the current task,
 * marks the item paused and posts its downloaded length to the caller's handler. A running task
 * reads those shared fields, so a later startPro changes what an earlier task sees.
 */
package com.zenrano.kidsongs3.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.zenrano.kidsongs3.bean.DownLoadInfo;
import com.zenrano.kidsongs3.download.DownloadProgressListener;
import com.zenrano.kidsongs3.download.FileDownloader;
import com.zenrano.kidsongs3.utils.DownLoadConstant;
import com.zenrano.kidsongs3.utils.LogInfo;
import com.zenrano.kidsongs3.utils.SwitchUtil;

import java.io.File;
import java.util.ArrayList;

public class MyService extends Service {

	private DownloadTask task;
	private MyBinder mMyBinder;
	private ArrayList<DownLoadInfo> list;
	private DownLoadInfo mDownLoadInfo;
	private DownloadProgressListener mDownloadProgressListener;
	private int index=0;
	private Handler mHandler;

	public MyService() {
		super();

	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogInfo.log("MyService---->>onCreate");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogInfo.log("MyService---->>onDestroy");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		LogInfo.log("MyService---->>onStart");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogInfo.log("MyService---->>onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		LogInfo.log("MyService---->>onBind");
		// One binder is created on the first bind and returned to every later bind.
		if (mMyBinder == null) {
			mMyBinder = new MyBinder();
		}
		return mMyBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		LogInfo.log("MyService---->>onUnbind");
		return super.onUnbind(intent);
	}

	public class MyBinder extends Binder implements MyBinderInterface {

		@Override
		public void pausePro(String action) {
			LogInfo.log("pausePro---->>" + action);
		}

		@Override
		public void startPro(ArrayList<DownLoadInfo> list, Handler handler, DownloadProgressListener downloadProgressListener,
				int index) {
			MyService.this.list = list;
			mDownLoadInfo = MyService.this.list.get(index);
			mDownloadProgressListener = downloadProgressListener;
			MyService.this.index=index;
			// mHandler must be set before start(), because the DownloadTask constructor passes it
			// to FileDownloader.
			mHandler = handler;
			start(mDownLoadInfo.getDownurl(), new File(mDownLoadInfo.getDownpath()));
		}

		@Override
		public void resumePro(String action) {
			LogInfo.log("resumePro---->>" + action);
		}

		@Override
		public void stopPro(String action,int index,ArrayList<DownLoadInfo> list,Handler handler) {
			exit();
			DownLoadInfo downLoadInfo=list.get(index);
			downLoadInfo.setStatus(DownLoadConstant.DOWNLOAD_CONSTANT_PAUSE);
			// The message has what=1 and carries the item's downloaded length under "size" and its
			// position under "index". It goes to the handler passed to stopPro, not to the one
			// stored by startPro.
			Message message = new Message();
			message.what=1;
			message.getData().putInt("size", downLoadInfo.getDownlength());
			message.getData().putInt("index", index);
			handler.sendMessage(message);
			LogInfo.log("stopPro---->>" + action);
		}
	}

	private void start(String url, File saveDir) {
		// Ends any previous task first, so the task field holds only the newest one.
		exit();
		task = new DownloadTask(url, saveDir);
		new Thread(task).start();
	}

	private void exit() {
		// Does nothing when there is no task; setting task to null lets a repeated call skip the
		// exit.
		if (task != null) {
			LogInfo.log("================>>  exit  <<=================");
			task.exit();
			task = null;
		}
	}

	private final class DownloadTask implements Runnable {
		private String url;
		private File dir;
		private FileDownloader downloader;

		public DownloadTask(String url, File dir) {
			super();
			this.url = url;
			this.dir = dir;
			downloader = new FileDownloader(getApplicationContext(), this.url, this.dir, 3, mHandler);
		}

		/**
		 * downloader is created with the task, so an exit before the thread has started stops it
		 * too.
		 */
		public void exit() {
			if (downloader != null) {
				downloader.exit();
			}
		}

		@Override
		public void run() {
			// The task works only while SwitchUtil.download_url still equals this task's url;
			// otherwise the thread ends at once.
			if (SwitchUtil.download_url!=null&&SwitchUtil.download_url.equals(url)) {
				SwitchUtil.isBack=false;
				try {
					// The total size is stored on the item before downloading, which lets
					// GridAdapter set the bar's max. Any failure is posted to mHandler as a
					// message with what -1.
					mDownLoadInfo.setTotalSize(downloader.getFileSize());
					downloader.download(mDownloadProgressListener, index,mDownLoadInfo);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendMessage(mHandler.obtainMessage(-1));
				}
			}
		}
	}
}
