package com.telvivo.brw.http;

import org.apache.http.Header;

/**
* @Description: 上传文件回调接口
 */
public interface UploadFileCallBack {
	
	/**
	 * 上传失败的回调
	 * **/
    public void onFailure(int statusCode, Header[] headers,
            byte[] responseBody, Throwable error);

	/**
	 * 上传成功的回调
	 * **/
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody);
    /**
     * 上传的进度
     * **/
    public void onProgress(int bytesWritten, int totalSize);
    /**
     * 上传重试的回调
     * **/
    public void onRetry(int retryNo);
    
}
