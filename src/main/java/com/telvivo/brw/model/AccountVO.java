/*
 * Holds another user's profile as sent by the server. It has no setters, so its fields are filled
 * only by deserialization. Counts and rates such as good_rate are kept as strings and must be
 * converted before any arithmetic.
 */
package com.telvivo.brw.model;

import com.telvivo.brw.base.BaseModel;

/**
 * @Description: 他人的资料
 */
public class AccountVO extends BaseModel {

	/**
	 * Kept fixed so that instances written by Java serialization can still be read after fields
	 * are added.
	 */
	private static final long serialVersionUID = 5086532956340599200L;

	private String account_id;
	private String nick_name;
	private String url;
	private String gender;
	private String school_name;
	private String good_rate;
	private String release_number;
	private String get_nunmber;
	private String type;
	private String area_name;
	private String is_friend;
	/** 手机号,即聊天账号 **/
	private String account_name;

	public String getAccount_id() {
		return account_id;
	}

	public String getNick_name() {
		return nick_name;
	}

	public String getUrl() {
		return url;
	}

	public String getGender() {
		return gender;
	}

	public String getSchool_name() {
		return school_name;
	}

	public String getGood_rate() {
		return good_rate;
	}

	public String getRelease_number() {
		return release_number;
	}

	public String getGet_nunmber() {
		return get_nunmber;
	}

	public String getType() {
		return type;
	}

	public String getArea_name() {
		return area_name;
	}

	public String getIs_friend() {
		return is_friend;
	}

	public String getAccount_name() {
		return account_name;
	}
}
