/*
 * Runs the whole app in one Robolectric test against a real MyService. It taps the first song and
 * pumps the main looper until that download leaves START. It then taps again and, if the song
 * finished, opens the player on the path it was given. The tiles are printed as one line whenever
 * they change, so the output reads like a log of the session.
 */
package com.zenrano.kidsongs3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.zenrano.kidsongs3.bean.DownLoadInfo;
import com.zenrano.kidsongs3.service.MyService;
import com.zenrano.kidsongs3.utils.DownLoadConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The app started in Robolectric as the phone's launcher would, then used as a child would: the
 * README's start command runs it (mvn test -Dtest=AppStart); the test command leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Routes bindService for MyService to a service built here, so MainActivity's connection
		// receives a working binder.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyService.class),
				Robolectric.setupService(MyService.class).onBind(new Intent()));
		GridView grid = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.grid);
		print(grid);
		System.out.println("tap song 1");
		grid.performItemClick(null, 0, 0);
		// Download threads post to the main looper. Running one task at a time and printing after
		// each shows every progress step, while sleeping when idle lets those threads post more.
		// The loop ends once song 1 is OVER, or PAUSE after a failure.
		while (((DownLoadInfo) grid.getAdapter().getItem(0)).getStatus() == DownLoadConstant.DOWNLOAD_CONSTANT_START) {
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(5);
			} else {
				shadowOf(Looper.getMainLooper()).runOneTask();
				print(grid);
			}
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		System.out.println("tap song 1");
		// A finished song now opens PlayerActivity; any other status starts no activity, so intent
		// stays null.
		grid.performItemClick(null, 0, 0);
		Intent intent = shadowOf(app).getNextStartedActivity();
		if (intent != null) {
			PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
			VideoView video = player.findViewById(R.id.player);
			System.out.println("PlayerActivity plays " + shadowOf(video).getVideoURIString());
		}
	}

	private String last;

	/** Prints the tiles when they have changed. */
	private void print(GridView grid) {
		// Builds each tile's view through the adapter and adds the percent text only when it is
		// visible; the leading " | " is cut off when printing.
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View tile = grid.getAdapter().getView(i, null, grid);
			TextView percent = tile.findViewById(R.id.percent);
			line.append(" | ").append(((DownLoadInfo) grid.getAdapter().getItem(i)).getName()).append(" status ")
					.append(((DownLoadInfo) grid.getAdapter().getItem(i)).getStatus())
					.append(percent.getVisibility() == View.VISIBLE ? " " + percent.getText() : "");
		}
		// last holds the previous line, so unchanged states are not printed again.
		if (!line.toString().equals(last)) {
			System.out.println(line.substring(3));
		}
		last = line.toString();
	}
}
