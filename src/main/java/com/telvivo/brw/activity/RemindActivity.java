/*
 * Shows the reminder settings: a list of main categories, each with selectable sub-categories,
 * plus an on/off checkbox and a begin/end push time. onCreate loads the categories and the saved
 * push times through two requests. The title-bar button toggles edit mode. Leaving edit mode runs
 * checkParams, which turns the pending toggles in setNoticeDatas into comma-joined add and delete
 * id strings. setNotice then sends those strings with the times and isClose. After a successful
 * save the pending changes are copied into datas and the list is rebuilt, so the checked buttons
 * match what was sent.
 */
package com.telvivo.brw.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivo.brw.R;
import com.telvivo.brw.adapter.CommonAdapter;
import com.telvivo.brw.adapter.ViewHolder;
import com.telvivo.brw.base.BaseActivity;
import com.telvivo.brw.datastructs.MyApplication;
import com.telvivo.brw.http.Communications;
import com.telvivo.brw.http.RequestCallBack;
import com.telvivo.brw.model.MainTypeVO;
import com.telvivo.brw.model.SecondTypeVO;
import com.telvivo.brw.util.BiuTypeUtil;
import com.telvivo.brw.util.JSONUtil;
import com.telvivo.brw.util.LogUtil;
import com.telvivo.brw.util.PreferencesUtils;
import com.telvivo.brw.util.Utils;
import com.telvivo.brw.widget.DialogFactory;
import com.telvivo.brw.widget.MultiLineRadioGroup;
import com.telvivo.brw.widget.wheeltime.CityMain;
import com.telvivo.brw.widget.wheeltime.EmotionMain;
import com.telvivo.brw.widget.wheeltime.OnOkSelectorListener;
import com.telvivo.brw.widget.wheeltime.WheelMain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息提醒界面
 */
public class RemindActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * When true, the sub-category buttons in each row are clickable; showList reads this flag
	 * every time it builds the adapter.
	 */
	private boolean isEdit=false;
	private CheckBox remindCheckBox;
	private ListView listView;
	private CommonAdapter<MainTypeVO> adapter;
	/**
	 * Main categories filled by getAllType, each holding its sub-categories; after a successful
	 * load they are also copied into MyApplication.allTypeDatas.
	 */
	private List<MainTypeVO> datas=new ArrayList<MainTypeVO>();
	private TextView titlebar_right,time1,time2;
	/**
	 * Pending sub-category changes, at most one entry per small_title_id, each a clone carrying
	 * the wanted remind status; datas itself is only updated after the server accepts the save.
	 */
	private List<SecondTypeVO> setNoticeDatas=new ArrayList<SecondTypeVO>();
	private String select_begin_time="",select_end_time="";
	private String send_begin_time="",send_end_time="";
	/**
	 * Sent as isClose: "1" while the checkbox is checked, "2" otherwise, and it stays "2" until
	 * the checkbox is touched.
	 */
	private String isClose="2";
	private String addsclassId="";
	private String deletesclassId="";
	/**
	 * Set by the checkbox or by either time picker, so a save is attempted even when no
	 * sub-category was toggled.
	 */
	private boolean settingChanged=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remind);
		// Views must be bound before the requests start, because their callbacks write into time1,
		// time2 and listView.
		initView();
		getAllType();
		getRemindTime();
	}

	private void initView() {
		setTitleById(R.string.remind);
		TextView left = (TextView) findViewById(R.id.titlebar_left);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(this);
		titlebar_right=(TextView) findViewById(R.id.titlebar_right);
		titlebar_right.setText("编辑");
		findViewById(R.id.right_layout).setOnClickListener(this);
		remindCheckBox=(CheckBox) findViewById(R.id.checkbox);
		time1=(TextView) findViewById(R.id.time1);
		time1.setOnClickListener(this);
		time2=(TextView) findViewById(R.id.time2);
		time2.setOnClickListener(this);
		listView=(ListView) findViewById(R.id.listView);
		remindCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean ischeck) {
				settingChanged=true;
				if(ischeck){
					isClose="1";
				}else{
					isClose="2";
				}
			}
		});
	}
	/**
	 * Returns true only when something changed and the end time is strictly later than the begin
	 * time, both read from the text views as HH:mm. For example 08:00 to 22:00 passes, while 22:00
	 * to 08:00 or two equal times show an error toast. It also rebuilds addsclassId and
	 * deletesclassId, so setNotice must run after it.
	 */
	private boolean checkParams(){
		boolean checkSuccess=false;
		send_begin_time=time1.getText().toString();
		send_end_time=time2.getText().toString();
		if(settingChanged||setNoticeDatas.size()!=0){
			appendChangeId();
			// A settings change or at least one non-empty id string is required before the two
			// times are compared.
			if(settingChanged||!Utils.isEmpty(addsclassId)||!Utils.isEmpty(deletesclassId)){
				java.util.Date d1=Utils.str2Date(send_end_time, "HH:mm");
				java.util.Date d2=Utils.str2Date(send_begin_time, "HH:mm");
				if(d1.getTime()>d2.getTime()){
					checkSuccess=true;
				}else{
					showTost("推送时间选择错误");
				}
			}
		}
		return checkSuccess;
	}
	/**
	 * Creates a new adapter over datas on every call, so rows pick up the current isEdit flag and
	 * remind states. It is called after loading, after each edit toggle and after a successful
	 * save.
	 */
	private void showList(){
		adapter=new CommonAdapter<MainTypeVO>(this,datas, R.layout.list_item_remind) {
			@Override
			public void convert(final ViewHolder helper, final MainTypeVO item) {
				helper.setImageUrl(R.id.work_type, item.getClass_release_url());
				MultiLineRadioGroup group=helper.getView(R.id.multiLineRadioGroup);
				List<String> childValues=new ArrayList<String>();
				for (int i = 0; i < item.getSmallInfo().size(); i++) {
					childValues.add(item.getSmallInfo().get(i).getTitle_name());
				}
				// Button i of the group is matched to getSmallInfo().get(i) below, so the group's
				// child order must follow the sub-category list order.
				group.addAll(childValues);
				for (int i = 0; i < group.getChildCount(); i++) {
					if (isEdit) {
						group.getChildAt(i).setClickable(true);
					}else{
						group.getChildAt(i).setClickable(false);
					}
					// A class_remind of "1" marks a sub-category as already reminded and
					// pre-checks its button.
					if (item.getSmallInfo().get(i).getClass_remind().equals("1")) {
						group.setItemChecked(i);
					}
				}
				group.setOnCheckChangedListener(new MultiLineRadioGroup.OnCheckedChangedListener() {
					@Override
					public void onItemChecked(MultiLineRadioGroup group, int itemPostion,
							boolean ischecked) {
						// The row position is read from helper at tap time; working on a clone
						// keeps the toggle out of datas until the save succeeds.
						SecondTypeVO changed=(SecondTypeVO) (datas.get(helper.getPosition()).getSmallInfo().get(itemPostion)).clone();
						if(changed==null){
							showTost("数据解析异常，请联系管理员...");
						}else{
							if(ischecked){
								changed.setClass_remind(BiuTypeUtil.NOTICE_STATUS_TYPE.NOTICE.getValue());
							}else{
								changed.setClass_remind(BiuTypeUtil.NOTICE_STATUS_TYPE.UN_NOTICE.getValue());
							}
							// A first toggle stores the clone with its new status. A later toggle
							// of the same id flips the stored status instead of adding a second
							// entry, so the entry stays pending either way.
							if(!hasAddNoticeData(changed.getSmall_title_id())){
								setNoticeDatas.add(changed);
							}else{
								for (int k = 0; k < setNoticeDatas.size(); k++) {
									if (changed.getSmall_title_id().equals(setNoticeDatas.get(k).getSmall_title_id())) {
										String status=setNoticeDatas.get(k).getClass_remind().
												equals(BiuTypeUtil.NOTICE_STATUS_TYPE.NOTICE.getValue())?
														BiuTypeUtil.NOTICE_STATUS_TYPE.UN_NOTICE.getValue():BiuTypeUtil.NOTICE_STATUS_TYPE.NOTICE.getValue();
												setNoticeDatas.get(k).setClass_remind(status);
									}
								}
							}
						}
					}
				});
			}
		};
		listView.setAdapter(adapter);
	}
	/**
	 * Linear search of setNoticeDatas by small_title_id.
	 */
	private boolean hasAddNoticeData(String smallId){
		boolean flag=false;
		for (int i = 0; i < setNoticeDatas.size(); i++) {
			if(setNoticeDatas.get(i).getSmall_title_id().equals(smallId)){
				return true;
			}
		}
		return flag;
	}
	/**
	 * Splits the pending changes by status: NOTICE ids go to addsclassId and all others to
	 * deletesclassId, each joined by commas. Both strings are reset first so repeated calls do not
	 * accumulate. Example: ids 3 and 7 set to NOTICE and 5 set otherwise give "3,7" and "5".
	 */
	private void appendChangeId() {
		addsclassId="";
		deletesclassId="";
		for (int i = 0; i < setNoticeDatas.size(); i++) {
			SecondTypeVO secTypeVO=setNoticeDatas.get(i);
			if(secTypeVO.getClass_remind().equals(BiuTypeUtil.NOTICE_STATUS_TYPE.NOTICE.getValue())){
				addsclassId+=secTypeVO.getSmall_title_id()+",";
			}else{
				deletesclassId+=secTypeVO.getSmall_title_id()+",";
			}
		}
		// Drops the trailing comma; a single id such as "5," has length 2 and becomes "5".
		if(addsclassId.length()>1){
			addsclassId=addsclassId.substring(0, addsclassId.length()-1);
		}
		if(deletesclassId.length()>1){
			deletesclassId=deletesclassId.substring(0, deletesclassId.length()-1);
		}
	}
	/**
	 * Loads the main categories for the stored school_id; when no school id is stored, no request
	 * is sent.
	 */
	private void getAllType(){
		DialogFactory.getInstance(this).showLoadDialog("");
		String schoolId=PreferencesUtils.getString(getApplicationContext(), "school_id");
		if(!Utils.isEmpty(schoolId)){
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("school_id", schoolId);
			params.put("token", PreferencesUtils.getString(getApplicationContext(), "token"));
			Communications.stringRequestData(params, "http://api.example:8080/ROOT1/appjs/app_aclass.action",
					getClass().getSimpleName().toString(), new RequestCallBack() {
						@Override
						public void onResponse(JSONObject response) {
							LogUtil.LogD("【一二级分类:】"+response.toString());
							try {
								JSONObject resultObject=JSONUtil.getJSONObject(response, "result");
								String key = resultObject.getString("key");
								DialogFactory.closeLoadDialog();
								// A key of "1" means success; any other key shows the server's
								// message.
								if (key.equals("1")) {
									JSONArray listArray=JSONUtil.getJSONArray(resultObject, "list");
									for (int i = 0; i < listArray.length(); i++) {
										JSONObject listObject=JSONUtil.getJSONObject(listArray, i);
										MainTypeVO typeVO=JSONUtil.fromJson(listObject.toString(), MainTypeVO.class);
										datas.add(typeVO);
									}
									showList();
									// MyApplication.allTypeDatas is emptied and refilled with the
									// same entries as datas.
									MyApplication.allTypeDatas.clear();
									MyApplication.allTypeDatas.addAll(datas);
								} else {
									String msg = resultObject.getString("message");
									showTost(msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onErrorResponse(String error) {
							DialogFactory.closeLoadDialog();
							if (!Utils.isEmpty(error)) {
								showTost(error);
							}
						}

					});
		}
	}
	/**
	 * Sends the pending changes; it relies on checkParams having filled the id strings and send
	 * times just before.
	 */
	private void setNotice(){
		DialogFactory.getInstance(this).showLoadDialog("");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", PreferencesUtils.getString(getApplicationContext(), "token"));
		params.put("addsclassId", addsclassId);
		params.put("deletesclassId", deletesclassId);
		params.put("sendBeginTime", send_begin_time);
		params.put("sendEndTime", send_end_time);
		params.put("isClose", isClose);
		Communications.stringRequestData(params, "http://api.example:8080/ROOT1/appjs/app_notice_set.action",
				getClass().getSimpleName().toString(), new RequestCallBack() {
			@Override
			public void onResponse(JSONObject response) {
				LogUtil.LogD("【提醒设置:】"+response.toString());
				try {
					JSONObject resultObject=JSONUtil.getJSONObject(response, "result");
					String key = resultObject.getString("key");
					DialogFactory.closeLoadDialog();
					if (key.equals("1")) {
						showTost("设置成功");
						// On success the pending changes are merged into datas first, so the
						// rebuilt list shows the saved states.
						changListDatas();
						showList();
					} else {
						String msg = resultObject.getString("message");
						showTost(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onErrorResponse(String error) {
				DialogFactory.closeLoadDialog();
				if (!Utils.isEmpty(error)) {
					showTost(error);
				}
			}

		});
	}
	/**
	 * For every pending change, finds each sub-category in datas with the same small_title_id and
	 * copies over its class_remind, updating every match across all main categories.
	 */
	protected void changListDatas() {
		for (int i = 0; i < setNoticeDatas.size(); i++) {
			SecondTypeVO changed=setNoticeDatas.get(i);
			for (int m = 0; m < datas.size(); m++) {
				List<SecondTypeVO> smallTypes=datas.get(m).getSmallInfo();
				for (int n = 0; n < smallTypes.size(); n++) {
					if (changed.getSmall_title_id().equals(smallTypes.get(n).getSmall_title_id())) {
						datas.get(m).getSmallInfo().get(n).setClass_remind(changed.getClass_remind());
					}
				}
			}
		}
	}
	/**
	 * Fetches the saved push window and fills send_begin_time, send_end_time and the two text
	 * views from the info object.
	 */
	private void getRemindTime(){
		DialogFactory.getInstance(this).showLoadDialog("");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", PreferencesUtils.getString(getApplicationContext(), "token"));
		Communications.stringRequestData(params, "http://api.example:8080/ROOT1/appjs/app_getRemindTime.action",
				getClass().getSimpleName().toString(), new RequestCallBack() {
			@Override
			public void onResponse(JSONObject response) {
				LogUtil.LogD("【获取推送时间:】"+response.toString());
				try {
					JSONObject resultObject=JSONUtil.getJSONObject(response, "result");
					String key = resultObject.getString("key");
					DialogFactory.closeLoadDialog();
					if (key.equals("1")) {
						JSONObject infoObject=JSONUtil.getJSONObject(resultObject, "info");
						send_begin_time=JSONUtil.getString(infoObject, "send_begin_time");
						send_end_time=JSONUtil.getString(infoObject, "send_end_time");
						time1.setText(send_begin_time);
						time2.setText(send_end_time);
					} else {
						String msg = resultObject.getString("message");
						showTost(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onErrorResponse(String error) {
				DialogFactory.closeLoadDialog();
				if (!Utils.isEmpty(error)) {
					showTost(error);
				}
			}

		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.time1:
			// The picker range covers one whole day; only the HH:mm part is written into time1,
			// which is the text checkParams later reads.
			DialogFactory.getInstance(this).showWheelTimeDialog(WheelMain.TYPE_HHmm, "1991-10-10 00:00:00", "1991-10-10 23:59:59", Utils.getCurrentDate2(), new OnOkSelectorListener() {
				@Override
				public void onOkSelector(CityMain wheelMain) {
					
				}

				@Override
				public void onOkSelector(EmotionMain wheelMain) {
					
				}

				@Override
				public void onOkSelector(WheelMain wheelMain) {
					settingChanged=true;
					select_begin_time=wheelMain.getTime();
					time1.setText(wheelMain.getTime(WheelMain.TYPE_HHmm));
				}
			});
			break;
		case R.id.time2:
			DialogFactory.getInstance(this).showWheelTimeDialog(WheelMain.TYPE_HHmm, "1991-10-10 00:00:00", "1991-10-10 23:59:59", Utils.getCurrentDate2(), new OnOkSelectorListener() {
				@Override
				public void onOkSelector(CityMain wheelMain) {
					
				}

				@Override
				public void onOkSelector(EmotionMain wheelMain) {
					
				}

				@Override
				public void onOkSelector(WheelMain wheelMain) {
					settingChanged=true;
					select_end_time=wheelMain.getTime();
					time2.setText(wheelMain.getTime(WheelMain.TYPE_HHmm));
				}
			});
			break;
		case R.id.right_layout:
			if (!isEdit) {
				// Enters edit mode; the list rebuild after this branch makes the buttons
				// clickable.
				isEdit=!isEdit?true:false;
				titlebar_right.setText("完成");
			}else{
				// Leaving edit mode saves only when checkParams passes; otherwise the changes stay
				// pending.
				isEdit=!isEdit?true:false;
				titlebar_right.setText("编辑");
				if(checkParams()){
					setNotice();
				}
			}
			// Rebuilt in both branches so that button clickability follows the new isEdit value.
			showList();
			break;
		default:
			break;
		}
	}
}
