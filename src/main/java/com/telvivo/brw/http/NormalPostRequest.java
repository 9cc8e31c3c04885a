/*
 * Sends a Volley POST whose form body Volley builds from the caller's map. The reply is then
 * decoded into a JSONObject using the response's charset and cache headers. A result goes to the
 * stored listener, and any decoding or JSON failure becomes a ParseError for the error listener.
 */
package com.telvivo.brw.http;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
* @Description: POST请求 NormalPostRequest
 */
public class NormalPostRequest extends Request<JSONObject> {

	private Response.Listener<JSONObject> mListener;
	private Map<String, Object> mMap;

	public NormalPostRequest(Map<String, Object> map, String url,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(Method.POST, url, errorListener);

		mListener = listener;
		mMap = map;
	}

	@Override
	protected Map getParams() throws AuthFailureError {
		// The map is returned by reference, so edits the caller makes to it before Volley builds
		// the body change what is sent.
		return mMap;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

		Response<JSONObject> result = null;
		try {
			String jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			// A body that is valid JSON but not an object, such as [1,2], throws JSONException and
			// is turned into a ParseError.
			result = Response.success(new JSONObject(jsonString),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			result = Response.error(new ParseError(e));
		} catch (JSONException je) {
			result = Response.error(new ParseError(je));
		}
		return result;
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		mListener.onResponse(response);
	}

}
