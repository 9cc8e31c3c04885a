/*
 * Describes a top-level task category: its id, its name, three image URLs for the release, home
 * and list screens, and the list of SecondTypeVO subcategories under it. The accessors store and
 * return values exactly as given.
 */
package com.telvivo.brw.model;

import com.telvivo.brw.base.BaseModel;

import java.util.List;

/**
* @Description: 任务类别的model
 */
public class MainTypeVO  extends BaseModel{

	/**
	 * Java serialization compares this id, so changing it breaks reading previously serialized
	 * instances.
	 */
	private static final long serialVersionUID = 1320007288288558572L;
	
	/**母任务的id**/
	private String class_id;
	/**母任务的名称**/
	private String class_name;
	/**每个任务类别的图片**/
	private String class_release_url;
	/**每个母任务下面的说明图片**/
	private String class_home_url;
	/**每个母任务的列表页面顶部图片**/
	private String class_list_url;
	/**子任务的信息**/
	private List<SecondTypeVO> smallInfo;
	
	
	
	public String getClass_home_url() {
		return class_home_url;
	}
	public void setClass_home_url(String classHomeUrl) {
		class_home_url = classHomeUrl;
	}
	public String getClass_release_url() {
		return class_release_url;
	}
	public void setClass_release_url(String classReleaseUrl) {
		class_release_url = classReleaseUrl;
	}
	public String getClass_id() {
		return class_id;
	}
	public void setClass_id(String classId) {
		class_id = classId;
	}
	public String getClass_name() {
		return class_name;
	}
	public void setClass_name(String className) {
		class_name = className;
	}
	/**
	 * Returns the list itself, not a copy, so the caller's changes show up in this object; the
	 * value is null if it was never set.
	 */
	public List<SecondTypeVO> getSmallInfo() {
		return smallInfo;
	}
	public void setSmallInfo(List<SecondTypeVO> smallInfo) {
		this.smallInfo = smallInfo;
	}
	public String getClass_list_url() {
		return class_list_url;
	}
	public void setClass_list_url(String class_list_url) {
		this.class_list_url = class_list_url;
	}
	
	
}
