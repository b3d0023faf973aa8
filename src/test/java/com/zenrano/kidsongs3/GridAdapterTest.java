/*
 * Checks, outside any activity, how GridAdapter draws a tile for each of the statuses START, OVER
 * and PAUSE, with every entry 300 of 1200 bytes in.
 */
package com.zenrano.kidsongs3;

import static com.zenrano.kidsongs3.utils.DownLoadConstant.DOWNLOAD_CONSTANT_OVER;
import static com.zenrano.kidsongs3.utils.DownLoadConstant.DOWNLOAD_CONSTANT_PAUSE;
import static com.zenrano.kidsongs3.utils.DownLoadConstant.DOWNLOAD_CONSTANT_START;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenrano.kidsongs3.adapter.GridAdapter;
import com.zenrano.kidsongs3.bean.DownLoadInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GridAdapterTest {

	@Test
	public void eachTileLooksAsItsStatusSays() {
		ArrayList<DownLoadInfo> list = new ArrayList<DownLoadInfo>();
		for (int status : new int[] { DOWNLOAD_CONSTANT_START, DOWNLOAD_CONSTANT_OVER, DOWNLOAD_CONSTANT_PAUSE }) {
			DownLoadInfo info = new DownLoadInfo();
			info.setStatus(status);
			info.setDownlength(300);
			// 300 of 1200 bytes gives the 25% that the downloading tile must show.
			info.setTotalSize(1200);
			list.add(info);
		}
		// A bare FrameLayout on the application context is enough as a parent for inflating tiles.
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		GridAdapter adapter = new GridAdapter(parent.getContext(), list);
		View downloading = adapter.getView(0, null, parent);
		View downloaded = adapter.getView(1, null, parent);
		View paused = adapter.getView(2, null, parent);

		// Downloading: the progress bar and percent are shown and the download icon is hidden.
		assertEquals(View.VISIBLE, downloading.findViewById(R.id.progressbar).getVisibility());
		assertEquals("25%", ((TextView) downloading.findViewById(R.id.percent)).getText().toString());
		assertEquals(View.GONE, downloading.findViewById(R.id.download_icon).getVisibility());
		// Downloaded: no progress bar or download icon, and btn_song2 as the video icon's
		// background.
		assertEquals(View.GONE, downloaded.findViewById(R.id.progressbar).getVisibility());
		assertEquals(View.GONE, downloaded.findViewById(R.id.download_icon).getVisibility());
		assertEquals(R.drawable.btn_song2, shadowOf(downloaded.findViewById(R.id.video_icon).getBackground()).getCreatedFromResId());
		// Paused: the percent is hidden, the download icon is shown, and bt_no_song3 is the video
		// icon's background.
		assertEquals(View.GONE, paused.findViewById(R.id.percent).getVisibility());
		assertEquals(View.VISIBLE, paused.findViewById(R.id.download_icon).getVisibility());
		assertEquals(R.drawable.bt_no_song3, shadowOf(paused.findViewById(R.id.video_icon).getBackground()).getCreatedFromResId());
	}
}
