/*
 * Holds one comment in a thread as strings with unchecked accessors. It carries an id, the related
 * order number, and the replier's account and text. It also carries the account and nickname of
 * the person replied to.
 */
package com.telvivo.brw.model;

import com.telvivo.brw.base.BaseModel;

/**
* @Description: 评论的model
*/
public class ReplyVO  extends BaseModel{

	/**
	 * Java serialization compares this id, so changing it breaks reading previously serialized
	 * instances.
	 */
	private static final long serialVersionUID = -8339794530467275780L;

	/**
	 * Kept apart from reply_id, whose comment marks it as an order number, so the two must not be
	 * used interchangeably.
	 */
	private String id;
	/*** 订单编号**/
	private String reply_id;
	/*** 回复人账号**/
	private String reply_account;
	/**回复的内容**/
	private String reply_content;
	/*** 被评论人的账号**/
	private String evalute_account;
	/*** 被评论人的昵称**/
	private String evalute_name;
	
	
	
	public String getEvalute_account() {
		return evalute_account;
	}
	public void setEvalute_account(String evalute_account) {
		this.evalute_account = evalute_account;
	}
	public String getEvalute_name() {
		return evalute_name;
	}
	public void setEvalute_name(String evalute_name) {
		this.evalute_name = evalute_name;
	}
	public String getReply_id() {
		return reply_id;
	}
	public void setReply_id(String reply_id) {
		this.reply_id = reply_id;
	}
	
	public String getReply_account() {
		return reply_account;
	}
	public void setReply_account(String reply_account) {
		this.reply_account = reply_account;
	}
	public String getReply_content() {
		return reply_content;
	}
	public void setReply_content(String reply_content) {
		this.reply_content = reply_content;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
	
	
}
