package com.zenrano.kidsongs3.utils;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;

public class BtnGray {

	/**
	 * Greys the view's background while it is pressed or focused, and shows it as before otherwise.
	 */
	public static void setButtonFocusChanged(View view) {
		view.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					setGray(v, true);
				} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					setGray(v, v.isFocused());
				}
				// Not consumed, so the click still reaches the view.
				return false;
			}
		});
		view.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				setGray(v, hasFocus);
			}
		});
	}

	private static void setGray(View v, boolean gray) {
		Drawable background = v.getBackground();
		if (background != null) {
			if (gray) {
				background.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
			} else {
				background.clearColorFilter();
			}
		}
	}
}
