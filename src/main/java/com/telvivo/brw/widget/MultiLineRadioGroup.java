/*
 * A flow layout of checkable items inflated from child_layout; it starts a new row when the next
 * item would overflow the width. addAll rebuilds the items. Each item's click listener enforces
 * single choice when single_choice is set, then reports to the listener, while setItemChecked
 * changes the state silently. onMeasure and onLayout run the same wrapping walk and must be
 * changed together.
 */
package com.telvivo.brw.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.telvivo.brw.R;

import java.util.List;

/**
 * 自动换行的一组选项(child_layout),单选或多选
 */
public class MultiLineRadioGroup extends ViewGroup {

	public interface OnCheckedChangedListener {
		void onItemChecked(MultiLineRadioGroup group, int itemPostion, boolean ischecked);
	}

	private int marginHorizontal, marginVertical, childLayout;
	private boolean singleChoice;
	private OnCheckedChangedListener listener;

	public MultiLineRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiLineRadioGroup);
		marginHorizontal = a.getDimensionPixelSize(R.styleable.MultiLineRadioGroup_child_margin_horizontal, 0);
		marginVertical = a.getDimensionPixelSize(R.styleable.MultiLineRadioGroup_child_margin_vertical, 0);
		// The child layout's root must be a CompoundButton, because addAll casts every inflated
		// view to one.
		childLayout = a.getResourceId(R.styleable.MultiLineRadioGroup_child_layout, R.layout.radio_group_child);
		singleChoice = a.getBoolean(R.styleable.MultiLineRadioGroup_single_choice, false);
		a.recycle();
	}

	public void setOnCheckChangedListener(OnCheckedChangedListener listener) {
		this.listener = listener;
	}

	/** 换成这些选项,全部不选 **/
	public void addAll(List<String> values) {
		removeAllViews();
		for (int i = 0; i < values.size(); i++) {
			final int position = i;
			CompoundButton child = (CompoundButton) LayoutInflater.from(getContext()).inflate(childLayout, this, false);
			child.setText(values.get(i));
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The button has already toggled by the time onClick runs, so this is its new
					// state.
					boolean checked = ((CompoundButton) v).isChecked();
					// In single-choice mode, unchecking an item leaves the others alone, so no
					// item may end up checked.
					if (singleChoice && checked) {
						check(position, true);
					}
					if (listener != null) {
						listener.onItemChecked(MultiLineRadioGroup.this, position, checked);
					}
				}
			});
			addView(child);
		}
	}

	/** 选中一项,不通知监听者 **/
	public void setItemChecked(int position) {
		// This calls setChecked directly and skips the click listener, so the listener hears
		// nothing. In multi-choice mode it only adds a check.
		check(position, singleChoice);
	}

	/**
	 * When only is true and the position is outside the children, every item ends up unchecked.
	 */
	private void check(int position, boolean only) {
		for (int i = 0; i < getChildCount(); i++) {
			CompoundButton child = (CompoundButton) getChildAt(i);
			if (i == position) {
				child.setChecked(true);
			} else if (only) {
				child.setChecked(false);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			// A new row starts only when the current row already holds an item, so an item wider
			// than the row sits alone on its own row. For example, with a 300 px width, 120 px
			// items and a 10 px margin, the first two items end at x 130 and 260. Since 260 + 120
			// exceeds 300, the third starts a new row.
			if (x > 0 && x + child.getMeasuredWidth() > width) {
				x = 0;
				y += lineHeight + marginVertical;
				lineHeight = 0;
			}
			x += child.getMeasuredWidth() + marginHorizontal;
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
		// The width is taken from the spec as given. The height is the rows plus the vertical
		// margins plus the padding, limited by the spec.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				resolveSize(y + lineHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x > 0 && x + child.getMeasuredWidth() > width) {
				x = 0;
				y += lineHeight + marginVertical;
				lineHeight = 0;
			}
			child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + child.getMeasuredWidth(),
					getPaddingTop() + y + child.getMeasuredHeight());
			x += child.getMeasuredWidth() + marginHorizontal;
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
	}
}
