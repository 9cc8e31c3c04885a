/*
 * A ShareListener with its own fixed platform label in the toast.
 */
package com.telvivo.brw.activity;

/**
 * 分享到QQ空间的结果
 */
class QzoneShareListener extends ShareListener {
	QzoneShareListener(ShareActivity activity) {
		super(activity, "QQ空间");
	}
}
