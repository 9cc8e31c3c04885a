/*
 * Carries one task for list and detail screens. It holds the task's identity, text, status, amount
 * and times, people data for the publisher and the accepter, and tag data. It also holds like and
 * comment counts, plus nested lists of images, comments and likes. Every scalar is a String, so
 * numbers, flags and times arrive and leave as text. Every accessor stores or returns exactly what
 * it is given, without validating or copying it.
 */
package com.telvivo.brw.model;

import com.telvivo.brw.base.BaseModel;

import java.util.List;

/**
* @Description: 任务列表数据的model
 */
public class WorkVO  extends BaseModel{


	/**
	 * Java serialization compares this id, so changing it breaks reading instances serialized
	 * under the old value.
	 */
	private static final long serialVersionUID = -7421594059541926217L;
	
	/**  任务的id**/
	private String bill_id;
	/**  任务的编码**/
	private String bill_number;
	/**  任务的标题**/
	private String bill_title;
	/**  任务的描述**/
	private String bill_content;
	/**  任务的状态**/
	private String bill_status;
	/**  任务的金额**/
	private String money;
	/**  任务的发布时间**/
	private String release_time;
	/**  任务的要求结束时间**/
	private String require_time;
	/** 任务是否公开 **/
	private String is_invisible;
	
	
	/** 任务发布者的ID **/
	private String account_id;
	/**
	 * These fields sit beside account_id, whose comment names it the publisher's id. Nothing in
	 * this class links them to the publisher_* fields further down.
	 */
	private String account_name;
	private String gender;
	private String good_rate;
	private String head_url;
	
	/**   标签的id***/
	private String sclass_id;
	/**   标签的name**/
	private String sclass_name;
	
	/** 接单人的id**/
	private String accepter_id;
	/** 接单人的电话**/
	private String accepter_phone;
	/** 接单人的name***/
	private String accepter_name;
	/**  接单人的性别**/
	private String accepter_sex;
	/**  接单人的踩赞率**/
	private String accepter_praise;
	/**  接单人的头像**/
	private String accepter_head;
	/**  接单人的接单时间**/
	private String order_accepttime;
	
	/**点赞的数目**/
	private String good_number;
	/**评论的数目**/
	private String evalute_number;
	/**是否为好的悬赏**/
	private String is_good;
	
	/**将英文转为中文的标签**/
	private String sclass_url;
	
	
	/** 发布者的id**/
	private String publisher_id;
	/** 发布者的name**/
	private String publisher_name;
	/** 发布者的性别**/
	private String publisher_sex;
	/** 发布者的踩赞率**/
	private String publisher_praise;
	/** 发布者的头像**/
	private String publisher_head;
	/** 发布者的电话**/
	private String publisher_phone;
	/** 任务发布者的踩赞率**/
	private String publisher_goodrate;
	
	

	/***任务的图片信息**/
	private List<ImageVO> bill_images;
	
	/**评论的内容**/
	private List<ReplyVO> evalute_list;
	/**点赞的相关内容**/
	private List<GoodVO>good_list;
	/**接单人的滋赞率或者点赞率**/
	private String accept_goodrate;
	/**电话**/
	private String account_mobile;
	
	

	/**
	 * Identifies the task; ids compare as strings, so values such as 7 and 07 count as different.
	 */
	public String getBill_id() {
		return bill_id;
	}

	public void setBill_id(String bill_id) {
		this.bill_id = bill_id;
	}

	public String getBill_number() {
		return bill_number;
	}

	public void setBill_number(String bill_number) {
		this.bill_number = bill_number;
	}

	public String getBill_title() {
		return bill_title;
	}

	public void setBill_title(String bill_title) {
		this.bill_title = bill_title;
	}

	public String getBill_content() {
		return bill_content;
	}

	public void setBill_content(String bill_content) {
		this.bill_content = bill_content;
	}

	/**
	 * Status is free text: this class defines no allowed values and checks no transitions.
	 */
	public String getBill_status() {
		return bill_status;
	}

	public void setBill_status(String bill_status) {
		this.bill_status = bill_status;
	}

	/**
	 * The amount is a string, so parse it before summing and expect the parse to fail on an empty
	 * or null value.
	 */
	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getRelease_time() {
		return release_time;
	}

	public void setRelease_time(String release_time) {
		this.release_time = release_time;
	}

	/**
	 * Both times are unparsed text, and sorting them as strings matches time order only for
	 * fixed-width formats.
	 */
	public String getRequire_time() {
		return require_time;
	}

	public void setRequire_time(String require_time) {
		this.require_time = require_time;
	}

	/**
	 * The flag is a String, so callers decide which values mean public; null means it was never
	 * set.
	 */
	public String getIs_invisible() {
		return is_invisible;
	}

	public void setIs_invisible(String is_invisible) {
		this.is_invisible = is_invisible;
	}


	/**
	 * account_id and publisher_id both hold a publisher id and are set independently, so a reader
	 * must know which one was filled.
	 */
	public String getAccount_id() {
		return account_id;
	}

	public void setAccount_id(String account_id) {
		this.account_id = account_id;
	}

	public String getAccount_name() {
		return account_name;
	}

	public void setAccount_name(String account_name) {
		this.account_name = account_name;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	/**
	 * good_rate, publisher_goodrate, publisher_praise, accepter_praise and accept_goodrate are
	 * five separate rate strings, and each setter touches only its own field.
	 */
	public String getGood_rate() {
		return good_rate;
	}

	public void setGood_rate(String good_rate) {
		this.good_rate = good_rate;
	}

	public String getHead_url() {
		return head_url;
	}

	public void setHead_url(String head_url) {
		this.head_url = head_url;
	}

	public String getSclass_id() {
		return sclass_id;
	}

	public void setSclass_id(String sclass_id) {
		this.sclass_id = sclass_id;
	}

	public String getSclass_name() {
		return sclass_name;
	}

	public void setSclass_name(String sclass_name) {
		this.sclass_name = sclass_name;
	}

	/**
	 * All accepter fields start null and stay null until their setters run, so readers should
	 * check them before display.
	 */
	public String getAccepter_id() {
		return accepter_id;
	}

	public void setAccepter_id(String accepter_id) {
		this.accepter_id = accepter_id;
	}

	public String getAccepter_phone() {
		return accepter_phone;
	}

	public void setAccepter_phone(String accepter_phone) {
		this.accepter_phone = accepter_phone;
	}

	public String getAccepter_name() {
		return accepter_name;
	}

	public void setAccepter_name(String accepter_name) {
		this.accepter_name = accepter_name;
	}

	public String getAccepter_sex() {
		return accepter_sex;
	}

	public void setAccepter_sex(String accepter_sex) {
		this.accepter_sex = accepter_sex;
	}

	public String getAccepter_praise() {
		return accepter_praise;
	}

	public void setAccepter_praise(String accepter_praise) {
		this.accepter_praise = accepter_praise;
	}

	public String getAccepter_head() {
		return accepter_head;
	}

	public void setAccepter_head(String accepter_head) {
		this.accepter_head = accepter_head;
	}

	public String getOrder_accepttime() {
		return order_accepttime;
	}

	public void setOrder_accepttime(String order_accepttime) {
		this.order_accepttime = order_accepttime;
	}

	public String getPublisher_id() {
		return publisher_id;
	}

	public void setPublisher_id(String publisher_id) {
		this.publisher_id = publisher_id;
	}

	public String getPublisher_name() {
		return publisher_name;
	}

	public void setPublisher_name(String publisher_name) {
		this.publisher_name = publisher_name;
	}

	public String getPublisher_sex() {
		return publisher_sex;
	}

	public void setPublisher_sex(String publisher_sex) {
		this.publisher_sex = publisher_sex;
	}

	public String getPublisher_praise() {
		return publisher_praise;
	}

	public void setPublisher_praise(String publisher_praise) {
		this.publisher_praise = publisher_praise;
	}

	public String getPublisher_head() {
		return publisher_head;
	}

	public void setPublisher_head(String publisher_head) {
		this.publisher_head = publisher_head;
	}

	public String getPublisher_phone() {
		return publisher_phone;
	}

	public void setPublisher_phone(String publisher_phone) {
		this.publisher_phone = publisher_phone;
	}

	/**
	 * Returns the live list, not a copy: adding or removing items changes this task's images. The
	 * value is null until set.
	 */
	public List<ImageVO> getBill_images() {
		return bill_images;
	}

	public void setBill_images(List<ImageVO> bill_images) {
		this.bill_images = bill_images;
	}

	public String getPublisher_goodrate() {
		return publisher_goodrate;
	}

	public void setPublisher_goodrate(String publisher_goodrate) {
		this.publisher_goodrate = publisher_goodrate;
	}

	public String getAccept_goodrate() {
		return accept_goodrate;
	}

	public void setAccept_goodrate(String accept_goodrate) {
		this.accept_goodrate = accept_goodrate;
	}

	
	public String getSclass_url() {
		return sclass_url;
	}

	public void setSclass_url(String sclass_url) {
		this.sclass_url = sclass_url;
	}

	public String getAccount_mobile() {
		return account_mobile;
	}

	public void setAccount_mobile(String account_mobile) {
		this.account_mobile = account_mobile;
	}

	/**
	 * Counts are strings that are not tied to list sizes; a good_number of 12 with 3 entries in
	 * good_list is accepted as is.
	 */
	public String getGood_number() {
		return good_number;
	}

	public void setGood_number(String good_number) {
		this.good_number = good_number;
	}

	/**
	 * Likewise, evalute_number is never checked against evalute_list.
	 */
	public String getEvalute_number() {
		return evalute_number;
	}

	public void setEvalute_number(String evalute_number) {
		this.evalute_number = evalute_number;
	}

	public List<ReplyVO> getEvalute_list() {
		return evalute_list;
	}

	/**
	 * Stores the caller's list by reference, so later changes the caller makes to it show up here.
	 */
	public void setEvalute_list(List<ReplyVO> evalute_list) {
		this.evalute_list = evalute_list;
	}

	/**
	 * is_good is text, and this class gives its values no meaning.
	 */
	public String getIs_good() {
		return is_good;
	}

	public void setIs_good(String is_good) {
		this.is_good = is_good;
	}

	public List<GoodVO> getGood_list() {
		return good_list;
	}

	/**
	 * Replaces the whole like list; passing null clears it, and the getter then returns null.
	 */
	public void setGood_list(List<GoodVO> good_list) {
		this.good_list = good_list;
	}

	


	
	
	
}
