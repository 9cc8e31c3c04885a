/*
 * City with its nested list of schools, filled only by deserialization. getSchoolInfo returns the
 * held list itself, so changes to that list alter this city.
 */
package com.telvivo.brw.model;

import com.telvivo.brw.base.BaseModel;

import java.util.List;

/**
 * @Description: 城市及其学校
 */
public class CityVO extends BaseModel {

	private static final long serialVersionUID = 7195367958588256668L;

	private String city_id;
	private String city_name;
	private List<SchoolVO> schoolInfo;

	public String getCity_id() {
		return city_id;
	}

	public String getCity_name() {
		return city_name;
	}

	public List<SchoolVO> getSchoolInfo() {
		return schoolInfo;
	}
}
