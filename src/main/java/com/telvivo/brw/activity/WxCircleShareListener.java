/*
 * A ShareListener that labels its toast with this fixed platform.
 */
package com.telvivo.brw.activity;

/**
 * 分享到微信朋友圈的结果
 */
class WxCircleShareListener extends ShareListener {
	WxCircleShareListener(ShareActivity activity) {
		super(activity, "微信朋友圈");
	}
}
