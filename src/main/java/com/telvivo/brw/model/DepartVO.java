/*
 * Read-only college entry holding an id and a name, filled only by deserialization.
 */
package com.telvivo.brw.model;

import com.telvivo.brw.base.BaseModel;

/**
 * @Description: 学院
 */
public class DepartVO extends BaseModel {

	private static final long serialVersionUID = 7108817034344573347L;

	private String depart_id;
	private String depart_name;

	public String getDepart_id() {
		return depart_id;
	}

	public String getDepart_name() {
		return depart_name;
	}
}
