/*
 * Handles the invite-message reply for ShareActivity. It closes the loading dialog, then on key
 * "1" parses the "info" object into activity.shareInfo; otherwise it shows the server's message.
 * shareInfo stays unset when the request fails.
 */
package com.telvivo.brw.activity;

import com.telvivo.brw.http.RequestCallBack;
import com.telvivo.brw.model.ShareInfoVO;
import com.telvivo.brw.util.JSONUtil;
import com.telvivo.brw.util.Utils;
import com.telvivo.brw.widget.DialogFactory;

import org.json.JSONObject;

/**
 * 邀请信息(app_findInviteMessage)放进分享页的shareInfo
 */
class InviteMessageCallback implements RequestCallBack {
	private ShareActivity activity;

	InviteMessageCallback(ShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(JSONObject response) {
		DialogFactory.closeLoadDialog();
		JSONObject result = JSONUtil.getJSONObject(response, "result");
		if (JSONUtil.getString(result, "key").equals("1")) {
			activity.shareInfo = JSONUtil.fromJson(JSONUtil.getJSONObject(result, "info").toString(), ShareInfoVO.class);
		} else {
			activity.showTost(JSONUtil.getString(result, "message"));
		}
	}

	@Override
	public void onErrorResponse(String errorInfo) {
		DialogFactory.closeLoadDialog();
		// An empty error text shows nothing.
		if (!Utils.isEmpty(errorInfo)) {
			activity.showTost(errorInfo);
		}
	}
}
