/*
 * A ShareListener that passes one fixed platform label for its toast.
 */
package com.telvivo.brw.activity;

/**
 * 分享到QQ的结果
 */
class QqShareListener extends ShareListener {
	QqShareListener(ShareActivity activity) {
		super(activity, "QQ");
	}
}
