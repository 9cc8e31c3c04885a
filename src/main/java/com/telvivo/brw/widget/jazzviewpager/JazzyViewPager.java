/*
 * A ViewPager that animates its pages through a page transformer using one of several transition
 * effects. It can also fade pages as they move off center. It keeps adapter objects by position so
 * the view for a position can be found later.
 */
package com.telvivo.brw.widget.jazzviewpager;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.telvivo.brw.R;

import java.util.HashMap;

/**
 * 带翻页动画的ViewPager,动画由TransitionEffect或布局的style属性决定
 */
public class JazzyViewPager extends ViewPager {

	public enum TransitionEffect {
		Standard, Tablet, CubeIn, CubeOut, FlipVertical, FlipHorizontal, Stack, ZoomIn, ZoomOut, RotateUp, RotateDown, Accordion
	}

	private TransitionEffect effect;
	private boolean fadeEnabled;
	private HashMap<Integer, Object> objs = new HashMap<Integer, Object>();

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.JazzyViewPager);
		fadeEnabled = ta.getBoolean(R.styleable.JazzyViewPager_fadeEnabled, false);
		// The style attribute is an index into TransitionEffect and must be 0 to 11; 0 gives
		// Standard.
		setTransitionEffect(TransitionEffect.values()[ta.getInt(R.styleable.JazzyViewPager_style, 0)]);
		ta.recycle();
	}

	public void setTransitionEffect(TransitionEffect effect) {
		this.effect = effect;
		// Every page transform runs through animate with the current effect.
		setPageTransformer(false, new PageTransformer() {
			@Override
			public void transformPage(View page, float position) {
				animate(page, position);
			}
		});
	}

	/** position:页面相对当前页的位置,-1为左边一页,1为右边一页 **/
	private void animate(View page, float position) {
		int width = page.getWidth(), height = page.getHeight();
		// Every property is reset first, because a page is transformed many times and the effect
		// can change. Without this, rotation, scale or pivot left over from an earlier frame or
		// effect would remain.
		page.setRotationX(0);
		page.setRotationY(0);
		page.setRotation(0);
		page.setScaleX(1);
		page.setScaleY(1);
		page.setTranslationX(0);
		page.setPivotX(width / 2f);
		page.setPivotY(height / 2f);
		page.setVisibility(View.VISIBLE);
		// When fading is on, a page a quarter of a page off center is drawn at alpha 0.75.
		page.setAlpha(fadeEnabled ? 1 - Math.abs(position) : 1);
		switch (effect) {
		case Tablet:
			page.setRotationY(30 * position);
			break;
		case CubeIn:
			// The pivot is at the edge that touches the current page, so the pages turn like the
			// faces of a cube.
			page.setPivotX(position > 0 ? 0 : width);
			page.setRotationY(-90 * position);
			break;
		case CubeOut:
			page.setPivotX(position > 0 ? 0 : width);
			page.setRotationY(90 * position);
			break;
		case FlipVertical:
		case FlipHorizontal:
			// 翻过一半的页面藏起来,只显示正面
			page.setTranslationX(-width * position);
			if (effect == TransitionEffect.FlipVertical) {
				page.setRotationX(180 * position);
			} else {
				page.setRotationY(180 * position);
			}
			page.setVisibility(Math.abs(position) < 0.5f ? View.VISIBLE : View.INVISIBLE);
			break;
		case Stack:
			if (position > 0) {
				// Only the page to the right is pinned in place, so the current page slides away
				// while the next one stays put.
				page.setTranslationX(-width * position);
			}
			break;
		case ZoomIn:
		case ZoomOut:
			// ZoomIn shrinks a page to half size when it is a full page off center; ZoomOut grows
			// it to 2x.
			float scale = effect == TransitionEffect.ZoomIn ? 1 - Math.abs(position) / 2 : 1 + Math.abs(position);
			page.setScaleX(scale);
			page.setScaleY(scale);
			break;
		case RotateUp:
		case RotateDown:
			// The page pivots at its top or bottom edge and tilts 15 degrees per page of offset.
			page.setPivotY(effect == TransitionEffect.RotateUp ? 0 : height);
			page.setRotation((effect == TransitionEffect.RotateUp ? -15 : 15) * position);
			break;
		case Accordion:
			page.setPivotX(position > 0 ? 0 : width);
			// The page squeezes horizontally toward the edge it shares with the current page, so a
			// page at 0.5 is half width.
			page.setScaleX(1 - Math.abs(position));
			break;
		default:
			break;
		}
	}

	public void setObjectForPosition(Object obj, int position) {
		objs.put(position, obj);
	}

	/**
	 * Scans the attached children with the adapter's isViewFromObject and returns null when none
	 * matches. An adapter must be set once there are children.
	 */
	public View findViewFromObject(int position) {
		Object obj = objs.get(position);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (getAdapter().isViewFromObject(child, obj)) {
				return child;
			}
		}
		return null;
	}
}
