/*
 * Profile of the logged-in user, the type held in MyApplication.inforBean. Editable fields have
 * setters, so a profile edit can update this object in place. account_id, account_name, school_id
 * and the finish and quit counters have no setters, so they change only when a fresh object is
 * deserialized.
 */
package com.telvivo.brw.model;

import com.telvivo.brw.base.BaseModel;

/**
 * @Description: 当前用户的资料
 */
public class InforVO extends BaseModel {

	private static final long serialVersionUID = 765258354938994521L;

	private String account_id;
	private String account_name;
	private String nick_name;
	private String url;
	private String type;
	private String gender;
	private String school_id;
	private String school_name;
	private String area_name;
	private String finish_number;
	private String quit_number;

	public String getAccount_id() {
		return account_id;
	}

	public String getAccount_name() {
		return account_name;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Setters change only this object; nothing here sends the new value to the server or saves it.
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getSchool_id() {
		return school_id;
	}

	public String getSchool_name() {
		return school_name;
	}

	public void setSchool_name(String school_name) {
		this.school_name = school_name;
	}

	public String getArea_name() {
		return area_name;
	}

	public void setArea_name(String area_name) {
		this.area_name = area_name;
	}

	public String getFinish_number() {
		return finish_number;
	}

	public String getQuit_number() {
		return quit_number;
	}
}
