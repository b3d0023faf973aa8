/*
 * Calls the optional listener after the superclass has shown or hidden the controller, so the
 * change has already taken effect when the listener runs; until setOnShownListener is called,
 * nothing is notified.
 */
package com.zenrano.kidsongs3;

import android.content.Context;
import android.widget.MediaController;

/**
 * A MediaController that tells its listener each time it shows or hides.
 */
public class MyMediaController extends MediaController {
	private OnShownListener mOnShownListener;

	public interface OnShownListener {
		public void onShown();
	}

	public MyMediaController(Context context) {
		super(context);
	}

	public void setOnShownListener(OnShownListener listener) {
		mOnShownListener = listener;
	}

	@Override
	public void show(int timeout) {
		super.show(timeout);
		if (mOnShownListener != null) {
			mOnShownListener.onShown();
		}
	}

	@Override
	public void hide() {
		super.hide();
		if (mOnShownListener != null) {
			mOnShownListener.onShown();
		}
	}
}
