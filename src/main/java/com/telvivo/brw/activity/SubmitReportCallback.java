/*
 * Handles the server reply to a report submission for ReportActivity. It closes the loading
 * dialog, then on key "1" shows a confirmation and finishes the activity; otherwise it shows the
 * server's message.
 */
package com.telvivo.brw.activity;

import com.telvivo.brw.http.RequestCallBack;
import com.telvivo.brw.util.JSONUtil;
import com.telvivo.brw.util.Utils;
import com.telvivo.brw.widget.DialogFactory;

import org.json.JSONObject;

/**
 * 举报提交的结果:成功则关闭举报页
 */
class SubmitReportCallback implements RequestCallBack {
	private ReportActivity activity;

	SubmitReportCallback(ReportActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(JSONObject response) {
		DialogFactory.closeLoadDialog();
		JSONObject result = JSONUtil.getJSONObject(response, "result");
		if (JSONUtil.getString(result, "key").equals("1")) {
			activity.showTost("举报已提交");
			activity.finish();
		} else {
			activity.showTost(JSONUtil.getString(result, "message"));
		}
	}

	@Override
	public void onErrorResponse(String errorInfo) {
		// Both outcomes close the dialog first; an empty error text shows nothing.
		DialogFactory.closeLoadDialog();
		if (!Utils.isEmpty(errorInfo)) {
			activity.showTost(errorInfo);
		}
	}
}
