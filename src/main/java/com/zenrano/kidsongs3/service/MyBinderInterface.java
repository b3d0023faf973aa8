/*
 * Actions that MyService's binder offers to bound clients. startPro downloads the list entry at
 * index, and stopPro halts it and reports through the given handler. In MyService, pausePro and
 * resumePro only log.
 */
package com.zenrano.kidsongs3.service;

import android.os.Handler;

import com.zenrano.kidsongs3.bean.DownLoadInfo;
import com.zenrano.kidsongs3.download.DownloadProgressListener;

import java.util.ArrayList;

public interface MyBinderInterface {

	public void pausePro(String action);

	public void startPro(ArrayList<DownLoadInfo> list, Handler handler, DownloadProgressListener downloadProgressListener,
			int index);

	public void resumePro(String action);

	public void stopPro(String action, int index, ArrayList<DownLoadInfo> list, Handler handler);
}
