/*
 * A text field with a square search icon on its left, sized by imagewidth, and a hint color taken
 * from hintTextColor.
 */
package com.telvivo.brw.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.EditText;

import com.telvivo.brw.R;

/**
 * 左侧带搜索图标的输入框(imagewidth:图标宽度,hintTextColor:提示文字颜色)
 */
public class SearchEditText extends EditText {

	public SearchEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.searchedit);
		Drawable icon = getResources().getDrawable(R.drawable.search_gray);
		// The size falls back to the icon's own width, and the height gets the same value, so the
		// icon is always square.
		int size = a.getDimensionPixelSize(R.styleable.searchedit_imagewidth, icon.getIntrinsicWidth());
		icon.setBounds(0, 0, size, size);
		setCompoundDrawables(icon, null, null, null);
		// Without the attribute, the current hint color is kept.
		setHintTextColor(a.getColor(R.styleable.searchedit_hintTextColor, getCurrentHintTextColor()));
		a.recycle();
	}
}
