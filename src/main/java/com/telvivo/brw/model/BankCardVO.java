/*
 * Read-only bank card record of the current user; it has no setters, so its values come only from
 * deserialization.
 */
package com.telvivo.brw.model;

import com.telvivo.brw.base.BaseModel;

/**
 * @Description: 我的银行卡
 */
public class BankCardVO extends BaseModel {

	private static final long serialVersionUID = 2121516429694195401L;

	private String id;
	private String bankName;
	private String cardNumber;

	public String getId() {
		return id;
	}

	public String getBankName() {
		return bankName;
	}

	public String getCardNumber() {
		return cardNumber;
	}
}
