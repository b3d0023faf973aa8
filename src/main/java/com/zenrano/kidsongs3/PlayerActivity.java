/*
 * Plays one video full screen from the path in the play_path intent extra, with a custom media
 * controller whose visibility also shows or hides the back button. Playback starts in onStart.
 * onPause records the position and stops the player, and onResume reloads the video and seeks back
 * when a position was recorded. Leaving by the back button or the back key sets
 * GlobalConstant.isNeedToShowInterAd to false, while finishing at the end of the video leaves it
 * unchanged.
 */
package com.zenrano.kidsongs3;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.VideoView;

import com.zenrano.kidsongs3.utils.BtnGray;
import com.zenrano.kidsongs3.utils.LogInfo;
import com.umeng.analytics.MobclickAgent;

public class PlayerActivity extends Activity {
	private MyMediaController mc;
	private VideoView player;
	private ImageView back;
	private Uri uri;
	private String video_path;

	/**
	 * -1 means no saved position. onPause stores milliseconds here, and onResume resets it to -1
	 * after seeking.
	 */
	private int mPositionWhenPaused = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_player);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		video_path = getIntent().getStringExtra("play_path");
		uri = Uri.parse(video_path);
		LogInfo.log("uri  =====" + uri);
		back = findViewById(R.id.video_back);
		BtnGray.setButtonFocusChanged(back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GlobalConstant.isNeedToShowInterAd = false;
				finish();
			}
		});

		player = findViewById(R.id.player);
		mc = new MyMediaController(this);
		mc.setOnShownListener(new MyMediaController.OnShownListener() {

			@Override
			public void onShown() {
				// Called by the controller when it shows or hides, so the back button appears and
				// disappears with it.
				if (mc.isShowing()) {
					back.setVisibility(View.VISIBLE);
				} else {
					back.setVisibility(View.GONE);
				}
			}
		});
		player.setMediaController(mc);
		player.requestFocus();
		player.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
	}

	@Override
	protected void onStart() {
		// On first launch mPositionWhenPaused is -1, so only this start runs. After a stop,
		// onStart and then onResume both load the video, and the second load is the one that
		// seeks.
		player.setVideoURI(uri);
		player.start();
		super.onStart();
	}

	@Override
	protected void onResume() {
		// 当前进度。一般应该 < 总长度
		if (mPositionWhenPaused >= 0) {
			// onPause stopped playback entirely and onStart runs only after a stop, so the video is
			// loaded again here before the saved position applies to it.
			player.setVideoURI(uri);
			player.start();
			// The seek follows start so the position applies to the freshly loaded video.
			player.seekTo(mPositionWhenPaused);
			mPositionWhenPaused = -1;
		}
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		// 暂停的时候记录位置
		mPositionWhenPaused = player.getCurrentPosition();
		// 需要真正停止掉播放
		player.stopPlayback();
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onBackPressed(){
		GlobalConstant.isNeedToShowInterAd = false;
		super.onBackPressed();
	}
}
