/*
 * Lists chat messages, using a right-side layout for messages sent by the current user and a
 * left-side layout for everyone else. getViewTypeCount and getItemViewType tell the list about the
 * two layouts, so a recycled row is only reused for a message on the same side. Each row shows the
 * time, the text, the sender name and the avatar.
 */
package com.telvivo.brw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.telvivo.brw.R;
import com.telvivo.brw.util.ImageUtils;
import com.telvivo.brw.util.Utils;

import java.util.Date;
import java.util.List;

/**
 * 聊天消息:对方的在左,自己的在右
 */
public class ChatMsgViewAdapter extends BaseAdapter {
	private Context context;
	private List<EMMessage> datas;

	public ChatMsgViewAdapter(Context context, List<EMMessage> datas) {
		this.context = context;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public EMMessage getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private boolean isMine(int position) {
		// A message is the user's own when its sender equals the chat manager's current user.
		return getItem(position).getFrom().equals(EMChatManager.getInstance().getCurrentUser());
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// 1 for own messages and 0 for others; the value must stay below getViewTypeCount.
		return isMine(position) ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		boolean mine = isMine(position);
		// A recycled view is reused without checking its side again, which relies on the view
		// types above.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					mine ? R.layout.chatting_item_msg_text_right : R.layout.chatting_item_msg_text_left, parent, false);
		}
		// The name shown falls back to the sender id when the message has no "username" attribute.
		EMMessage message = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_sendtime)).setText(Utils.getReleaseDate(new Date(message.getMsgTime())));
		((TextView) convertView.findViewById(R.id.tv_chatcontent)).setText(message.getText());
		// 头像和昵称是发送者发消息时带上的
		String nickname = message.getStringAttribute("username");
		((TextView) convertView.findViewById(R.id.tv_username)).setText(Utils.isEmpty(nickname) ? message.getFrom() : nickname);
		// The avatar goes into the image view for the row's side.
		ImageUtils.displayImageUseHeaderSmallOptions(message.getStringAttribute("headurl"),
				(ImageView) convertView.findViewById(mine ? R.id.iv_rightuserhead : R.id.iv_leftuserhead));
		return convertView;
	}
}
