package com.taltedex.calculation.activity;

import com.taltedex.calculation.R;

/**
 * Swaps the layout-one background when the keyboard shows or hides. It assumes layoutOneBinding is
 * non-null, which holds because only that layout registers the listener.
 */
class LayoutUpdateRunnable implements Runnable {

	final LayoutListener listener;
	LayoutUpdateRunnable(LayoutListener listener) {

		this.listener = listener;

	}

	@Override
	public void run() {
		if (listener.activity.isKeyboardShown(listener.view)) {
			listener.activity.layoutOneBinding.rootLayout.setBackgroundColor(-16116964);
		} else {

			listener.activity.layoutOneBinding.rootLayout.setBackgroundResource(R.mipmap.background_ph);

		}

	}

}
