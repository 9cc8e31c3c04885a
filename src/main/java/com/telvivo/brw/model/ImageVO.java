/*
 * Holds one img_url string, set only by deserialization.
 */
package com.telvivo.brw.model;

import com.telvivo.brw.base.BaseModel;

/**
 * @Description: 活的图片
 */
public class ImageVO extends BaseModel {

	private static final long serialVersionUID = 8688146349302058632L;

	private String img_url;

	public String getImg_url() {
		return img_url;
	}
}
