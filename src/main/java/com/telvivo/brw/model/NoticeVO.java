/*
 * Read-only announcement of a subcategory, with a title and a body set only by deserialization.
 */
package com.telvivo.brw.model;

import com.telvivo.brw.base.BaseModel;

/**
 * @Description: 小类的公告
 */
public class NoticeVO extends BaseModel {

	private static final long serialVersionUID = 7427761100660044909L;

	private String notice_title;
	private String notice_content;

	public String getNotice_title() {
		return notice_title;
	}

	public String getNotice_content() {
		return notice_content;
	}
}
