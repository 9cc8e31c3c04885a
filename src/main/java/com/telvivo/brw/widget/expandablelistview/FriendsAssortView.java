/*
 * A vertical index bar of the 26 letters plus "#", drawn in equal slots. Touching or sliding
 * reports the letter under the finger, and releasing reports that the touch ended.
 */
package com.telvivo.brw.widget.expandablelistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 好友列表右侧的字母条,按住或滑过一个字母时回调
 */
public class FriendsAssortView extends View {

	public interface OnTouchAssortListener {
		void onTouchAssortListener(String str);

		void onTouchAssortUP();
	}

	private static final String[] ASSORT = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnTouchAssortListener listener;
	private int selected = -1;

	public FriendsAssortView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.GRAY);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnTouchAssortListener(OnTouchAssortListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each label gets an equal slice of the height. The text size is 70% of the slice, and the
		// baseline sits 80% of the way down the slot.
		float itemHeight = getHeight() / (float) ASSORT.length;
		paint.setTextSize(itemHeight * 0.7f);
		for (int i = 0; i < ASSORT.length; i++) {
			canvas.drawText(ASSORT[i], getWidth() / 2f, itemHeight * (i + 0.8f), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// This maps y to a slot. For example, with height 540, y 45 gives 45/540*27 = 2.25, which
		// is index 2, "C".
		int index = (int) (event.getY() / getHeight() * ASSORT.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// The listener is called only when the slot changes, so sliding within one letter
			// reports it once. Indices outside the bar are skipped.
			if (index >= 0 && index < ASSORT.length && index != selected) {
				selected = index;
				if (listener != null) {
					listener.onTouchAssortListener(ASSORT[index]);
				}
			}
			return true;
		// Up, cancel and any other action end the touch and clear the selection, so the next press
		// reports again.
		default:
			selected = -1;
			if (listener != null) {
				listener.onTouchAssortUP();
			}
			return true;
		}
	}
}
