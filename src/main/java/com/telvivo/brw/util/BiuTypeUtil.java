/*
 * Holds the code tables the app uses for flags and states, and turns some codes into display
 * values. Most enums wrap a string code read through getValue, while ORDER_TYPE and the
 * ORDER_STATUS constants carry the same 0 to 11 order states as ints. getSexImg and
 * getOrderStatusBtn map codes to drawable resources. The two OperateName methods map an order
 * state to a label, and they differ in which states they cover.
 */
package com.telvivo.brw.util;

import com.telvivo.brw.R;

/**
 * 处理软件中所有类型的获取方式
 */
public class BiuTypeUtil {

	/**
	 * Each enum constant below is fixed to the code returned by getValue, so reordering constants
	 * does not change any code; compare by that code, not by ordinal.
	 */
	public enum GOOD {
		GOOD("0"), CANCLE_GOOD("1");
		private final String value;

		private GOOD(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	public enum IS_GOOD {
		UNGOOD("0"), GOODED("1");
		private final String value;

		private IS_GOOD(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	public enum CONSUME_TYPE {
		INCOME("1"), OUTCOME("2"), DEPOSIT("3");
		private final String value;

		private CONSUME_TYPE(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	public enum PAY_TYPE {
		ALI_PAY("0"), EXTRA_PAY("1");
		private final String value;

		private PAY_TYPE(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	public enum SET_NOTICE_TYPE {
		SET_NOTICE("0"), SET_UN_NOTICE("1");
		private final String value;

		private SET_NOTICE_TYPE(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	public enum EVALUATE_TYPE {
		RELEASE_EVALUATE("0"), ACCEPT_EVALUATE("1");
		private final String value;

		private EVALUATE_TYPE(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/******
	 * 信息状态枚举(0参与，1商家未确认被抢，2已确认，3已完成（评价），4详情被删除（快过期），5已认定未付款（过期），6已付款，7已完成 8发布人已取消，9抢单人已取消（已抢），
	 * 10定金退款中（包括抢单人取消），11已过期）
	 **/

	public enum ORDER_TYPE {
		/**
		 * Unlike the other enums, values here are ints, matching the ORDER_STATUS constants one
		 * for one; getOrderStatusBtn turns STATE1 into the string "1" before comparing.
		 */
		STATE0(0),
		STATE1(1), STATE2(2), STATE3(3), STATE4(4), STATE5(5), STATE6(6), STATE7(7), STATE8(8), STATE9(9), STATE10(10), STATE11(
				11);
		private final int value;

		private ORDER_TYPE(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public enum REAL_NAME_VERIFIE_TYPE {
		UN_VERIFIED("0"), ERIFIED("1"), VRIFING("2"), VRIFI_FALSE("3");
		private final String value;

		private REAL_NAME_VERIFIE_TYPE(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	public enum NOTICE_STATUS_TYPE {
		UN_NOTICE("0"), NOTICE("1");
		private final String value;

		private NOTICE_STATUS_TYPE(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	public enum VERIFICATION_TYPE {
		REGIST("10"), FIND_PWD("20");
		private final String value;

		private VERIFICATION_TYPE(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Returns the man drawable for "1", the woman drawable for "0", and 0 for any other code;
	 * value must not be null, because equals is called on it.
	 */
	public static int getSexImg(String value) {
		int res = 0;
		if (value.equals("1")) {
			res = R.drawable.man;
		} else if (value.equals("0")) {
			res = R.drawable.woman;
		}
		return res;
	}

	/**
	 * Int copies of the ORDER_TYPE values, used by the two label methods below.
	 */
	public static final int ORDER_STATUS0 = 0;// 0参与，
	public static final int ORDER_STATUS1 = 1;// 1商家未确认被抢，
	public static final int ORDER_STATUS2 = 2;// 2已确认，
	public static final int ORDER_STATUS3 = 3;// 3已完成（评价）
	public static final int ORDER_STATUS4 = 4;// 4详情被删除（快过期），
	public static final int ORDER_STATUS5 = 5;// 5已认定未付款（过期），
	public static final int ORDER_STATUS6 = 6;// 6已付款，
	public static final int ORDER_STATUS7 = 7;// 7已完成
	public static final int ORDER_STATUS8 = 8;// 8发布人已取消，
	public static final int ORDER_STATUS9 = 9;// 9抢单人已取消（已抢），
	public static final int ORDER_STATUS10 = 10;// 10定金退款中（包括抢单人取消），
	public static final int ORDER_STATUS11 = 11;// 11已过期

	/**
	 * 获取信息类型，（0参与，1商家未确认被抢，2已确认，3已完成（评价），4详情被删除（快过期），5已认定未付款（过期），6已付款，7已完成
	 * 8发布人已取消，9抢单人已取消（已抢），10定金退款中（包括抢单人取消），11已过期
	 */
	public static String getPublishOperateNameByType(int orderType) {
		// Unlisted codes, including negatives and anything above 11, fall through every branch and
		// return this empty string.
		String opearte = "";
		if (orderType == ORDER_STATUS0) {
			opearte = "去付款";
		} else if (orderType == ORDER_STATUS1) {
			opearte = "未被抢";
		} else if (orderType == ORDER_STATUS2) {
			opearte = "进行中";
		} else if (orderType == ORDER_STATUS3) {
			opearte = "确认完成";
		} else if (orderType == ORDER_STATUS4 || orderType == ORDER_STATUS6) {
			opearte = "评价";
		} else if (orderType == ORDER_STATUS5 || orderType == ORDER_STATUS7) {
			opearte = "已完成";
		} else if (orderType == ORDER_STATUS8 || orderType == ORDER_STATUS9) {
			opearte = "已取消";
		} else if (orderType == ORDER_STATUS10) {
			opearte = "退款中";
		} else if (orderType == ORDER_STATUS11) {
			opearte = "已过期";
		}
		return opearte;
	}

	/**
	 * 0参与，1商家未确认被抢，2已确认，3已完成（评价），4详情被删除（快过期），5已认定未付款（过期），6已付款，7已完成
	 * 8发布人已取消，9抢单人已取消（已抢），10定金退款中（包括抢单人取消），11已过期
	 */
	public static String getRushOperateNameByType(int type) {
		// States 0, 1 and 8 have no label here, so they return the empty string, as do unknown
		// codes.
		String opearte = "";
		if (type == ORDER_STATUS2) {
			opearte = "完成";
		} else if (type == ORDER_STATUS3) {
			opearte = "待收款";
		} else if (type == ORDER_STATUS4 || type == ORDER_STATUS5) {
			opearte = "评价";
		} else if (type == ORDER_STATUS6 || type == ORDER_STATUS7) {
			opearte = "已评价";
		} else if (type == ORDER_STATUS10 || type == ORDER_STATUS9) {
			opearte = "已取消";
		} else if (type == ORDER_STATUS11) {
			opearte = "已过期";
		}
		return opearte;
	}

	// 获取订单按钮背景
	public int getOrderStatusBtn(final String status) {
		int backRes = R.drawable.rr_blue_20_bg_rest;
		// ORDER_TYPE.STATE1.getValue() + "" is "1", so only the exact string "1" picks the red
		// background; "01", " 1" or any other value keeps blue, and a null status throws.
		if (status.equals(ORDER_TYPE.STATE1.getValue() + "")) {
			backRes = R.drawable.rr_red_30_bg_rest;
		}
		return backRes;
	}

}
