/*
 * Read-only entry used both for friends and for friend requests, with apply_content holding the
 * request text. It keeps separate id and account_id fields, all set only by deserialization.
 */
package com.telvivo.brw.model;

import com.telvivo.brw.base.BaseModel;

/**
 * @Description: 好友,好友请求
 */
public class FriendsVO extends BaseModel {

	private static final long serialVersionUID = 2304919080341877566L;

	private String id;
	private String account_id;
	private String nick_name;
	private String url;
	private String apply_content;

	public String getId() {
		return id;
	}

	public String getAccount_id() {
		return account_id;
	}

	public String getNick_name() {
		return nick_name;
	}

	public String getUrl() {
		return url;
	}

	public String getApply_content() {
		return apply_content;
	}
}
