/*
 * Shows friends in an expandable list, one group per key of AssortPinyinFriendsList. The
 * constructor adds each friend to the assort's hash list and sorts its keys with
 * LanguageComparator_EN. Every group and child lookup then goes by index into that sorted list.
 * The grouping is built only once, so a changed friend list needs a new adapter or changes made
 * through getAssort.
 */
package com.telvivo.brw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvivo.brw.R;
import com.telvivo.brw.model.FriendsVO;
import com.telvivo.brw.util.ImageUtils;
import com.telvivo.brw.widget.expandablelistview.AssortPinyinFriendsList;
import com.telvivo.brw.widget.expandablelistview.LanguageComparator_EN;

import java.util.List;

/**
 * 好友列表:按昵称拼音首字母分组,组按字母排序
 */
public class FriendsPinyinAdapter extends BaseExpandableListAdapter {
	private Context context;
	private AssortPinyinFriendsList assort = new AssortPinyinFriendsList();

	public FriendsPinyinAdapter(Context context, List<FriendsVO> friends) {
		this.context = context;
		// A null list leaves the adapter with no groups.
		if (friends != null) {
			for (FriendsVO friend : friends) {
				assort.getHashList().add(friend);
			}
		}
		assort.getHashList().sortKeyComparator(new LanguageComparator_EN());
	}

	public AssortPinyinFriendsList getAssort() {
		return assort;
	}

	@Override
	public int getGroupCount() {
		return assort.getHashList().size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Group positions follow the sorted key order, so the same index gives a header and its
		// children.
		return assort.getHashList().getValueListIndex(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return assort.getHashList().getValueListIndex(groupPosition);
	}

	@Override
	public FriendsVO getChild(int groupPosition, int childPosition) {
		return assort.getHashList().getValueIndex(groupPosition, childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Rows are inflated once and then reused; the header text is the group's key.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_group_friends_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.name)).setText(assort.getHashList().getKeyIndex(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_friends, parent, false);
		}
		// childPosition indexes within the group, so (0, 0) is the first friend under the first
		// key.
		FriendsVO friend = getChild(groupPosition, childPosition);
		((TextView) convertView.findViewById(R.id.nickname)).setText(friend.getNick_name());
		ImageUtils.displayImageUseHeaderSmallOptions(friend.getUrl(), (ImageView) convertView.findViewById(R.id.img_face));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets child rows be clicked.
		return true;
	}
}
