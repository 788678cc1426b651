/*
 * Draws card focus effects on two overlay containers stacked in a FrameLayout. When a card gains
 * focus, a bitmap snapshot of it is placed over the card's centre at the focused size and scaled
 * up from 1.0 to 1.1. When a card loses focus, its snapshot plays in the other overlay, scaling
 * from 1.1 down to 1.0, with a ShrinkAnimationListener attached. Using two overlays lets the
 * shrink and the enlarge play at once. Any touch clears both overlays.
 */
package com.baidu.tv.bdlauncher.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.tv.bdlauncher.R;
import com.baidu.tv.utils.Logger;

public class FocusChangedView extends FrameLayout implements View.OnTouchListener {

	private static final String TAG = "FocusView";

	FocusChangedContainer shrinkOverlay;
	private FocusChangedContainer focusOverlay;

	public FocusChangedView(Context context) {
		super(context);
		initOverlays();
	}

	public FocusChangedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initOverlays();
	}

	private void initOverlays() {
		// Use two different views to show focus enlarge/shrink animations.
		shrinkOverlay = new FocusChangedContainer(this, getContext());
		shrinkOverlay.setVisibility(VISIBLE);
		addView(shrinkOverlay);

		// Added after the shrink overlay, so the enlarged card is drawn on top of a card that is
		// shrinking.
		focusOverlay = new FocusChangedContainer(this, getContext());
		focusOverlay.setVisibility(VISIBLE);
		addView(focusOverlay);
		
		setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Removing the snapshots and resetting both backgrounds to the transparent drawable leaves
		// no scaled image over the real views.
		focusOverlay.removeAllViews();
		shrinkOverlay.removeAllViews();
		shrinkOverlay.setBackgroundResource(R.drawable.transparent);
		focusOverlay.setBackgroundResource(R.drawable.transparent);
		// Returning false leaves the touch unconsumed, so it still reaches normal handling.
		return false;
	}
	
	public static Bitmap captureViewBitmap(View view) {
		Bitmap bitmap = null;
		try {
			view.buildDrawingCache();
			// The snapshot is copied from the view's drawing cache; any exception is logged and
			// the method returns null, which showOverlay then ignores.
			bitmap = Bitmap.createBitmap(view.getDrawingCache());
		} catch (Exception e) {
			Logger.error(TAG, e.toString(), e);
		}
		return bitmap;
	}
	
	public void showOverlay(Bitmap viewBitmap, View sourceView, IntPair cardSize, boolean enlarge) {
		// A null bitmap or a view with zero width or height, for example one not yet laid out,
		// shows nothing.
		if (viewBitmap != null && sourceView.getWidth() > 0 && sourceView.getHeight() > 0) {
			Rect sourceViewRect = new Rect();
			sourceView.getGlobalVisibleRect(sourceViewRect);
			Logger.debug(TAG, "sourceViewRect = " + sourceViewRect);
			// The centre comes from the view's visible rect in window coordinates, e.g. left 100,
			// top 50, 300 by 200 gives (250, 150).
			Point sourceViewCenter = new Point(sourceViewRect.left
					+ sourceViewRect.width() / 2, sourceViewRect.top
					+ sourceViewRect.height() / 2);

			if (enlarge) {
				showEnlarged(viewBitmap, sourceViewCenter, cardSize);
			} else {
				showShrunk(viewBitmap, sourceViewCenter, cardSize);
			}
		}
	}

	private void showEnlarged(Bitmap viewBitmap, Point viewCenter, IntPair cardSize) {
		// Only one focused snapshot is kept at a time.
		focusOverlay.removeAllViews();
		
		// Resize focus overlay.
		FrameLayout.LayoutParams params = (LayoutParams) focusOverlay
				.getLayoutParams();
		params.width = cardSize.first;
		params.height = cardSize.second;
		// Margins centre the overlay on that point. A 330 by 220 card at (250, 150) gets
		// leftMargin 85 and topMargin 40, relative to this FrameLayout.
		params.leftMargin = viewCenter.x - cardSize.first / 2;
		params.topMargin = viewCenter.y - cardSize.second / 2;
		focusOverlay.setLayoutParams(params);

		// Set image view layout params and add image view to overlay.
		ImageView imgView = new ImageView(getContext());
		imgView.setImageBitmap(viewBitmap);
		// FIT_XY stretches the snapshot to exactly the card size given.
		imgView.setScaleType(ImageView.ScaleType.FIT_XY);
		LinearLayout.LayoutParams imgLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		focusOverlay.addView(imgView, imgLayoutParams);

		// Animate focus overlay.
		Animation animation = createScaleAnimation(1.0f, 1.0f, 1.1f, 1.1f, 100);
		focusOverlay.startAnimation(animation);
	}

	private void showShrunk(Bitmap viewBitmap, Point viewCenter, IntPair unfocusedCardSize) {
		Logger.debug(TAG, "scaleSmall...");
		shrinkOverlay.removeAllViews();
		FrameLayout.LayoutParams shrinkLayoutParams = (LayoutParams) shrinkOverlay.getLayoutParams();
		// The shrink overlay takes the unfocused size given, centred the same way as the enlarged
		// one.
		shrinkLayoutParams.width = unfocusedCardSize.first;
		shrinkLayoutParams.height = unfocusedCardSize.second;
		shrinkLayoutParams.leftMargin = viewCenter.x - unfocusedCardSize.first / 2;
		shrinkLayoutParams.topMargin = viewCenter.y - unfocusedCardSize.second / 2;
		shrinkOverlay.setLayoutParams(shrinkLayoutParams);

		// Set image view layout params and add image view to overlay.
		ImageView imgView = new ImageView(getContext());
		imgView.setImageBitmap(viewBitmap);
		imgView.setScaleType(ImageView.ScaleType.FIT_XY);
		LinearLayout.LayoutParams imgLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		shrinkOverlay.addView(imgView, imgLayoutParams);

		// Animate scale overlay.
		Animation scaleAnim = createScaleAnimation(1.1f, 1.1f, 1.0f, 1.0f, 100);
		shrinkOverlay.setAnimation(scaleAnim);
		// The listener is attached before start(), so it is in place when the animation ends.
		scaleAnim.setAnimationListener(new ShrinkAnimationListener(this));
		scaleAnim.start();
	}

	private Animation createScaleAnimation(float fromX, float fromY, float toX,
			float toY, long duration) {
		// Parameters come in as (fromX, fromY, toX, toY) but ScaleAnimation takes (fromX, toX,
		// fromY, toY), so they are reordered here. The 0.5 relative pivots scale about the view's
		// centre.
		Animation scaleAnim = new ScaleAnimation(fromX, toX, fromY, toY,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		scaleAnim.setFillAfter(true);
		scaleAnim.setInterpolator(new DecelerateInterpolator());
		scaleAnim.setDuration(duration);
		return scaleAnim;
	}

}
