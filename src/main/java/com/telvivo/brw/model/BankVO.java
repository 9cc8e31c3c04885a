/*
 * Read-only bank entry whose id, name and image_url come only from deserialization.
 */
package com.telvivo.brw.model;

import com.telvivo.brw.base.BaseModel;

/**
 * @Description: 银行
 */
public class BankVO extends BaseModel {

	private static final long serialVersionUID = 6322267364484450329L;

	private String id;
	private String name;
	private String image_url;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImage_url() {
		return image_url;
	}
}
