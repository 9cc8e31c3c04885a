/*
 * A ShareListener giving its toast this one fixed platform name.
 */
package com.telvivo.brw.activity;

/**
 * 分享到微信的结果
 */
class WxShareListener extends ShareListener {
	WxShareListener(ShareActivity activity) {
		super(activity, "微信");
	}
}
