package com.baidu.applicationmanager.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;

/**
 * The focus frame: drawn at its own top-left corner and moved (translated) over the selected cell
 * of the grid that has the focus. Its position is updated before every drawing, and on request.
 */
public class FloatingFocusView extends View implements ViewTreeObserver.OnPreDrawListener {
	private final Paint paint = new Paint();
	private final int[] cellLocation = new int[2];
	private final int[] parentLocation = new int[2];
	private int frameWidth;
	private int frameHeight;

	public FloatingFocusView(Context context) {
		super(context);
		paint.setStyle(Paint.Style.STROKE);
		// The stroke is 4 dp, so on a density-2.0 screen it is 8 px.
		paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
		paint.setColor(Color.YELLOW);
	}

	/**
	 * Moves the frame over the selected cell of the focused grid; without one the frame is hidden.
	 */
	public void updatePosition() {
		View focused = getRootView().findFocus();
		// Only a focused AdapterView has a selected cell, so focus anywhere else hides the frame.
		View cell = focused instanceof AdapterView ? ((AdapterView) focused).getSelectedView() : null;
		View parent = (View) getParent();
		int width = 0;
		int height = 0;
		if (cell != null && parent != null) {
			cell.getLocationInWindow(cellLocation);
			parent.getLocationInWindow(parentLocation);
			// Translation is relative to the laid-out position, so the parent's window offset and
			// the view's own left are both subtracted. For example, a cell at x 300, parent at 100
			// and left 20 give a translation of 180.
			setTranslationX(cellLocation[0] - parentLocation[0] - getLeft());
			setTranslationY(cellLocation[1] - parentLocation[1] - getTop());
			width = cell.getWidth();
			height = cell.getHeight();
		}
		// Only a size change needs a redraw, because a move is done by translation alone.
		if (width != frameWidth || height != frameHeight) {
			frameWidth = width;
			frameHeight = height;
			invalidate();
		}
	}

	@Override
	public boolean onPreDraw() {
		updatePosition();
		// Returning true lets the drawing pass go on.
		return true;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		getViewTreeObserver().addOnPreDrawListener(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		// The listener is removed before super, while still attached, so it is taken off the same
		// observer it was added to.
		getViewTreeObserver().removeOnPreDrawListener(this);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (frameWidth > 0 && frameHeight > 0) {
			// The stroke is centred on the rectangle's edge, so insetting by half keeps it inside
			// the cell. An 8 px stroke gives a 4 px inset.
			float inset = paint.getStrokeWidth() / 2;
			canvas.drawRect(inset, inset, frameWidth - inset, frameHeight - inset, paint);
		}
	}
}
