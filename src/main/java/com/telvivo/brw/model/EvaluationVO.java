/*
 * Holds one evaluation record as plain strings: time, score, content, the evaluator's nickname and
 * bound phone. Each is read and written through a getter and setter pair with no checks.
 */
package com.telvivo.brw.model;

import com.telvivo.brw.base.BaseModel;

/**
* @Description: 评价的model
*/
public class EvaluationVO  extends BaseModel{

	 /**
	  * Java serialization compares this id, so changing it stops instances serialized under the
	  * old value from being read back.
	  */
	 private static final long serialVersionUID = 7573068067255950419L;
	 
	 /***评价的时间**/
	 private String evaluate_time;
	 /**评价的分数**/
	 private String evaluate_score;
	 /**评价的内容**/
	 private String evaluate_content;
	 /**评价人的名字**/
	 private String nick_name;
	 /**评价人绑定的手机号**/
	 private String bind_modile;
	public String getEvaluate_time() {
		return evaluate_time;
	}
	public void setEvaluate_time(String evaluate_time) {
		this.evaluate_time = evaluate_time;
	}
	public String getEvaluate_score() {
		// The score is kept as text, so callers must parse it before doing any arithmetic.
		return evaluate_score;
	}
	public void setEvaluate_score(String evaluate_score) {
		this.evaluate_score = evaluate_score;
	}

	public String getEvaluate_content() {
		return evaluate_content;
	}
	public void setEvaluate_content(String evaluate_content) {
		this.evaluate_content = evaluate_content;
	}
	public String getNick_name() {
		return nick_name;
	}
	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}
	public String getBind_modile() {
		return bind_modile;
	}
	public void setBind_modile(String bind_modile) {
		this.bind_modile = bind_modile;
	}

	 
}
