/*
 * Callback pair receiving either a parsed JSON result or an error string.
 */
package com.telvivo.brw.http;

import org.json.JSONObject;

/**
* @Description: 请求回调接口
 */
public interface RequestCallBack {
	
	public void onResponse(JSONObject jsonResult);
	
	public void onErrorResponse(String error);
	

}
