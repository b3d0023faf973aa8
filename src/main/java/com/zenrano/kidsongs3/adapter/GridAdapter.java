/*
 * Binds a list of DownLoadInfo items to grid cells, one inflated video_item view per entry, each
 * showing a song picture, a download icon and a progress bar with a percentage. getView picks each
 * cell's picture by position and which parts are visible by the item's status code. Callers change
 * the status and lengths inside the items and then call setDataList or notifyDataSetChanged to
 * redraw. A null or empty list counts as zero items.
 */
package com.zenrano.kidsongs3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenrano.kidsongs3.R;
import com.zenrano.kidsongs3.bean.DownLoadInfo;
import com.zenrano.kidsongs3.utils.DownLoadConstant;

import java.util.ArrayList;

public class GridAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<DownLoadInfo> downLoadInfos;
	private LayoutInflater mLayoutInflater;

	/**
	 * Holds the child views found in one cell and is stored as that cell's tag, so a recycled cell
	 * skips findViewById.
	 */
	public static class ViewHolder {
		public ImageView download_icon;
		public ImageView video_icon;
		public ProgressBar progressBar;
		public TextView percent;
	}

	public GridAdapter(Context context, ArrayList<DownLoadInfo> downLoadInfos) {
		this.context = context;
		this.downLoadInfos = downLoadInfos;
		this.mLayoutInflater = LayoutInflater.from(this.context);
	}

	/**
	 * Swaps in the list reference without copying it, then asks the grid to redraw; passing null
	 * leaves the grid empty.
	 */
	public void setDataList(ArrayList<DownLoadInfo> list) {
		this.downLoadInfos = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (downLoadInfos != null && downLoadInfos.size() > 0) {
			return downLoadInfos.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		if (downLoadInfos != null && downLoadInfos.size() > 0) {
			return downLoadInfos.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes when the list changes.
		return position;
	}

	/**
	 * Both arrays are indexed by position, so the list must hold at most six entries, each with a
	 * picture for before its song is downloaded and one for after.
	 */
	private int[] notDownloadedImgs = { R.drawable.bt_no_song1, R.drawable.bt_no_song2, R.drawable.bt_no_song3,
			R.drawable.bt_no_song4, R.drawable.bt_no_song5, R.drawable.bt_no_song6 };
	private int[] downloadedImgs = { R.drawable.btn_song1, R.drawable.btn_song2, R.drawable.btn_song3, R.drawable.btn_song4,
			R.drawable.btn_song5, R.drawable.btn_song6 };

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// In normal use this branch is always taken, because getCount returns 0 for an empty list
		// and the grid then asks for no views.
		if (downLoadInfos != null && downLoadInfos.size() > 0) {
			DownLoadInfo mDownLoadInfo = downLoadInfos.get(position);
			ViewHolder mViewHolder = null;
			// A null convertView means there is no cell to recycle, so a new one is inflated;
			// parent supplies layout params, but the view is not attached to it.
			if (convertView == null) {
				mViewHolder = new ViewHolder();
				convertView = mLayoutInflater.inflate(R.layout.video_item, parent, false);
				mViewHolder.video_icon = convertView.findViewById(R.id.video_icon);
				mViewHolder.download_icon = convertView.findViewById(R.id.download_icon);
				mViewHolder.progressBar = convertView.findViewById(R.id.progressbar);
				mViewHolder.percent = convertView.findViewById(R.id.percent);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}

			// Max is set before progress because ProgressBar clamps progress to the current max.
			mViewHolder.progressBar.setMax(mDownLoadInfo.getTotalSize());
			mViewHolder.progressBar.setProgress(mDownLoadInfo.getDownlength());

			// Reads back the clamped values; for example, a total of 2000 and 500 downloaded give
			// 0.25, shown as "25%", with the fraction truncated toward zero.
			float progress = (float) mViewHolder.progressBar.getProgress() / mViewHolder.progressBar.getMax();
			int percent = (int) (progress * 100);
			mViewHolder.percent.setText(percent + "%");

			// Reset on every bind so that a recycled cell which last showed a downloaded picture
			// does not keep it; the OVER case then overwrites it.
			mViewHolder.video_icon.setBackgroundResource(notDownloadedImgs[position]);
			// 状态值见 DownLoadConstant
			// Only START (downloading) shows the bar and percentage; only OVER (finished) hides the
			// download icon and swaps in the downloaded image.
			switch (mDownLoadInfo.getStatus()) {
			case DownLoadConstant.DOWNLOAD_CONSTANT_START:
				mViewHolder.progressBar.setVisibility(View.VISIBLE);
				mViewHolder.percent.setVisibility(View.VISIBLE);
				mViewHolder.download_icon.setVisibility(View.GONE);
				break;
			case DownLoadConstant.DOWNLOAD_CONSTANT_PAUSE:
				mViewHolder.progressBar.setVisibility(View.GONE);
				mViewHolder.percent.setVisibility(View.GONE);
				mViewHolder.download_icon.setVisibility(View.VISIBLE);
				break;
			case DownLoadConstant.DOWNLOAD_CONSTANT_TOSTART:
				mViewHolder.progressBar.setVisibility(View.GONE);
				mViewHolder.percent.setVisibility(View.GONE);
				mViewHolder.download_icon.setVisibility(View.VISIBLE);
				break;
			case DownLoadConstant.DOWNLOAD_CONSTANT_STOP:
				mViewHolder.progressBar.setVisibility(View.GONE);
				mViewHolder.percent.setVisibility(View.GONE);
				mViewHolder.download_icon.setVisibility(View.VISIBLE);

				break;
			case DownLoadConstant.DOWNLOAD_CONSTANT_OVER: // 下载完成
				mViewHolder.progressBar.setVisibility(View.GONE);
				mViewHolder.percent.setVisibility(View.GONE);
				mViewHolder.download_icon.setVisibility(View.GONE);
				mViewHolder.video_icon.setBackgroundResource(downloadedImgs[position]);
				break;
			// An unknown status is drawn the same way as a paused one.
			default:
				mViewHolder.progressBar.setVisibility(View.GONE);
				mViewHolder.percent.setVisibility(View.GONE);
				mViewHolder.download_icon.setVisibility(View.VISIBLE);
				mViewHolder.video_icon.setBackgroundResource(notDownloadedImgs[position]);
				break;
			}
			return convertView;
		} else {
			return null;
		}

	}
}
