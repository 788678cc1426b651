package com.baidu.tv.bdlauncher.widget;

import android.view.animation.Animation;

/**
 * Clears the focus view's shrink overlay when the shrink animation ends; animation start and
 * repeat need no action.
 */
class ShrinkAnimationListener implements Animation.AnimationListener {

	final FocusChangedView focusView;

	ShrinkAnimationListener(FocusChangedView focusView) {
		this.focusView = focusView;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The shrunk card is back at its own size over the card itself: drop the copy.
		focusView.shrinkOverlay.removeAllViews();
	}

}
