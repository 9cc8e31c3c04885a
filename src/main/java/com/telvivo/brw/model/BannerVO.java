/*
 * Read-only home carousel item holding two strings, url and href, both set only by
 * deserialization.
 */
package com.telvivo.brw.model;

import com.telvivo.brw.base.BaseModel;

/**
 * @Description: 首页轮播图
 */
public class BannerVO extends BaseModel {

	private static final long serialVersionUID = 3045892408531584147L;

	private String url;
	private String href;

	public String getUrl() {
		return url;
	}

	public String getHref() {
		return href;
	}
}
