/*
 * Binds one chat conversation per row through CommonAdapter. The avatar and display name come from
 * the conversation's JSON extra field, with the user name as fallback; the row also shows the last
 * message's text and time and the unread count.
 */
package com.telvivo.brw.adapter;

import android.content.Context;
import android.view.View;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.telvivo.brw.R;
import com.telvivo.brw.util.ImageUtils;
import com.telvivo.brw.util.JSONUtil;
import com.telvivo.brw.util.Utils;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息页的会话列表:对方头像和昵称(会话的扩展字段),最后一条消息,时间,未读数
 */
public class ChatListAdapter<T extends EMConversation> extends CommonAdapter<T> {

	public ChatListAdapter(Context context, List<T> datas, int layoutId) {
		super(context, datas, layoutId);
	}

	@Override
	public void convert(ViewHolder helper, T item) {
		String headurl = "";
		// The default name, kept when the extra field is absent or unreadable, or when its
		// "username" is empty.
		String nickname = item.getUserName();
		if (item.getExtField() != null) {
			try {
				JSONObject ext = new JSONObject(item.getExtField());
				headurl = JSONUtil.getString(ext, "headurl");
				if (!Utils.isEmpty(JSONUtil.getString(ext, "username"))) {
					nickname = JSONUtil.getString(ext, "username");
				}
			} catch (JSONException e) {
				// Bad JSON is only logged, and the defaults stay.
				e.printStackTrace();
			}
		}
		ImageUtils.displayImageUseHeaderSmallOptions(headurl, helper.<android.widget.ImageView> getView(R.id.header));
		helper.setText(R.id.name, nickname);
		EMMessage last = item.getLastMessage();
		// A conversation with no messages shows blank content and time.
		helper.setText(R.id.content, last == null ? "" : last.getText());
		helper.setText(R.id.time, last == null ? "" : Utils.getReleaseDate(new Date(last.getMsgTime())));
		int unread = item.getUnreadMsgCount();
		helper.setText(R.id.count, String.valueOf(unread));
		// The count badge is hidden when nothing is unread.
		helper.getView(R.id.count).setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
	}
}
