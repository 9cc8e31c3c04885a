/*
 * Sends network calls through two static clients shared by the whole app. stringRequestData posts
 * form fields on a Volley queue and passes either the JSON or one fixed error text to a
 * RequestCallBack. uploadFile posts RequestParams through an AsyncHttpClient and forwards each
 * event to an UploadFileCallBack. init must run first, since the queue is created only there. Each
 * request carries a tag, so cancelRequest can drop every pending request with that tag.
 */
package com.telvivo.brw.http;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 网络请求:表单POST(Volley),文件上传(android-async-http)
 */
public class Communications {
	private static RequestQueue queue;
	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void init(Context context) {
		queue = Volley.newRequestQueue(context);
	}

	/**
	 * 以表单字段POST参数,在主线程回调JSON结果或错误信息
	 */
	public static void stringRequestData(HashMap<String, Object> params, String url, String tag,
			final RequestCallBack callBack) {
		NormalPostRequest request = new NormalPostRequest(params, url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						callBack.onResponse(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Every failure reaches the caller as this one message, whatever its
						// cause; the VolleyError itself is dropped.
						callBack.onErrorResponse("网络异常,请稍后再试");
					}
				});
		request.setTag(tag);
		queue.add(request);
	}

	public static void cancelRequest(String tag) {
		// A cancelled Volley request delivers to neither listener, so callers get no callback for
		// it.
		queue.cancelAll(tag);
	}

	public static void uploadFile(RequestParams params, String url, final UploadFileCallBack callBack) {
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				callBack.onSuccess(statusCode, headers, responseBody);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				callBack.onFailure(statusCode, headers, responseBody, error);
			}

			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				// Byte counts are narrowed to int for the callback, so they stay exact only up to
				// Integer.MAX_VALUE.
				callBack.onProgress((int) bytesWritten, (int) totalSize);
			}

			@Override
			public void onRetry(int retryNo) {
				callBack.onRetry(retryNo);
			}
		});
	}
}
