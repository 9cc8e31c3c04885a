/*
 * Read-only spending record. time and money arrive as strings, so they must be converted before
 * math, for example with Utils.isDouble, which yields 0 for bad text.
 */
package com.telvivo.brw.model;

import com.telvivo.brw.base.BaseModel;

/**
 * @Description: 消费记录
 */
public class ConsumeRecoderVO extends BaseModel {

	private static final long serialVersionUID = 1242053254346177577L;

	private String type;
	private String time;
	private String money;
	private String decrip;

	public String getType() {
		return type;
	}

	public String getTime() {
		return time;
	}

	public String getMoney() {
		return money;
	}

	public String getDecrip() {
		return decrip;
	}
}
