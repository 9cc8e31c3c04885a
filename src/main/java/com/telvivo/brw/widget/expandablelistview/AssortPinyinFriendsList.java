/*
 * Groups FriendsVO entries in a HashList under the upper-case initial of each nickname, which the
 * constructor's KeySort callback computes through getFirstChar.
 */
package com.telvivo.brw.widget.expandablelistview;

import com.telvivo.brw.model.FriendsVO;

import net.sourceforge.pinyin4j.PinyinHelper;

public class AssortPinyinFriendsList {

	private HashList<String, FriendsVO> hashList;

	public AssortPinyinFriendsList() {
		hashList = new HashList<String, FriendsVO>(new KeySort<String, FriendsVO>() {
			public String getKey(FriendsVO value) {
				// 拼音
				return getFirstChar(value.getNick_name());
			}
		});
	}

	/**
	 * Needs a non-empty string. A character with a pinyin reading gives that reading's initial,
	 * upper-cased by subtracting 0x20. An ASCII letter such as b gives B, and anything else, such
	 * as 7, gives #.
	 */
	public String getFirstChar(String value) {
		char[] chars = value.toCharArray();
		char first = chars[0];
		String str = null;
		String[] print = PinyinHelper.toHanyuPinyinStringArray(first);
		if (print == null) {
			if (first >= 'a' && first <= 'z')
				first -= 0x20;
			if (first >= 'A' && first <= 'Z')
				str = String.valueOf(first);
			else
				str = "#";
		} else
			str = String.valueOf((char) (print[0].charAt(0) - 0x20));// 假设取第一个字符的拼音
		return str == null ? "?" : str;
	}

	public HashList<String, FriendsVO> getHashList() {
		return hashList;
	}
}
