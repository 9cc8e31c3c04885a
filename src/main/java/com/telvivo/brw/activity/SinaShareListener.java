/*
 * A ShareListener whose toast always names this one fixed platform.
 */
package com.telvivo.brw.activity;

/**
 * 分享到新浪微博的结果
 */
class SinaShareListener extends ShareListener {
	SinaShareListener(ShareActivity activity) {
		super(activity, "新浪微博");
	}
}
