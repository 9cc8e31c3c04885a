/*
 * Shows a one-to-one text chat with the peer named by the "userName" extra. History comes from the
 * chat SDK helper and the peer's unread count is cleared. The peer's account_id is looked up on
 * the server by phone id. The adapter, peer name, peer avatar, account_id and message list are
 * static, so they are shared through the class and each new instance overwrites them. Pulling down
 * loads an older page of up to 20 messages and rebuilds the list. Sending goes through the helper,
 * and on success the whole conversation is reloaded.
 */
package com.telvivo.brw.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivo.brw.R;
import com.telvivo.brw.adapter.ChatMsgViewAdapter;
import com.telvivo.brw.base.BaseActivity;
import com.telvivo.brw.datastructs.MyApplication;
import com.telvivo.brw.http.Communications;
import com.telvivo.brw.http.RequestCallBack;
import com.telvivo.brw.other.huanxin.HXSDKHelper;
import com.telvivo.brw.util.JSONUtil;
import com.telvivo.brw.util.LogUtil;
import com.telvivo.brw.util.Utils;
import com.telvivo.brw.widget.DialogFactory;
import com.easemob.EMCallBack;
import com.easemob.chat.EMMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends BaseActivity implements View.OnClickListener{

	private ListView mListView;
	private SwipeRefreshLayout swipeRefreshLayout;
	private View btn_more;
	private View btn_send;
	private EditText reply_content;
	/**
	 * The adapter is static so other code can reach it through the class; showList replaces it on
	 * every reload.
	 */
	public static ChatMsgViewAdapter mAdapter;
	public static String userName;
	/**
	 * One list instance, cleared and refilled in place by showList and by refresh, so anything
	 * holding a reference sees the current messages.
	 */
	public static List<EMMessage> msgDatas = new ArrayList<EMMessage>();
	private String nickname = "";
	public static String headurl = "";
	/**
	 * Upper limit on how many older messages one pull-to-refresh asks the helper for.
	 */
	private final int pagesize = 20;
	//目标用户方的account_id
    public static String account_id = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chatmessage);
		getIntentData();
		initView();
        // Runs alongside the history display; the list appears before account_id is known.
        getAccountId();
		showList(HXSDKHelper.getInstance().getAllMsgList(userName));
		// Cleared after the history is shown, so the listed messages are the ones counted as read.
		HXSDKHelper.getInstance().clearUnReadMsgCount(userName);
	}

    /**
     * 在发送信息之前 首先得到目标用户的account_id
     */
    private void getAccountId(){

        HashMap<String,Object> params = new HashMap<String,Object>();
        params.put("phone_id",userName);

        Communications.stringRequestData(params, "http://app.service.example:8080/ROOT1/appjs/app_findAccountId.action", getClass().getSimpleName(), new RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject result = response.getJSONObject("result");
                    String key = result.getString("key");
                    DialogFactory.closeLoadDialog();
                    // Any other key shows the server message and leaves account_id unchanged.
                    if (key.equals("1")){
                        account_id = JSONUtil.getString(result,"account_id");
                    } else {
                        String msg = result.getString("message");
                        showTost(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(String errorInfo) {
                DialogFactory.closeLoadDialog();
                if (!Utils.isEmpty(errorInfo)) {
                    showTost(errorInfo);
                }
            }
        });
    }

	/**
	 * Refills the shared list and builds a new adapter, which drops the previous scroll position.
	 */
	private void showList(List<EMMessage> list) {
		msgDatas.clear();
		msgDatas.addAll(list);
		mAdapter = new ChatMsgViewAdapter(this, msgDatas);
		mListView.setAdapter(mAdapter);
	    // Jumps to the newest message at the bottom; with 25 messages, row 24 is selected.
	    mListView.setSelection(mAdapter.getCount() - 1);
	}

	private void getIntentData()  {
		userName = getIntent().getExtras().getString("userName");
		headurl = getIntent().getExtras().getString("headurl");
		// Nickname may be null; initView then falls back to userName for the title.
		nickname = getIntent().getExtras().getString("nickname");
	}
	
	private void initView() {
		setTitleByStr(nickname == null ? userName:nickname);
		TextView left = (TextView) findViewById(R.id.titlebar_left);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(this);
		
		btn_more = findViewById(R.id.btn_more);
		btn_send = findViewById(R.id.btn_send);
		reply_content = (EditText) findViewById(R.id.reply_content);
		mListView = (ListView) findViewById(R.id.chat_listview);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.chat_swipe_layout);
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, 
				android.R.color.holo_green_light, 
				android.R.color.holo_orange_light, 
				android.R.color.holo_red_light);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The check runs one second after the pull, and the spinner is stopped on every
				// path.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// Loads more only when the list is scrolled to the top and fewer messages
						// are held than the helper counts. For example, 20 held of 45 total
						// triggers a load.
						if((mListView.getFirstVisiblePosition() == 0) && msgDatas.size() < HXSDKHelper.getInstance().getAllMsgCount(userName)) {
							List<EMMessage> msgList;
							try {
								// Anchors on the oldest loaded message (row 0) and asks for up to
								// pagesize earlier ones. Any exception stops the spinner and
								// abandons this pull.
								msgList = HXSDKHelper.getInstance().getMsgList(userName, mAdapter.getItem(0).getMsgId(), pagesize);
							} catch (Exception e) {
								swipeRefreshLayout.setRefreshing(false);
								return;
							}
							if (msgList.size() > 0) {
								msgDatas.clear();
								// Reloads the full conversation from the helper rather than
								// prepending msgList.
								msgDatas.addAll(HXSDKHelper.getInstance().getAllMsgList(userName));
								mAdapter.notifyDataSetChanged();
								// With 20 older messages loaded, row 19 is selected, the last of
								// the new page, just above the message that was on top before.
								mListView.setSelection(msgList.size()-1);
							}
							
						} else {
							// Shown when the list is not at the top or everything is already
							// loaded.
							Toast.makeText(ChatActivity.this, "没有更多聊天记录了", Toast.LENGTH_SHORT).show();
						}
						swipeRefreshLayout.setRefreshing(false);
					}
				}, 1000);

			}
		});
		
		btn_send.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.btn_send:
			String content = reply_content.getText().toString();
			// Empty input returns before the dialog is shown, so there is nothing to dismiss.
			if(Utils.isEmpty(content)){
				showTost("请输入内容");
				return;
			}
			try {
                String fromHeadUrl = "";
                String fromNickName = "";
                // The sender's avatar and nickname come from the shared user info when present;
                // otherwise empty strings are sent.
                if (MyApplication.inforBean != null) {
                    fromHeadUrl = MyApplication.inforBean.getUrl();
                    fromNickName = MyApplication.inforBean.getNick_name();
                }
				DialogFactory.getInstance(this).showLoadDialog("");
				
				//fromuser头像 fromuser昵称 touser头像 touser昵称 content type callback
				HXSDKHelper.getInstance().sendMsg(userName, content,fromHeadUrl,fromNickName,
                        headurl, nickname,
						EMMessage.Type.TXT, new EMCallBack() {
					
					@Override
					public void onSuccess() {
						// Posted to the UI thread because it touches views and the dialog,
						// whichever thread the callback comes on.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LogUtil.LogD("消息发送成功...");
								DialogFactory.closeLoadDialog();
								reply_content.setText("");
								// Reloading the conversation brings the just-sent message into the
								// list and scrolls to it.
								showList(HXSDKHelper.getInstance().getAllMsgList(userName));
							}
						});
					}
					
					@Override
					public void onProgress(int arg0, String arg1) {
						
					}
					
					@Override
					public void onError(int arg0, final String error) {
						// Also posted to the UI thread for the dialog and toast.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								DialogFactory.closeLoadDialog();
								LogUtil.LogD("发送失败："+error);
								showTost("发送失败："+error);
							}
						});
					}
				});
			} catch (Exception e1) {
				// Covers exceptions thrown while the send is being started, so the dialog does not
				// stay open.
				DialogFactory.closeLoadDialog();
				e1.printStackTrace();
			}
			
			break;
		default:
			break;
		}
		
	}
	
	
	
	/**
	 * Static access to the shared message list.
	 */
	public static List<EMMessage> getMsgDatas() {
		return msgDatas;
	}

	public void setMsgDatas(List<EMMessage> msgDatas) {
		ChatActivity.msgDatas = msgDatas;
	}

	
}
