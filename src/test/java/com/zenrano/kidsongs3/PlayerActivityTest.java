/*
 * Checks PlayerActivity against Robolectric's shadow VideoView. It covers four behaviours: the
 * play_path extra is what plays; the back button follows the media controller and leaves the
 * player; the playing position survives a stop and restart; and the end of the video closes the
 * activity.
 */
package com.zenrano.kidsongs3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

	/**
	 * Every test opens the player on the same path, run through create, start and resume.
	 */
	private ActivityController<PlayerActivity> open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class);
		intent.putExtra("play_path", "/data/song1.mp4");
		return Robolectric.buildActivity(PlayerActivity.class, intent).setup();
	}

	@Test
	public void playsThePathAndItsBackButtonFollowsTheControllerAndLeaves() throws Exception {
		PlayerActivity activity = open().get();
		VideoView player = activity.findViewById(R.id.player);
		View back = activity.findViewById(R.id.video_back);
		assertEquals("/data/song1.mp4", shadowOf(player).getVideoURIString());
		assertEquals(ShadowVideoView.START, shadowOf(player).getCurrentVideoState());
		assertEquals(View.GONE, back.getVisibility());

		// What VideoView does with its controller once the video is prepared.
		Field field = PlayerActivity.class.getDeclaredField("mc");
		field.setAccessible(true);
		MyMediaController mc = (MyMediaController) field.get(activity);
		// With a player and anchor attached, show and hide can run, and the back button must
		// follow the controller's visibility.
		mc.setMediaPlayer(player);
		mc.setAnchorView(player);
		mc.show();
		assertEquals(View.VISIBLE, back.getVisibility());
		mc.hide();
		assertEquals(View.GONE, back.getVisibility());

		// Set beforehand, so the click is seen to clear it.
		GlobalConstant.isNeedToShowInterAd = true;
		back.performClick();
		assertTrue(activity.isFinishing());
		assertFalse(GlobalConstant.isNeedToShowInterAd);
	}

	@Test
	public void pauseThenResumeGoesOnFromThePosition() {
		ActivityController<PlayerActivity> controller = open();
		VideoView player = controller.get().findViewById(R.id.player);
		// 4200 ms is the position that must come back after the stop.
		player.seekTo(4200);
		controller.pause().stop();
		assertEquals(ShadowVideoView.STOP, shadowOf(player).getCurrentVideoState());
		// Zeroing the position makes a 4200 after resume possible only if the position was kept
		// across the stop.
		player.seekTo(0); // the video is loaded again from its start
		controller.restart().resume();
		assertEquals(4200, player.getCurrentPosition());

		controller.pause().resume(); // paused without a stop, as behind a dialog
		// Without a stop, the video stays in START and keeps its position.
		assertEquals(ShadowVideoView.START, shadowOf(player).getCurrentVideoState());
		assertEquals(4200, player.getCurrentPosition());
	}

	@Test
	public void theEndOfTheVideoLeaves() {
		PlayerActivity activity = open().get();
		// Fires the activity's completion listener, as VideoView does when a video ends.
		shadowOf((VideoView) activity.findViewById(R.id.player)).getOnCompletionListener().onCompletion(null);
		assertTrue(activity.isFinishing());
	}
}
