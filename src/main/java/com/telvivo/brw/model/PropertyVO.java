/*
 * Holds wallet totals for the personal center as strings: total received, total spent and current
 * balance, with plain accessors.
 */
package com.telvivo.brw.model;

import com.telvivo.brw.base.BaseModel;

/**
* @Description: 个人中心钱包的model
 */
public class PropertyVO  extends BaseModel{

	
	/**
	 * Java serialization compares this id, so changing it breaks reading old serialized instances.
	 */
	private static final long serialVersionUID = -8511963320690755057L;
	
	/**  所有收到的赏金**/
	private String all_get_money;
	/** 所有支出的总金额*/
	private String all_cost_money;
	/** 当前钱包里钱的总数 **/
	private String money;
	
	
	public String getAll_get_money() {
		return all_get_money;
	}
	public void setAll_get_money(String allGetMoney) {
		all_get_money = allGetMoney;
	}
	public String getAll_cost_money() {
		return all_cost_money;
	}
	public void setAll_cost_money(String allCostMoney) {
		all_cost_money = allCostMoney;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	
	
}
