/*
 * An ImageView that draws its bitmap as a circle. It can add an outer and an inner border band,
 * each border_thickness wide.
 */
package com.telvivo.brw.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.telvivo.brw.R;

/**
 * 圆形图片,可带内外两圈边框(border_thickness,border_inside_color,border_outside_color)
 */
public class RoundImageView extends ImageView {
	private int borderThickness, insideColor, outsideColor;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
		borderThickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness, 0);
		insideColor = a.getColor(R.styleable.roundedimageview_border_inside_color, 0);
		outsideColor = a.getColor(R.styleable.roundedimageview_border_outside_color, 0);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		// Drawables that are not bitmaps, and a view not yet laid out, fall back to normal
		// drawing.
		if (!(drawable instanceof BitmapDrawable) || getWidth() == 0) {
			super.onDraw(canvas);
			return;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// The circle fits the shorter side: a 100×80 view gives center (50, 40) and radius 40.
		float radius = Math.min(cx, cy);
		paint.setStyle(Paint.Style.FILL);
		if (borderThickness > 0) {
			paint.setShader(null);
			paint.setColor(outsideColor);
			canvas.drawCircle(cx, cy, radius, paint);
			paint.setColor(insideColor);
			canvas.drawCircle(cx, cy, radius - borderThickness, paint);
			// The two rings take two thicknesses. With radius 40 and thickness 3, the outer color
			// shows from 37 to 40, the inner color from 34 to 37, and the image gets radius 34.
			radius -= 2 * borderThickness;
		}
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix matrix = new Matrix();
		// The bitmap's shorter side is scaled to the diameter and centered, and the rest is
		// cropped. In the example view, a 200×100 bitmap at radius 34 scales by 0.68 to 136×68 and
		// shifts by (-18, 6).
		float scale = 2 * radius / Math.min(bitmap.getWidth(), bitmap.getHeight());
		matrix.setScale(scale, scale);
		matrix.postTranslate(cx - bitmap.getWidth() * scale / 2, cy - bitmap.getHeight() * scale / 2);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		canvas.drawCircle(cx, cy, radius, paint);
		// The shader is cleared so the shared paint does not keep this bitmap for the next border
		// fill.
		paint.setShader(null);
	}
}
