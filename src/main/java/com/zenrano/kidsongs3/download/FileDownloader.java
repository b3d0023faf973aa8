package com.zenrano.kidsongs3.download;

import android.content.Context;
import android.os.Handler;

import com.zenrano.kidsongs3.DB.DBService;
import com.zenrano.kidsongs3.bean.DownLoadInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Downloads one file with threadNum threads, each fetching its own range with an HTTP Range
 * request. Each thread's downloaded length is kept in filethreaddown, so a download stopped with
 * exit() goes on from where each thread stopped when it is started again.
 */
public class FileDownloader {
	private DBService mDBService;
	private String downloadUrl;
	private File saveFile;
	private DownloadThread[] threads;
	private int fileSize = 0;
	private int downloadSize = 0;
	private volatile boolean exit = false;

	/**
	 * Opens no connection; the file is saved as saveDir/<last part of the url>.
	 */
	public FileDownloader(Context context, String downloadUrl, File saveDir, int threadNum, Handler handler) {
		this.mDBService = DBService.getInstance(context);
		this.downloadUrl = downloadUrl;
		this.saveFile = new File(saveDir, downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1));
		this.threads = new DownloadThread[threadNum];
	}

	/**
	 * Asks the server for the file's length; throws when it cannot get one.
	 */
	public int getFileSize() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
		try {
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("HEAD");
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				fileSize = conn.getContentLength();
			}
		} finally {
			conn.disconnect();
		}
		if (fileSize <= 0) {
			throw new IOException("no file size for " + downloadUrl);
		}
		return fileSize;
	}

	/**
	 * Called after getFileSize. Returns when every thread has ended: after exit() with their
	 * positions kept, or with the whole file and the thread rows deleted. Throws when a range could
	 * not be fetched.
	 */
	public int download(DownloadProgressListener listener, int index, DownLoadInfo info) throws Exception {
		// thread id (from 1) to the length that thread has downloaded
		Map<Integer, Integer> data = mDBService.getData(downloadUrl);
		if (data.size() != threads.length || saveFile.length() != fileSize) {
			mDBService.delete(downloadUrl);
			data.clear();
			for (int i = 1; i <= threads.length; i++) {
				data.put(i, 0);
			}
			mDBService.save(downloadUrl, data, saveFile.getPath(), fileSize);
		}
		RandomAccessFile file = new RandomAccessFile(saveFile, "rw");
		file.setLength(fileSize);
		file.close();
		for (int length : data.values()) {
			downloadSize += length;
		}
		listener.onDownloadSize(downloadSize, index);
		int block = (fileSize + threads.length - 1) / threads.length;
		for (int i = 0; i < threads.length; i++) {
			int end = Math.min(block * (i + 1), fileSize) - 1;
			threads[i] = new DownloadThread(i + 1, block * i, end, data.get(i + 1), listener, index);
			threads[i].start();
		}
		for (DownloadThread thread : threads) {
			thread.join();
		}
		if (!exit) {
			if (downloadSize < fileSize) {
				throw new IOException("download failed: " + downloadUrl);
			}
			mDBService.delete(downloadUrl);
		}
		return downloadSize;
	}

	/**
	 * Stops the threads; each records its position before it ends.
	 */
	public void exit() {
		exit = true;
	}

	private synchronized void append(int size, DownloadProgressListener listener, int index) {
		downloadSize += size;
		listener.onDownloadSize(downloadSize, index);
	}

	private final class DownloadThread extends Thread {
		private int threadId;
		private int start;
		private int end;
		private int downLength;
		private DownloadProgressListener listener;
		private int index;

		public DownloadThread(int threadId, int start, int end, int downLength, DownloadProgressListener listener,
				int index) {
			this.threadId = threadId;
			this.start = start;
			this.end = end;
			this.downLength = downLength;
			this.listener = listener;
			this.index = index;
		}

		@Override
		public void run() {
			try {
				if (start + downLength <= end) {
					HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
					conn.setConnectTimeout(5000);
					conn.setRequestProperty("Range", "bytes=" + (start + downLength) + "-" + end);
					if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
						throw new IOException("no range of " + downloadUrl);
					}
					InputStream in = conn.getInputStream();
					RandomAccessFile out = new RandomAccessFile(saveFile, "rw");
					try {
						out.seek(start + downLength);
						byte[] buffer = new byte[8192];
						int len;
						while (!exit && (len = in.read(buffer)) != -1) {
							out.write(buffer, 0, len);
							downLength += len;
							mDBService.update(downloadUrl, threadId, downLength);
							append(len, listener, index);
						}
					} finally {
						out.close();
						in.close();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				mDBService.updateEnd(downloadUrl, threadId, downLength);
			}
		}
	}
}
