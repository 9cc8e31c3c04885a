/*
 * Read-only share payload set only by deserialization, whose title, content and url match the
 * parameters of the ShareUtil methods.
 */
package com.telvivo.brw.model;

import com.telvivo.brw.base.BaseModel;

/**
 * @Description: 邀请分享的标题,内容和链接
 */
public class ShareInfoVO extends BaseModel {

	private static final long serialVersionUID = 3920512276402218164L;

	private String title;
	private String content;
	private String url;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getUrl() {
		return url;
	}
}
