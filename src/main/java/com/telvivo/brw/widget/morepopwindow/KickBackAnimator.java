/*
 * A TypeEvaluator that eases from the start value to the end value along a back-out curve, passing
 * the end value and then settling on it.
 */
package com.telvivo.brw.widget.morepopwindow;

import android.animation.TypeEvaluator;

/**
 * 弹出时越过终点再回弹的插值(按钮弹出动画)
 */
public class KickBackAnimator implements TypeEvaluator<Float> {
	private static final float OVERSHOOT = 1.70158f;
	private float duration = 0f;

	public void setDuration(float duration) {
		this.duration = duration;
	}

	@Override
	public Float evaluate(float fraction, Float startValue, Float endValue) {
		float t = duration * fraction;
		float change = endValue - startValue;
		// 回弹缓动:t/d从0到1,先冲过终点再回到终点
		float p = t / duration - 1;
		// With p running from -1 to 0, the bracket goes from 0 to 1: at p=-1 it is
		// 1*(-2.70158+1.70158)+1 = 0, giving startValue, and at p=0 it gives endValue, rising
		// above 1 in between.
		return change * (p * p * ((OVERSHOOT + 1) * p + OVERSHOOT) + 1) + startValue;
	}
}
