/*
 * Shows the signed-in user's published orders in a pull-to-refresh list and lets them act on each
 * order according to its status. Pages come from getMyPublishOrderList, which fills the shared
 * datas list and hands off to showListView; that method builds the adapter on the first load and
 * otherwise only redraws. Row buttons start status-specific flows: paying, confirming completion
 * and rating. Each flow calls the server and on success changes one entry's status in datas, then
 * redraws the list. The page, pageCount and refreshDate fields carry paging state between
 * refreshes and load-more requests.
 */
package com.telvivo.brw.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvivo.brw.R;
import com.telvivo.brw.activity.ChatActivity;
import com.telvivo.brw.activity.EvaluateActivity;
import com.telvivo.brw.activity.MainActivity;
import com.telvivo.brw.activity.OtherUserInfoActivity;
import com.telvivo.brw.activity.WebViewActivity;
import com.telvivo.brw.activity.WorkDetailActivity;
import com.telvivo.brw.adapter.CommonAdapter;
import com.telvivo.brw.adapter.ViewHolder;
import com.telvivo.brw.base.BaseFragment;
import com.telvivo.brw.http.Communications;
import com.telvivo.brw.http.RequestCallBack;
import com.telvivo.brw.model.WorkVO;
import com.telvivo.brw.other.alipay.AliPayUtil;
import com.telvivo.brw.other.alipay.AliPayUtil.AliPaySDKCallBack;
import com.telvivo.brw.other.alipay.PayResult;
import com.telvivo.brw.util.BiuTypeUtil;
import com.telvivo.brw.util.ImageUtils;
import com.telvivo.brw.util.JSONUtil;
import com.telvivo.brw.util.LogUtil;
import com.telvivo.brw.util.PreferencesUtils;
import com.telvivo.brw.util.Utils;
import com.telvivo.brw.widget.DialogFactory;
import com.telvivo.brw.widget.DialogFactory.PayDialogListener;
import com.telvivo.brw.widget.xlistview.XlistView;
import com.telvivo.brw.widget.xlistview.XlistView.IXListViewListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:我的发布
 */
public class MyPublishFragment extends BaseFragment implements OnClickListener,IXListViewListener {
	
	/**
	 * Host activity, assigned in onActivityCreated; the requests, intents and dialogs below all
	 * use it, so they assume that method has already run.
	 */
	private MainActivity context;
	private XlistView listView;
	private CommonAdapter<WorkVO> adapter;
	/**
	 * Single backing list shared by the adapter and every callback; rows are addressed by index
	 * into it, so the position passed through the pay and confirm flows must still match this list
	 * when the response arrives.
	 */
	private List<WorkVO> datas= new ArrayList<WorkVO>();
	/**
	 * Paging state: page is the 1-based page being requested, list_count the page size sent to the
	 * server, and pageCount the total page count the server last reported, which decides whether
	 * load-more stays enabled.
	 */
	private int page = 1;
	private int list_count = 20;
	private int pageCount = 1;
	/**
	 * Epoch time in whole seconds, sent as the "time" parameter; integer division drops
	 * milliseconds, so 1500 ms becomes 1. After a successful load it is replaced by the server's
	 * "time" value.
	 */
	private long refreshDate = new Date().getTime()/1000;
	/**
	 * Request code for the rating screen; onActivityResult reacts only to this code.
	 */
	private static final int EVALUATE = 11;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout  =  inflater.inflate(R.layout.fragment_my_publish, container, false);
		
		return layout;
	}
	
	/**
	 * Runs in this order: take the activity, find and configure the list, attach the item click
	 * handler, then load page one as a full refresh. The order matters because the loader and its
	 * callbacks use both context and listView.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		if (isAdded()) {
			context = (MainActivity) getActivity();
		}
		initView();
		setListener();	
		getMyPublishOrderList(1);
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * On a successful return from the rating screen, marks the rated row as STATE5 in place and
	 * redraws, without reloading from the server.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case EVALUATE:
				// The row index travels through the rating screen's result as the "position" extra
				// and is read back here as a string and parsed to an int.
				int position = Integer.parseInt(data.getStringExtra("position"));
				datas.get(position).setBill_status(BiuTypeUtil.ORDER_TYPE.STATE5.getValue() + "");
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void setViewData(Object obj) {
		
	}
	
	/**
	 * 初始化View
	 */
    private void initView() {
		// getView() is non-null only after onCreateView has returned a layout, which is why this
		// runs from onActivityCreated.
		listView = (XlistView) getView().findViewById(R.id.listView);
		listView.setXListViewListener(this);
		// Load-more starts disabled and is switched on by showListView only once the server
		// reports more than one page.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
	}
    
    /**
     * Rewinds to page one and moves the time anchor to now; both pull-to-refresh and onResume call
     * it before a tag-1 load.
     */
    private void restData() {
    	refreshDate = new Date().getTime()/1000;
    	page = 1;
    }
    
    /**
     * Tag 1 ends a refresh and tag 2 ends a load-more; either way it then enables or disables
     * load-more based on how far paging has gone.
     */
    private void showListView(int tag) {
		switch (tag) {
		case 1:
			listView.stopRefresh();
			// Builds the adapter only when the list has none yet, so row binding is defined once
			// and later loads just redraw the same datas list.
			if (listView.getAdapter() == null) {
				adapter = new CommonAdapter<WorkVO>(context, datas, R.layout.list_item_publish) {
					
					@Override
					public void convert(final ViewHolder helper,final WorkVO item) {
						ImageView order_type = helper.getView(R.id.order_type);
						ImageUtils.displayImage(item.getSclass_url(), order_type);
						helper.setText(R.id.title, item.getBill_title());
						RatingBar ratingBar = helper.getView(R.id.ratingBar);
						// Praise arrives on a 0–100 scale and is mapped to five stars by dividing
						// by 20; for example, 70 becomes 3.5 stars.
						float rating = Utils.isFloat(item.getAccepter_praise()) / 20.0F;
						ratingBar.setRating(rating);
						helper.setText(R.id.order_num, item.getBill_number());
						TextView money = helper.getView(R.id.money);
						money.setText("¥" + item.getMoney());
						TextView btn = helper.getView(R.id.btn);
						ImageView complete = helper.getView(R.id.completed);
						// The status string is parsed to an int that selects both the button label
						// and the branch below; every branch sets the button and the completed
						// image, so a row's look depends only on its current status.
						int type = Utils.isInteger(item.getBill_status());
						btn.setText(BiuTypeUtil.getPublishOperateNameByType(type));
						switch (type) {
						// Unpaid order: the button opens the payment method chooser for this row.
						case BiuTypeUtil.ORDER_STATUS0:
							//点击支付弹出对话框
							btn.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									showPayDialog(helper.getPosition(),item.getBill_id());
								}
							});
							btn.setBackgroundResource(R.drawable.rr_blue_5_bg_rest);
							complete.setVisibility(View.GONE);
							btn.setVisibility(View.VISIBLE);
							break;
						// The button confirms that the work is done, through releaseOK.
						case BiuTypeUtil.ORDER_STATUS3:
							btn.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									releaseOK(helper.getPosition(), item.getBill_id());								
								}	
							});
							btn.setBackgroundResource(R.drawable.rr_blue_5_bg_rest);
							complete.setVisibility(View.GONE);
							btn.setVisibility(View.VISIBLE);
							break;
						// Both statuses open the rating screen for a result; the row index and
						// order id go with it so onActivityResult can update this row.
						case BiuTypeUtil.ORDER_STATUS4: case BiuTypeUtil.ORDER_STATUS6:
							btn.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(context, EvaluateActivity.class);
				    				intent.putExtra("position", helper.getPosition());
				    				intent.putExtra("order_id", item.getBill_id());
				    				intent.putExtra("evaluate_type", BiuTypeUtil.EVALUATE_TYPE.RELEASE_EVALUATE.getValue());
				    				startActivityForResult(intent, EVALUATE);									
								}		
							});
							btn.setBackgroundResource(R.drawable.rr_blue_5_bg_rest);
							complete.setVisibility(View.GONE);
							btn.setVisibility(View.VISIBLE);
							break;
						// Statuses 5 and 7 both hide the button and show the completed image.
						case BiuTypeUtil.ORDER_STATUS5:  //已完成
							complete.setVisibility(View.VISIBLE);
							complete.setImageResource(R.drawable.image_yiwancheng);
							btn.setVisibility(View.GONE);
							break;
						case BiuTypeUtil.ORDER_STATUS7:
							complete.setVisibility(View.VISIBLE);
							complete.setImageResource(R.drawable.image_yiwancheng);
							btn.setVisibility(View.GONE);
							break;
						// Statuses 8 and 9 both show the cancelled image in place of the button.
						case BiuTypeUtil.ORDER_STATUS8:
							btn.setVisibility(View.GONE);
							complete.setImageResource(R.drawable.img_cancle);
							complete.setVisibility(View.VISIBLE);
							break;
						case BiuTypeUtil.ORDER_STATUS9:
							btn.setVisibility(View.GONE);
							complete.setImageResource(R.drawable.img_cancle);
							complete.setVisibility(View.VISIBLE);
							break;
						// Status 11 shows the expired image.
						case BiuTypeUtil.ORDER_STATUS11:
							complete.setVisibility(View.VISIBLE);
							complete.setImageResource(R.drawable.img_yiguoqi);
							btn.setVisibility(View.GONE);
							break;
						// Any other status shows a grey button that does not take clicks.
						default:
							btn.setVisibility(View.VISIBLE);
							btn.setClickable(false);
							btn.setBackgroundResource(R.drawable.rr_gray_5);
							complete.setVisibility(View.GONE);
							break;
						}
						RelativeLayout accept_layout = helper.getView(R.id.accept_layout);
						// With no accepter id, the whole accepter block is hidden; otherwise it is
						// filled with the accepter's avatar, gender, name and accept time.
						if (Utils.isEmpty(item.getAccepter_id())) {
							accept_layout.setVisibility(View.GONE);
						} else {
							accept_layout.setVisibility(View.VISIBLE);
							ImageView header = helper.getView(R.id.head_img);
							ImageUtils.displayImageUseHeaderSmallOptions(item.getAccepter_head(),header);
							header.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(context,OtherUserInfoActivity.class);
									intent.putExtra("account_id", item.getAccepter_id());
									intent.putExtra("headurl", item.getAccepter_head());
									intent.putExtra("nickname", item.getAccepter_name());
									startActivity(intent);
								}
							});
							// Only "1" selects the male icon; any other value shows the female
							// icon.
							if (item.getAccepter_sex().equals("1")) {
								helper.setImageResource(R.id.sex, R.drawable.man);
							}else {
								helper.setImageResource(R.id.sex, R.drawable.woman);
							}
							helper.setText(R.id.name, item.getAccepter_name());
							// Accept time is stored in seconds and converted to milliseconds for
							// Date; for example, "90" becomes 90000 ms.
							helper.setText(R.id.accept_time,Utils.getReleaseDate(new Date(Long.parseLong(item.getOrder_accepttime()) * 1000)));
							
							// Chat is opened with the accepter's phone number as the user name.
							helper.getView(R.id.chat).setOnClickListener(new OnClickListener() {	
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(context,ChatActivity.class);
									intent.putExtra("userName", item.getAccepter_phone());
									intent.putExtra("headurl", item.getAccepter_head());
									intent.putExtra("nickname", item.getAccepter_name());
									startActivity(intent);									
								}
							});
						}
					}
				};
				listView.setAdapter(adapter);
			} else {
				// The adapter already holds the datas list, so new or changed entries only need a
				// redraw.
				adapter.notifyDataSetChanged();
			}
			break;
		// Load-more assumes the adapter already exists from an earlier tag-1 load.
		case 2:
			listView.stopLoadMore();
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
		// Once the last page is reached, load-more is turned off; for example, with pageCount 3 it
		// is disabled when page reaches 3.
		if (page >= pageCount) {
			listView.setPullLoadEnable(false);
		} else {
			listView.setPullLoadEnable(true);
		}
	}
    
    /**
     * 设置listener
     */
    private void setListener() {
		// Row clicks open the order detail screen for the clicked order.
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context,WorkDetailActivity.class);
				Bundle bundle = new Bundle();
				// The list's position is one higher than the index into datas, so list position 1
				// maps to datas.get(0).
				bundle.putString("order_id", datas.get(position - 1).getBill_id());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
    
    /**
     * 得到我的发布的订单
     */
    private void getMyPublishOrderList(final int tag) {
    	// Fetches one page of the user's orders using the current page and refreshDate, and shows
    	// the load dialog until a callback closes it. Tag 1 replaces the list and tag 2 appends to
    	// it; tag is also passed on to showListView.
    	DialogFactory.getInstance(context).showLoadDialog("");
    	HashMap<String, Object> params = new HashMap<String, Object>();
    	params.put("token", PreferencesUtils.getString(context.getApplicationContext(), "token"));
    	params.put("page", page +"");
    	params.put("list_count", list_count + "");
    	params.put("time", refreshDate + "");
    	Communications.stringRequestData(params, "http://api.example:8080/ROOT1/appjs/app_order_myorder.action",getClass().getSimpleName().toString(),
				new RequestCallBack() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.LogD("【我发布的活列表:】"+response.toString());
						JSONObject result = JSONUtil.getJSONObject(response, "result");
						String key = JSONUtil.getString(result, "key");
						DialogFactory.closeLoadDialog();
						if (key.equals("1")) {
							pageCount = JSONUtil.getInt(result, "pagecount");
							// The server's time replaces the local anchor, so later pages are
							// requested against the same time the first page used.
							refreshDate = JSONUtil.getLong(result, "time");
							JSONArray list = JSONUtil.getJSONArray(result, "list");
							// A refresh clears the list before adding rows, so the result holds
							// exactly what the server returned; a load-more keeps existing rows
							// and appends.
							if (tag == 1) {
								datas.clear();
							}
							for (int i = 0; i < list.length(); i++) {
								WorkVO bean = JSONUtil.fromJson(JSONUtil
										.getJSONObject(list, i).toString(),WorkVO.class);
								datas.add(bean);
							}
							showListView(tag);
						}else {
							listView.stopRefresh();
							listView.stopLoadMore();
							// A failed load-more takes back the page++ done in onLoadMore, so the
							// next attempt asks for the same page again.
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
						// An empty error text produces no toast; both refresh and load-more
						// indicators are still stopped.
						if (!Utils.isEmpty(errorInfo)) {
							showTost(errorInfo);
						}
					}
				});
    }
    
    /**
     * 发单人确认完成
     * @param position
     * @param order_id
     */
	private void releaseOK(final int position, String order_id) {
		// Sends the stored token and password with the order id to confirm the order is complete;
		// on key "1" it marks that row STATE4 locally and redraws.
		DialogFactory.getInstance(context).showLoadDialog("");
    	HashMap<String, Object> params = new HashMap<>();
    	params.put("token", PreferencesUtils.getString(context.getApplicationContext(), "token"));
    	params.put("password", PreferencesUtils.getString(context.getApplicationContext(), "password"));
    	params.put("order_id", order_id);
		Communications.stringRequestData(params, "http://api.example:8080/ROOT1/appjs/app_releaseOk.action",getClass().getSimpleName().toString(),
				new RequestCallBack() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.LogD("【发单人提交完成:】"+response.toString());
						JSONObject result = JSONUtil.getJSONObject(response, "result");
						String key = JSONUtil.getString(result, "key");
						DialogFactory.closeLoadDialog();
						if (key.equals("1")) {
							showTost("已确认");
							datas.get(position).setBill_status(BiuTypeUtil.ORDER_TYPE.STATE4.getValue()+"");
							adapter.notifyDataSetChanged();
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
	 * 发单人取消订单
	 * @param position
	 * @param order_id
	 */
    private void applyCancle(final int position,String order_id) {
    	// Cancels the order on the server and, on success, removes the row at position from datas,
    	// which shifts the indexes of every later row.
    	DialogFactory.getInstance(context).showLoadDialog("");
    	HashMap<String, Object> params = new HashMap<>();
    	params.put("token", PreferencesUtils.getString(context.getApplicationContext(), "token"));
    	params.put("order_id", order_id);
		Communications.stringRequestData(params, "http://api.example:8080/ROOT1/appjs/app_pubCancle.action",getClass().getSimpleName().toString(),
				new RequestCallBack() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.LogD("【发单人取消订单:】"+response.toString());
						JSONObject result = JSONUtil.getJSONObject(response, "result");
						String key = JSONUtil.getString(result, "key");
						DialogFactory.closeLoadDialog();
						if (key.equals("1")) {
							showTost("取消成功");
							datas.remove(position);
							adapter.notifyDataSetChanged();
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
     * 发单人申请退款
     * @param order_id
     */
    private void applyRefund(final int position,final String order_id) {
    	// Requests a refund for the order; on success the row is marked STATE10 locally.
    	DialogFactory.getInstance(context).showLoadDialog("");
    	HashMap<String, Object> params = new HashMap<>();
    	params.put("token", PreferencesUtils.getString(context.getApplicationContext(), "token"));
    	params.put("order_id", order_id);
		Communications.stringRequestData(params, "http://api.example:8080/ROOT1/appjs/app_applyRefund.action",getClass().getSimpleName().toString(),
				new RequestCallBack() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.LogD("【发单人申请退款:】"+response.toString());
						JSONObject result = JSONUtil.getJSONObject(response, "result");
						String key = JSONUtil.getString(result, "key");
						DialogFactory.closeLoadDialog();
						if (key.equals("1")) {
							showTost("申请成功");
							datas.get(position).setBill_status(BiuTypeUtil.ORDER_TYPE.STATE10.getValue()+"");
							adapter.notifyDataSetChanged();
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
     * 支付宝支付
     * @param position
     * @param payInfo
     */
    protected void aliPay(final int position,String payInfo) {
		// Hands payInfo to the AliPayUtil wrapper; only a successful payment changes the row,
		// through refreshUI. An error or the SDK check only closes the load dialog, and a pending
		// confirmation does nothing.
		AliPayUtil pay = new AliPayUtil(context, new AliPaySDKCallBack() {
			@Override
			public void paySuccess(PayResult payResult) {
				refreshUI(position);
			}
			
			@Override
			public void payResultConfirming(PayResult payResult) {
				
			}
			
			@Override
			public void payError(PayResult payResult) {
				DialogFactory.closeLoadDialog();
			}
			
			@Override
			public void checkSDK(boolean isExist) {
				DialogFactory.closeLoadDialog();
			}
		});
		pay.pay(listView, payInfo);
	}
    
    /**
     * 选择支付方式
     * @param payType
     * @param billId
     */
    private void getPayType(final int position,final String payType,final String billId) {
    	// Asks the server for payment details for the chosen method; payInfo goes to the SDK flow
    	// when payType matches ALI_PAY, and otherwise is opened as a URL in the web view screen
    	// with request code 23.
    	DialogFactory.getInstance(context).showLoadDialog("");
    	HashMap<String, Object> params = new HashMap<>();
    	params.put("token", PreferencesUtils.getString(context.getApplicationContext(), "token"));
    	params.put("bill_id", billId);
    	params.put("type", payType);
    	Communications.stringRequestData(params, "http://api.example:8080/ROOT1/appjs/app_chosePayType.action", getClass().getSimpleName().toString(),
				new RequestCallBack() {
					@Override
					public void onResponse(JSONObject response) {
						DialogFactory.closeLoadDialog();
						try {
							JSONObject result = response.getJSONObject("result");
							if (result.getString("key").equals("1")) {
								String payInfo = JSONUtil
										.getString(result, "payInfo");
								if (payType.equals(BiuTypeUtil.PAY_TYPE.ALI_PAY
										.getValue())) {
									aliPay(position, payInfo);
								} else {
									Intent intent = new Intent(context,WebViewActivity.class);
									intent.putExtra("url", payInfo);
									startActivityForResult(intent, 23);
								}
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
     * Pays with the user's payment password; on success it dismisses payPwdDialog and marks the
     * row paid. payPwdDialog must have been created by showPayPwdDialog before this runs.
     */
    private void extarPay(String payPwd,final int position,String billId){
    	DialogFactory.getInstance(context).showLoadDialog("");
    	HashMap<String, Object> params = new HashMap<>();
    	params.put("token", PreferencesUtils.getString(context.getApplicationContext(), "token"));
    	params.put("order_id", billId);
    	params.put("password", payPwd);
    	Communications.stringRequestData(params, "http://api.example:8080/ROOT1/appjs/app_releaseBillMoney.action", getClass().getSimpleName().toString(), new RequestCallBack() {
			
			@Override
			public void onResponse(JSONObject response) {
				DialogFactory.closeLoadDialog();
				try {
					JSONObject result=response.getJSONObject("result");
					if (result.getString("key").equals("1")) {
						payPwdDialog.dismiss();
						refreshUI(position);
					}
					else {
						String message = result.getString("message");
						showTost(message);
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
     * 支付成功后刷新UI
     * @param position
     */
    private void refreshUI(final int position){
    	// Shared success path for both payment methods: it closes the load and factory dialogs,
    	// then sets the row to STATE1 without reloading the list.
    	DialogFactory.closeLoadDialog();
    	DialogFactory.dissmissDialog();
		datas.get(position).setBill_status(BiuTypeUtil.ORDER_TYPE.STATE1.getValue() + "");
		adapter.notifyDataSetChanged();	
    }
    
    /**
     * Holds the most recent password dialog; every showPayPwdDialog call replaces it, and extarPay
     * dismisses whichever one is current.
     */
    private Dialog payPwdDialog;
    /**
     * Builds the password dialog showing the row's amount; the confirm button sends the entered
     * password through extarPay and ignores an empty entry.
     */
    public void showPayPwdDialog(final int position,final String billId) {
		View view = LayoutInflater.from(context).inflate(R.layout.pop_pay,null);
		final TextView desc = (TextView) view.findViewById(R.id.desc);
		desc.setText("需支付");
		payPwdDialog = new Dialog(context,R.style.dialog);
		Window window = payPwdDialog.getWindow();
		window.setContentView(view);
		window.setGravity(Gravity.CENTER_VERTICAL);
		WindowManager m = context.getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
		// With a 1920-pixel-high, 1080-pixel-wide display, the dialog becomes 672 by 972 pixels.
		p.height = (int) (d.getHeight() * 0.35); // 高度设置为屏幕的0.35
		p.width = (int) (d.getWidth() * 0.9); 
		window.setAttributes(p);
		final EditText password = (EditText) view.findViewById(R.id.pwd);
		view.findViewById(R.id.close_img).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						payPwdDialog.dismiss();
					}
				});

		// The dialog stays open while the request runs and closes only on success, so after a
		// rejected password the user can try again.
		view.findViewById(R.id.ok_img).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final String payPwd = password.getText().toString();
				if (!Utils.isEmpty(payPwd)) {
					extarPay(payPwd, position,billId);
				}
			}
		});
		TextView mon=(TextView)view.findViewById(R.id.money);
		// The amount is passed through Utils.isDouble before display, rather than shown as the raw
		// string used in the row.
		mon.setText("¥"+Utils.isDouble(datas.get(position).getMoney()));
		payPwdDialog.show();
	}
    
    /**
     * Entry point for the unpaid-row button: password payment opens the password dialog, the
     * mobile SDK option only shows a notice, and the web option asks getPayType for payment
     * details with type "1".
     */
    protected void showPayDialog(final int position,final String billId) {
    	DialogFactory.getInstance(context).showPayDialog(new PayDialogListener() {
			@Override
			public void OnExtraPayClick() {
				showPayPwdDialog(position, billId);
			}
			
			@Override
			public void OnAliPayClick() {
				showTost("目前支付宝移动支付未开通,请选择支付宝网页支付");
			}
			
			@Override
			public void OnAliNetPayClick() {
				// Type "1" is sent to the server as the payment method code; getPayType decides
				// between the SDK flow and the web view by comparing it with the ALI_PAY value.
				getPayType(position,"1",billId);
			}
			
			@Override
			public void onDialogDissmiss() {
				
			}
		});
    }
  
    /**
     * Every return to this fragment resets paging and reloads page one, so status changes made on
     * other screens appear here.
     */
    @Override
    public void onResume() {
    	restData();
    	getMyPublishOrderList(1);
    	super.onResume();
    }

	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * With no network, only stops the refresh indicator; otherwise stamps the refresh time, resets
	 * paging and reloads from page one.
	 */
	@Override
	public void onRefresh() {
		if (!Utils.isNetworkConnected(context)) {
			showTost("无网络连接，请检查网络");
			listView.stopRefresh();
		} else {
			String currentDate = Utils.getCurrentDate2();
			listView.setRefreshTime(currentDate);
			restData();
			getMyPublishOrderList(1);
		}
	}

	/**
	 * With no network, only stops the load-more indicator; otherwise requests the next page as an
	 * append.
	 */
	@Override
	public void onLoadMore() {
		if (!Utils.isNetworkConnected(context)) {
			showTost("无网络连接，请检查网络");
			listView.stopLoadMore();
		} else {
			// The page is increased before the request, and getMyPublishOrderList decreases it
			// again if the load fails.
			page++;
			getMyPublishOrderList(2);
		}
	}

}
