/*
 * Shows, inside the other-user profile screen, the works that user has accepted, loaded page by
 * page from the server, and only when the viewed account's is_friend flag is "1".
 * onActivityCreated wires the list and fires the first load. Pull-to-refresh resets page and time
 * and calls getOrderList(1), which replaces datas; load-more increments page and calls
 * getOrderList(2), which appends. showListView builds the adapter on a tag-1 load and only
 * notifies it on tag 2. Tapping a row opens the work detail, and tapping the like count posts a
 * like or unlike through upGood, which updates that row in place.
 */
package com.telvivo.brw.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvivo.brw.R;
import com.telvivo.brw.activity.OtherUserInfoActivity;
import com.telvivo.brw.activity.WorkDetailActivity;
import com.telvivo.brw.adapter.CommonAdapter;
import com.telvivo.brw.adapter.ViewHolder;
import com.telvivo.brw.base.BaseFragment;
import com.telvivo.brw.http.Communications;
import com.telvivo.brw.http.RequestCallBack;
import com.telvivo.brw.model.WorkVO;
import com.telvivo.brw.util.BiuTypeUtil.GOOD;
import com.telvivo.brw.util.BiuTypeUtil.IS_GOOD;
import com.telvivo.brw.util.ImageUtils;
import com.telvivo.brw.util.JSONUtil;
import com.telvivo.brw.util.LogUtil;
import com.telvivo.brw.util.PreferencesUtils;
import com.telvivo.brw.util.Utils;
import com.telvivo.brw.widget.DialogFactory;
import com.telvivo.brw.widget.xlistview.XlistView;
import com.telvivo.brw.widget.xlistview.XlistView.IXListViewListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherRushFragment extends BaseFragment implements OnClickListener, IXListViewListener {
    /**
     * Host activity, cast in onActivityCreated; its accountVO supplies the viewed account id and
     * the friend flag.
     */
    private OtherUserInfoActivity context;
    private XlistView listView;
    private CommonAdapter<WorkVO> adapter;
    /**
     * Backing list shared by the adapter, row clicks and like handling; a tag-1 load clears it and
     * a tag-2 load appends to it.
     */
    private List<WorkVO> datas = new ArrayList<WorkVO>();
    private RelativeLayout empty_view;
    /**
     * Unix seconds sent as the time parameter; it is replaced by the server's returned time on
     * each successful load and reset to now on refresh.
     */
    private long refreshDate = new Date().getTime() / 1000;// 刷新时间
    private int page = 1;// 第几页
    /**
     * Server's pagecount; showListView compares page against it to switch load-more on or off.
     */
    private int pageCount = 0; // 总共多少页
    private int list_count = 20;// 每页显示多少条数据
    /**
     * is_good value of the row last tapped, read by upGood to choose between like and cancel.
     */
    private String CurrGoodTpye = "0"; // 当前是否是点赞
    private WorkVO currItem; // 当前点赞的条目

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_other_rush_layout, container, false);

        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (isAdded()) {
            // The cast assumes the host is always OtherUserInfoActivity.
            context = (OtherUserInfoActivity) getActivity();
        }
        initView();
        setListener();
        // Only for friends is the not-friend layout hidden and page one requested; otherwise
        // nothing is fetched and that layout stays as inflated.
        if (context.accountVO.getIs_friend().equals("1")) {
            this.getView().findViewById(R.id.not_friend_layout).setVisibility(View.GONE);
            getOrderList(1);
        }
        super.onActivityCreated(savedInstanceState);

    }

    private void initView() {
        empty_view = (RelativeLayout) this.getView().findViewById(R.id.empty_view);
        listView = (XlistView) this.getView().findViewById(R.id.listView);
        listView.setXListViewListener(this);
        // Load-more starts off and is enabled by showListView once the server reports more pages
        // than the current one.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
    }

    private void setListener() {
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Intent intent = new Intent(context, WorkDetailActivity.class);
                Bundle bundle = new Bundle();
                // The click position is offset by one from datas, so position 1 maps to the first
                // work at index 0.
                bundle.putString("order_id", datas.get(arg2 - 1).getBill_id());
                intent.putExtras(bundle);
                startActivity(intent);
            }

        });
    }

    /*
     * 获取他接的活列表
     */
    private void getOrderList(final int tag) {
        // Tag 1 replaces datas (first load or refresh) and tag 2 appends the next page. The
        // loading dialog opened here is closed on both the reply and the error path.
        DialogFactory.getInstance(context).showLoadDialog("");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", PreferencesUtils.getString(context.getApplicationContext(), "token"));
        params.put("account_id", context.accountVO.getAccount_id());
        // Parameters take the field values at call time, so onLoadMore must increment page before
        // calling.
        params.put("page", page + "");
        params.put("list_count", list_count + "");
        params.put("time", refreshDate + "");
        Communications.stringRequestData(params, "http://app.example:8080/ROOT1/appjs/app_findBillHimAcceptList.action",
                getClass().getSimpleName().toString(), new RequestCallBack() {

            @Override
            public void onResponse(JSONObject response) {
                LogUtil.LogD("【他接的活列表:】" + response.toString());
                JSONObject result = JSONUtil.getJSONObject(response, "result");
                String key = JSONUtil.getString(result, "key");
                DialogFactory.closeLoadDialog();
                // Key "1" marks success; any other key stops both list animations and shows the
                // server's message.
                if (key.equals("1")) {
                    pageCount = JSONUtil.getInt(result, "pagecount");
                    // Keeps the server's time, so the following page requests carry it instead of
                    // the local clock.
                    refreshDate = JSONUtil.getLong(result, "time");
                    JSONArray list = JSONUtil.getJSONArray(result, "list");
                    if (tag == 1) {
                        datas.clear();
                    }
                    for (int i = 0; i < list.length(); i++) {
                        WorkVO bean = JSONUtil.fromJson(JSONUtil.getJSONObject(list, i).toString(), WorkVO.class);
                        datas.add(bean);
                    }
                    // When the result is empty, stopRefresh is called here because showListView,
                    // which normally stops it, is skipped.
                    if (datas.size() == 0) {
                        empty_view.setVisibility(View.VISIBLE);
                        listView.stopRefresh();
                        // adapter is still null if no non-empty page has been shown yet.
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    } else {
                        empty_view.setVisibility(View.GONE);
                        showListView(tag);
                    }

                } else {
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    // Undoes onLoadMore's increment so the same page is asked for again; for
                    // example, a failed page 3 returns page to 2.
                    if (tag == 2)
                        page--;
                    String msg = JSONUtil.getString(result, "message");
                    showTost(msg);
                }
            }

            @Override
            public void onErrorResponse(String errorInfo) {
                listView.stopRefresh();
                listView.stopLoadMore();
                if (tag == 2)
                    page--;
                DialogFactory.closeLoadDialog();
                // Empty error text is not shown.
                if (!Utils.isEmpty(errorInfo)) {
                    showTost(errorInfo);
                }
            }
        });
    }

    /*
     * 点赞
     */
    private void upGood(final ViewHolder holder) {
        // this tap's item and type, as another tap may change the fields before the reply
        final WorkVO currItem = this.currItem;
        final String CurrGoodTpye = this.CurrGoodTpye;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", PreferencesUtils.getString(context.getApplicationContext(), "token"));
        // The bill id is taken from datas at the holder's current position.
        params.put("bill_id", datas.get(holder.getPosition()).getBill_id());
        // The recorded state picks the action: an UNGOOD row sends GOOD, and any other value sends
        // CANCLE_GOOD.
        if (CurrGoodTpye.equals(IS_GOOD.UNGOOD.getValue())) {
            params.put("type", GOOD.GOOD.getValue());
        } else {
            params.put("type", GOOD.CANCLE_GOOD.getValue());
        }

        Communications.stringRequestData(params, "http://app.example:8080/ROOT1/appjs/app_praiseBill.action",
                getClass().getSimpleName().toString(),
                new RequestCallBack() {

                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.LogD("【点赞:】" + response.toString());
                        try {
                            JSONObject result = response.getJSONObject("result");
                            String key = JSONUtil.getString(result, "key");
                            if (key.equals("1")) {
                                TextView dianzan = holder.getView(R.id.good);
                                int good_size;
                                // The success branch tests the captured type against "0". On a
                                // match the count goes up by one and the row becomes GOODED;
                                // otherwise it drops by one and becomes UNGOOD. For example,
                                // good_number "5" tapped from "0" shows 6.
                                if (CurrGoodTpye.equals("0")) {
                                    dianzan.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.like1), null, null, null);
                                    good_size = Integer.parseInt(datas.get(holder.getPosition()).getGood_number()) + 1;
                                    dianzan.setText(good_size + "");
                                    currItem.setIs_good(IS_GOOD.GOODED.getValue());
                                } else {
                                    dianzan.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.like), null, null, null);
                                    good_size = Integer.parseInt(datas.get(holder.getPosition()).getGood_number()) - 1;
                                    dianzan.setText(good_size + "");

                                    currItem.setIs_good(IS_GOOD.UNGOOD.getValue());
                                }
                                currItem.setGood_number(good_size + "");
                                // The updated item is written back so the row shows the new state
                                // when it is rebound; the shared currItem field is cleared
                                // afterwards.
                                datas.set(holder.getPosition(), currItem);
                                OtherRushFragment.this.currItem = null;
                            } else {
                                String msg = JSONUtil.getString(result, "message");
                                showTost(msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onErrorResponse(String errorInfo) {
                        if (!errorInfo.equals("")) {
                            showTost(errorInfo);
                        }

                    }
                });
    }

    /**
     * Type 1 builds a fresh adapter over datas and sets it on the list. Type 2 only notifies the
     * existing adapter after an append.
     */
    private void showListView(int type) {
        switch (type) {
            case 1:
                listView.stopRefresh();
                adapter = null;
                adapter = new CommonAdapter<WorkVO>(context, datas, R.layout.list_item_main) {

                    @Override
                    public void convert(final ViewHolder helper, final WorkVO item) {
                        ImageView order_type = helper.getView(R.id.order_type);
                        ImageUtils.displayImage(item.getSclass_url(), order_type);

                        ImageView header = helper.getView(R.id.head_img);
                        // is_invisible "1" hides the publisher, showing the default avatar, no
                        // click action and a fixed anonymous label. "0" shows the name and opens
                        // that user's profile on tap. Any other value leaves these views
                        // unchanged.
                        if (item.getIs_invisible().equals("1")) {
                            ImageUtils.displayImageUseHeaderSmallOptions("", header);
                            header.setOnClickListener(null);
                            helper.setText(R.id.name, "匿名");
                        } else if (item.getIs_invisible().equals("0")) {
                            header.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(context, OtherUserInfoActivity.class);
                                    intent.putExtra("account_id", item.getAccount_id());
                                    startActivity(intent);
                                }

                            });
                            ImageUtils.displayImageUseHeaderSmallOptions(item.getPublisher_head(), header);

                            helper.setText(R.id.name, item.getAccount_name());
                        }
                        RatingBar ratingBar = helper.getView(R.id.ratingBar);
                        // good_rate is divided by 20 for the rating bar, so a rate of 80 shows 4.0
                        // stars.
                        float rating = Utils.isFloat(item.getGood_rate()) / 20;
                        ratingBar.setRating(rating);
                        helper.setText(R.id.work_title, item.getBill_title());
                        helper.setText(R.id.money, "¥" + item.getMoney());

                        ProgressBar progressBar = helper.getView(R.id.time_progress);
                        // All times are Unix seconds. The bar's maximum is the span from release
                        // to required time, and its progress is the seconds still left. With
                        // release 1000, require 4600 and now 2800, the max is 3600 and the
                        // progress is 1800, so the bar is half full.
                        long currentMill = new Date().getTime() / 1000;
                        long totalMill = Utils.isLong(item.getRequire_time()) - Utils.isLong(item.getRelease_time());
                        long releaseMill = Utils.isLong(item.getRequire_time()) - currentMill;
                        // The span goes through Integer.parseInt, which throws if it exceeds int
                        // range.
                        progressBar.setMax(Integer.parseInt(totalMill + ""));
                        progressBar.setProgress(Utils.isInteger(releaseMill + ""));
                        Utils.DateToStr(new Date(Long.parseLong(item.getRelease_time())*1000), "yyyy-MM-dd HH:mm:ss");
                        Utils.DateToStr(new Date(Long.parseLong(item.getRequire_time())*1000), "yyyy-MM-dd HH:mm:ss");
                        // Remaining seconds are cast to int; a passed deadline gives a negative
                        // value.
                        helper.setText(R.id.release_time, "剩余" + Utils.secToTime((int) releaseMill));

                        TextView good = helper.getView(R.id.good);
                        if (item.getIs_good().equals(IS_GOOD.GOODED.getValue())) {
                            good.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.like1), null, null, null);
                        } else {
                            good.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.like), null, null, null);
                        }

                        good.setText(item.getGood_number());
                        // Each listener holds its own row's item and holder and stores them in the
                        // shared fields just before upGood reads them.
                        good.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                CurrGoodTpye = item.getIs_good();
                                currItem = item;
                                upGood(helper);
                            }
                        });

                        TextView discuss = helper.getView(R.id.discuss);
                        discuss.setText(item.getEvalute_number());

                        TextView btn = helper.getView(R.id.btn);
                        // The action button from list_item_main is always hidden in this list.
                        btn.setVisibility(View.GONE);
                    }
                };
                listView.setAdapter(adapter);
                break;
            case 2:
                listView.stopLoadMore();
                adapter.notifyDataSetChanged();
                break;
        }
        // Load-more stays on only while pages remain; with pagecount 3 it turns off once page
        // reaches 3.
        if (page >= pageCount) {
            listView.setPullLoadEnable(false);
        } else {
            listView.setPullLoadEnable(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public void setViewData(Object obj) {

    }

    /**
     * Resets to the first page and the current time; called before a refresh request.
     */
    private void restData() {
        refreshDate = new Date().getTime() / 1000;
        page = 1;
    }

    @Override
    public void onRefresh() {

        // Without a network the pull is ended at once and no request is sent.
        if (!Utils.isNetworkConnected(context)) {
            showTost("无网络连接，请检查网络");
            listView.stopRefresh();
            return;
        }
        String currentDate = Utils.getCurrentDate2();

        listView.setRefreshTime(currentDate);
        restData();
        getOrderList(1);
    }

    @Override
    public void onLoadMore() {
        if (!Utils.isNetworkConnected(context)) {
            showTost("无网络连接，请检查网络");
            listView.stopLoadMore();
            return;
        }
        // The increment comes before the request because getOrderList reads page; a failed load
        // decrements it again.
        page++;
        getOrderList(2);
    }
}
