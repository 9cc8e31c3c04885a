/*
 * Holds one like entry as strings: the liker's account, nickname and avatar, with unchecked
 * getters and setters.
 */
package com.telvivo.brw.model;

import com.telvivo.brw.base.BaseModel;

/**
* @Description: 点赞的model
*/
public class GoodVO  extends BaseModel{

	/**
	 * Java serialization compares this id, so changing it breaks reading previously serialized
	 * instances.
	 */
	private static final long serialVersionUID = 8126500180280220013L;

	/**点赞人的账号**/
	private String good_account;
	/***点赞人的昵称**/
	private String good_name;
	/**点赞人的头像**/
	private String good_head;
	
	public String getGood_account() {
		return good_account;
	}
	public void setGood_account(String good_account) {
		this.good_account = good_account;
	}
	public String getGood_name() {
		return good_name;
	}
	public void setGood_name(String good_name) {
		this.good_name = good_name;
	}
	
	public String getGood_head() {
		return good_head;
	}
	public void setGood_head(String good_head) {
		this.good_head = good_head;
	}
	
	
	
}
