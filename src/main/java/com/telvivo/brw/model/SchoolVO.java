/*
 * School entry filled by deserialization. Only school_name can change afterwards, through its
 * setter, while school_id stays as received.
 */
package com.telvivo.brw.model;

import com.telvivo.brw.base.BaseModel;

/**
 * @Description: 学校
 */
public class SchoolVO extends BaseModel {

	private static final long serialVersionUID = 5806062650175164273L;

	private String school_id;
	private String school_name;

	public String getSchool_id() {
		return school_id;
	}

	public String getSchool_name() {
		return school_name;
	}

	public void setSchool_name(String school_name) {
		this.school_name = school_name;
	}
}
