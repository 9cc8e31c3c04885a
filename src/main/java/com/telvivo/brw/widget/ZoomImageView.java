/*
 * An ImageView that zooms with a pinch, between 1x and 4x around the fingers' focus point. It
 * starts fit-centered and switches to a matrix on the first pinch. It can only be created in code.
 */
package com.telvivo.brw.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放(1到4倍)的图片
 */
public class ZoomImageView extends ImageView {
	private final Matrix matrix = new Matrix();
	private float scale = 1;
	private final ScaleGestureDetector detector;

	public ZoomImageView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
		detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				// The running total is clamped, then only the ratio is applied. At 3.5x a factor
				// of 1.5 would give 5.25, so it stops at 4 with a step of 4/3.5.
				float next = Math.max(1, Math.min(4, scale * d.getScaleFactor()));
				if (getScaleType() != ScaleType.MATRIX) {
					// Starting from the fit-center matrix keeps the first zoom from jumping.
					matrix.set(getImageMatrix());
					setScaleType(ScaleType.MATRIX);
				}
				matrix.postScale(next / scale, next / scale, d.getFocusX(), d.getFocusY());
				scale = next;
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		detector.onTouchEvent(event);
		// Multi-finger events are consumed here so the base class does not act on them.
		return event.getPointerCount() > 1 || super.onTouchEvent(event);
	}
}
