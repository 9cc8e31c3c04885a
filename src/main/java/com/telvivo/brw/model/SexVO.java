/*
 * Gender option whose id and name both have setters, so unlike the other models it can be built in
 * code as well as deserialized.
 */
package com.telvivo.brw.model;

import com.telvivo.brw.base.BaseModel;

/**
 * @Description: 性别
 */
public class SexVO extends BaseModel {

	private static final long serialVersionUID = 5047494561086650083L;

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
