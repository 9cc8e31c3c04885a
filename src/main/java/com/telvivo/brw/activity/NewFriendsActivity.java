/*
 * Shows pending friend invitations in a swipeable list and lets the user accept or delete each one
 * through server requests. onCreate builds the views, wires the pull-to-refresh listener, then
 * calls getNewFriends, whose callback turns each JSON entry into a FriendsVO, appends it to datas
 * and passes the list to showList. The row button built in showList and the swipe menu report a
 * row position; acceptApply and deleteApply read the invitation id at that index of datas, so
 * datas must keep the same order as the displayed rows. A successful accept chains into
 * deleteApply for the same position, which removes the row.
 */
package com.telvivo.brw.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telvivo.brw.R;
import com.telvivo.brw.adapter.CommonAdapter;
import com.telvivo.brw.adapter.ViewHolder;
import com.telvivo.brw.base.BaseActivity;
import com.telvivo.brw.http.Communications;
import com.telvivo.brw.http.RequestCallBack;
import com.telvivo.brw.model.FriendsVO;
import com.telvivo.brw.util.JSONUtil;
import com.telvivo.brw.util.LogUtil;
import com.telvivo.brw.util.PreferencesUtils;
import com.telvivo.brw.util.Utils;
import com.telvivo.brw.widget.DialogFactory;
import com.telvivo.brw.widget.pulltorefreshview.PullToRefreshBase;
import com.telvivo.brw.widget.pulltorefreshview.PullToRefreshScrollView;
import com.telvivo.brw.widget.swipemenulistview.SwipeMenu;
import com.telvivo.brw.widget.swipemenulistview.SwipeMenuCreator;
import com.telvivo.brw.widget.swipemenulistview.SwipeMenuItem;
import com.telvivo.brw.widget.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新的好友
 *
 */
public class NewFriendsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Pull-to-refresh container around the list; its refresh listener only updates the
     * last-updated label and ends the refresh, without requesting data again.
     */
    private PullToRefreshScrollView scrollView;

    /**
     * List whose rows open a swipe menu; menu index 0 is the delete item built in initView.
     */
    private SwipeMenuListView listView;

    /**
     * Null until the first showList call, and showList uses that null to tell the first load apart
     * from later ones.
     */
    private CommonAdapter<FriendsVO> commAdapter;
    /**
     * Backing list indexed by row position; every request method and the item click read from it
     * with the position the list view reports.
     */
    private List<FriendsVO> datas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newfriends);

        // initView must run first because setListener uses scrollView and the request callbacks
        // use listView, both assigned in initView.
        initView();

        setListener();

        getNewFriends();

    }

    /**
     * 新的朋友
     */
    private void getNewFriends() {
        // The loading dialog is shown before every request and every callback branch closes it, on
        // success, server refusal or error alike.
        DialogFactory.getInstance(this).showLoadDialog("");
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The token stored in preferences is sent with every request on this screen.
        params.put("token", PreferencesUtils.getString(getApplicationContext(), "token"));

        // The activity's simple class name is passed as the third argument, along with the
        // parameters and a callback.
        Communications.stringRequestData(params,
                "http://server.example:8080/ROOT1/appjs/app_findInviteFriendList.action",
                this.getClass().getSimpleName().toString(),
                new RequestCallBack() {

                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.LogD("【新的好友:】" + response.toString());
                        // The reply must hold a "result" object; only a "key" of "1" counts as
                        // success, and any other key shows that object's "message" as a toast.
                        JSONObject result = JSONUtil.getJSONObject(response, "result");
                        String key = JSONUtil.getString(result, "key");
                        DialogFactory.closeLoadDialog();
                        if (key.equals("1")) {
                            JSONArray list = JSONUtil.getJSONArray(result, "list");
                            // Each array element is serialised back to text and parsed into a
                            // FriendsVO; entries are appended to datas, so a second call would add
                            // to the rows already loaded.
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject object = JSONUtil.getJSONObject(list, i);
                                FriendsVO friendsVO = JSONUtil.fromJson(object.toString(), FriendsVO.class);
                                datas.add(friendsVO);
                            }
                            // datas itself is passed in, so on the first call showList's
                            // assignment leaves datas pointing at the same list.
                            showList(datas);

                        } else {
                            String msg = JSONUtil.getString(result, "message");
                            showTost(msg);
                        }
                    }

                    @Override
                    public void onErrorResponse(String errorInfo) {
                        DialogFactory.closeLoadDialog();
                        // An empty error string only closes the dialog and shows nothing.
                        if (!Utils.isEmpty(errorInfo)) {
                            showTost(errorInfo);
                        }
                    }

                });
    }

    /**
     * 同意申请
     */
    private void acceptApply(final int position) {
        DialogFactory.getInstance(this).showLoadDialog("");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", PreferencesUtils.getString(getApplicationContext(), "token"));
        // The position comes from the row's ViewHolder at click time and picks the invitation id
        // out of datas.
        params.put("id", datas.get(position).getId());

        Communications.stringRequestData(params,
                        "http://server.example:8080/ROOT1/appjs/app_acceptInvite.action",
                        this.getClass().getSimpleName().toString(),
                new RequestCallBack() {

                    @Override
                    public void onResponse(JSONObject response) {
                        JSONObject result = JSONUtil.getJSONObject(response, "result");
                        String key = JSONUtil.getString(result, "key");
                        DialogFactory.closeLoadDialog();
                        if (key.equals("1")) {
                            // Accepting is followed by a delete request for the same position; for
                            // example, accepting row 2 sends the id of datas[2] to the accept
                            // action, then again to the delete action, and the row disappears only
                            // once the delete also answers "1".
                            deleteApply(position);
                        } else {
                            String msg = JSONUtil.getString(result, "message");
                            showTost(msg);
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
     * 删除申请
     */
    private void deleteApply(final int position) {
        DialogFactory.getInstance(this).showLoadDialog("");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", PreferencesUtils.getString(getApplicationContext(), "token"));
        // The same id lookup by position as in acceptApply, used both from the swipe menu and
        // after a successful accept.
        params.put("id", datas.get(position).getId());

        Communications.stringRequestData(params,
                        "http://server.example:8080/ROOT1/appjs/app_deleteInviteInfo.action",
                        this.getClass().getSimpleName().toString(),
                new RequestCallBack() {

                    @Override
                    public void onResponse(JSONObject response) {
                        JSONObject result = JSONUtil.getJSONObject(response, "result");
                        String key = JSONUtil.getString(result, "key");
                        DialogFactory.closeLoadDialog();
                        if (key.equals("1")) {
                            // Removing shifts later rows up; with three rows, removing position 1
                            // moves the former row 2 to index 1, and notifyDataSetChanged makes
                            // the list redraw to match.
                            datas.remove(position);
                            commAdapter.notifyDataSetChanged();
                        } else {
                            String msg = JSONUtil.getString(result, "message");
                            showTost(msg);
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

    private void setListener() {
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The label is set to the current date string from Utils.getCurrentDate2 each time
                // a pull is released.
                scrollView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        Utils.getCurrentDate2());

                // The refresh is ended at once, since no request is made.
                if (scrollView.isRefreshing()) {
                    scrollView.onRefreshComplete();
                }
            }
        });
    }

    private void initView() {
        // 顶部导航
        TextView title = (TextView) findViewById(R.id.titlebar_name);
        title.setText("新的朋友");
        title.setVisibility(View.VISIBLE);

        TextView left = (TextView) findViewById(R.id.titlebar_left);
        left.setVisibility(View.VISIBLE);
        // Clicks on the left title-bar button go to this activity's onClick, which closes the
        // screen.
        left.setOnClickListener(this);

        scrollView = (PullToRefreshScrollView) findViewById(R.id.scroV);

        listView = (SwipeMenuListView) findViewById(R.id.listview);

        // The creator builds one delete item per row menu, so that item is always at index 0.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(
                        0xF9, 0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(dp2px(90));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        listView.setMenuCreator(creator);

        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Only index 0, the delete item, triggers a request; any other index is ignored.
                switch (index) {
                    case 0:
                        // delete
                        deleteApply(position);
                        break;
                    default:
                        break;
                }
                // false : close the menu; true : not close the menu
                return false;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {

                Intent intent = new Intent(NewFriendsActivity.this, OtherUserInfoActivity.class);
                // arg2 is the clicked row position, used as the index into datas to pass that
                // invitation's account_id to the profile screen.
                intent.putExtra("account_id", datas.get(arg2).getAccount_id());
                startActivity(intent);
            }

        });

    }

    /**
     * 数据展示
     */
    private void showList(List<FriendsVO> result) {
        // First call: keep result as datas and build the adapter over it. Later calls: datas is
        // replaced by result only when datas is null or empty, then handed to the adapter's
        // onDateChange.
        if (commAdapter == null) {
            datas = result;
            commAdapter = new CommonAdapter<FriendsVO>(NewFriendsActivity.this,
                    result, R.layout.list_newfriends_item) {

                @Override
                public void convert(final ViewHolder helper, FriendsVO item) {
                    // Each row shows the avatar loaded from the item's url, the nickname and the
                    // application text.
                    helper.setImageUrl(R.id.header, item.getUrl());

                    TextView name = helper.getView(R.id.name);
                    name.setText(item.getNick_name());

                    TextView apply_content = helper.getView(R.id.apply_content);
                    apply_content.setText(item.getApply_content());

                    helper.getView(R.id.btn).setOnClickListener(new View.OnClickListener(){

                        @Override
                        public void onClick(View v) {
                            // The position is read from the ViewHolder when the button is tapped,
                            // not when the row was bound, so a reused row view reports its current
                            // position.
                            acceptApply(helper.getPosition());
                        }

                    });

                }

            };
            listView.setAdapter(commAdapter);

        } else {
            // 第二次或之后
            if (datas == null || datas.size() == 0) {
                // For example, if datas is empty and result holds two invitations, datas becomes
                // result and the adapter is refreshed with those two.
                datas = result;
            }
            commAdapter.onDateChange(datas);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the left title-bar button is handled; other ids fall through without action.
            case R.id.titlebar_left:
                finish();
                break;
        }
    }
}
