/*
 * Asks the server for its newest version with dev_type 2 and compares it with the installed
 * versionCode. When the reply has key "1" and a higher number, the url and notes are stored and
 * UPDATE is sent to the caller's Handler. The caller then calls showNoticeDialog, which reads
 * those stored fields. Network errors are ignored.
 */
package com.telvivo.brw.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.telvivo.brw.http.Communications;
import com.telvivo.brw.http.RequestCallBack;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 检查新版本:服务端的版本号比本应用新时向handler发送UPDATE,再由showNoticeDialog提示用户
 */
public class CheckUpdate {
	public static final int UPDATE = 1;
	private Context context;
	private Handler handler;
	private String url, content;

	public CheckUpdate(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public void checkUpdate() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("dev_type", "2");
		// The class name serves as the request tag, so Communications.cancelRequest("CheckUpdate")
		// drops a pending check.
		Communications.stringRequestData(params, "http://app.example:8080/ROOT1/appjs/app_version.action",
				getClass().getSimpleName(), new RequestCallBack() {
					@Override
					public void onResponse(JSONObject response) {
						JSONObject result = JSONUtil.getJSONObject(response, "result");
						// A missing result object becomes empty, so key reads as "" and no update
						// fires. With 12 installed, a server value of 13 triggers the update and
						// 12 does not.
						if (JSONUtil.getString(result, "key").equals("1")
								&& JSONUtil.getInt(result, "version_code") > versionCode()) {
							url = JSONUtil.getString(result, "url");
							content = JSONUtil.getString(result, "content");
							// The fields are set before the message is sent, so the dialog shown
							// from the handler already sees them.
							handler.sendEmptyMessage(UPDATE);
						}
					}

					@Override
					public void onErrorResponse(String error) {
					}
				});
	}

	private int versionCode() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			// Returning 0 here makes any positive server version_code count as newer.
			return 0;
		}
	}

	public void showNoticeDialog() {
		new AlertDialog.Builder(context).setTitle("发现新版本").setMessage(content)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				}).setNegativeButton("以后再说", null).show();
	}
}
