/*
 * Describes one subcategory task row with an id, a name and a description, and adds a public clone
 * that delegates to the superclass.
 */
package com.telvivo.brw.model;

import com.telvivo.brw.base.BaseModel;

/**
* @Description: 二级任务的model,也是二级任务页面的listView的model
 */
public class SecondTypeVO  extends BaseModel{
	
	
	private static final long serialVersionUID = -8022870446269796417L;
	/**  任务的id**/
	private String small_title_id;
	/**  任务名称**/
	private String title_name;
	/** 任务的描述**/
	private String class_remind;
	
	public String getSmall_title_id() {
		return small_title_id;
	}
	public void setSmall_title_id(String small_title_id) {
		this.small_title_id = small_title_id;
	}
	public String getTitle_name() {
		return title_name;
	}
	public void setTitle_name(String title_name) {
		this.title_name = title_name;
	}
	public String getClass_remind() {
		return class_remind;
	}
	public void setClass_remind(String class_remind) {
		this.class_remind = class_remind;
	}
	@Override
	public Object clone() {
		// If the superclass refuses with CloneNotSupportedException, the stack trace is printed
		// and null is returned. Callers must check the result before casting and using it.
		Object obj = null;
		try {
			obj = super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
}
