/*
 * Shows the songs as a grid whose entries are stored through DBService, starts and stops their
 * downloads through the binder of the bound MyService, and opens PlayerActivity for a finished
 * song. Download threads report progress through onDownloadSize, which moves the work to the UI
 * thread. Stops and failures come back as messages to mHandler on the main looper. Both paths
 * change an entry, save it and refresh the adapter. The one list object is shared with the adapter
 * and passed to the service, so entries are changed in place rather than replaced.
 */
package com.zenrano.kidsongs3;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.Toast;

import com.zenrano.kidsongs3.DB.DBService;
import com.zenrano.kidsongs3.adapter.GridAdapter;
import com.zenrano.kidsongs3.bean.DownLoadInfo;
import com.zenrano.kidsongs3.download.DownloadProgressListener;
import com.zenrano.kidsongs3.service.MyBinderInterface;
import com.zenrano.kidsongs3.service.MyService;
import com.zenrano.kidsongs3.utils.DownLoadConstant;
import com.zenrano.kidsongs3.utils.SwitchUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * The launcher: the grid of songs, joined to MyService for downloads and to PlayerActivity.
 */
public class MainActivity extends Activity implements DownloadProgressListener {
	/**
	 * Same order as the grid tiles, so a tile position indexes it directly.
	 */
	private ArrayList<DownLoadInfo> list;
	private GridAdapter mGridAdapter;
	private DBService mDBService;
	/**
	 * Null until the service connection arrives, and again after it drops.
	 */
	private MyBinderInterface mBinder;

	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mBinder = (MyBinderInterface) service;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mBinder = null;
		}
	};

	/**
	 * Bound to the main looper, so messages posted from the service's threads run on the UI
	 * thread, where the list and adapter are touched. A what of 1 carries the index and size of a
	 * stopped download; -1 signals a failed one.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// stopPro has already marked the entry paused.
				DownLoadInfo info = list.get(msg.getData().getInt("index"));
				// Saves the bytes reached so far, so the tile's progress survives a restart; for
				// example, index 2 with size 120000 stores 120000 as that entry's downlength.
				info.setDownlength(msg.getData().getInt("size"));
				mDBService.update(info);
			} else if (msg.what == -1) {
				// A failure leaves the running entry in START, and a tap on a START tile would
				// only stop it; turning every such entry back to PAUSE lets the next tap start it
				// again.
				for (DownLoadInfo info : list) {
					if (info.getStatus() == DownLoadConstant.DOWNLOAD_CONSTANT_START) {
						info.setStatus(DownLoadConstant.DOWNLOAD_CONSTANT_PAUSE);
						mDBService.update(info);
					}
				}
				Toast.makeText(MainActivity.this, R.string.download_failed, Toast.LENGTH_SHORT).show();
			}
			// Runs for both message kinds, so the tiles are redrawn from the changed entries.
			mGridAdapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mDBService = DBService.getInstance(this);
		// First start: one entry per URL in song_urls, named after the text following the last
		// '/'. For example, .../song3.mp4 gives song3.mp4, the same name FileDownloader saves
		// under, so downpath plus name is the finished file.
		if (mDBService.getDownLoadListCount() == 0) {
			list = new ArrayList<DownLoadInfo>();
			for (String url : getResources().getStringArray(R.array.song_urls)) {
				DownLoadInfo info = new DownLoadInfo();
				info.setDownurl(url);
				info.setDownpath(getFilesDir().getPath());
				info.setName(url.substring(url.lastIndexOf('/') + 1));
				info.setStatus(DownLoadConstant.DOWNLOAD_CONSTANT_TOSTART);
				list.add(info);
			}
			mDBService.insert(list);
		} else {
			// Later starts reuse the stored rows, so statuses and progress persist between runs.
			list = mDBService.getDownLoadListData();
		}
		mGridAdapter = new GridAdapter(this, list);
		GridView grid = findViewById(R.id.grid);
		grid.setAdapter(mGridAdapter);
		grid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onTileClick(position);
			}
		});
		// BIND_AUTO_CREATE creates the service if needed; mBinder is usable only after
		// onServiceConnected has run.
		bindService(new Intent(this, MyService.class), conn, BIND_AUTO_CREATE);
	}

	/**
	 * Chooses by status: OVER plays the saved file, START pauses that download, and TOSTART or
	 * PAUSE starts it.
	 */
	private void onTileClick(int position) {
		DownLoadInfo info = list.get(position);
		if (info.getStatus() == DownLoadConstant.DOWNLOAD_CONSTANT_OVER) {
			Intent intent = new Intent(this, PlayerActivity.class);
			// downpath and name together give the path the download wrote to.
			intent.putExtra("play_path", new File(info.getDownpath(), info.getName()).getPath());
			startActivity(intent);
		} else if (info.getStatus() == DownLoadConstant.DOWNLOAD_CONSTANT_START) {
			// The service reports the stopped size back through mHandler.
			mBinder.stopPro("stop", position, list, mHandler);
		} else {
			// MyService runs one download at a time.
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getStatus() == DownLoadConstant.DOWNLOAD_CONSTANT_START) {
					mBinder.stopPro("stop", i, list, mHandler);
				}
			}
			// Marked START and saved before startPro, so the tile shows progress at once and a
			// second tap stops it.
			info.setStatus(DownLoadConstant.DOWNLOAD_CONSTANT_START);
			SwitchUtil.download_url = info.getDownurl();
			mDBService.update(info);
			mBinder.startPro(list, mHandler, this, position);
			mGridAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDownloadSize(final int size, final int index) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				DownLoadInfo info = list.get(index);
				info.setDownlength(size);
				if (size >= info.getTotalSize()) {
					info.setStatus(DownLoadConstant.DOWNLOAD_CONSTANT_OVER);
					mDBService.update(info);
				}
				mGridAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Unbound before super.onDestroy, so the service connection does not outlive the activity.
		unbindService(conn);
		super.onDestroy();
	}
}
