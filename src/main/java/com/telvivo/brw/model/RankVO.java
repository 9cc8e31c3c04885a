/*
 * Read-only row of the income ranking. number and money stay strings as sent, so sorting or
 * summing them needs parsing first; Utils.isDouble returns 0 for bad text.
 */
package com.telvivo.brw.model;

import com.telvivo.brw.base.BaseModel;

/**
 * @Description: 收入排行
 */
public class RankVO extends BaseModel {

	private static final long serialVersionUID = 7704894828579951789L;

	private String account_id;
	private String number;
	private String nick_name;
	private String url;
	private String money;

	public String getAccount_id() {
		return account_id;
	}

	public String getNumber() {
		return number;
	}

	public String getNick_name() {
		return nick_name;
	}

	public String getUrl() {
		return url;
	}

	public String getMoney() {
		return money;
	}
}
