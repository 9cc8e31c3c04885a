/*
 * Lets the user add a bank card by entering a name and card number and picking a bank from a
 * bottom wheel dialog. onCreate fills the views, then getBankList loads the banks into bankList
 * and arrays, whose entries match index for index. Picking a bank through showBankAlert runs
 * okSelectorListener, which uses the wheel position to set bank_id and the bank logo. Pressing the
 * submit button checks the three values in order and calls addBankCard, which on success returns
 * RESULT_OK and closes the screen.
 */
package com.telvivo.brw.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvivo.brw.R;
import com.telvivo.brw.base.BaseActivity;
import com.telvivo.brw.datastructs.MyApplication;
import com.telvivo.brw.http.Communications;
import com.telvivo.brw.http.RequestCallBack;
import com.telvivo.brw.model.BankVO;
import com.telvivo.brw.util.ImageUtils;
import com.telvivo.brw.util.JSONUtil;
import com.telvivo.brw.util.PreferencesUtils;
import com.telvivo.brw.util.Utils;
import com.telvivo.brw.widget.DialogFactory;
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
 * 添加银行卡
 * 
 */
public class AddBankCardActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView bank_img;
	private TextView bank;
	/**
	 * The name field is prefilled in initView; the card field is read only when the submit button
	 * is pressed.
	 */
	private EditText nameEditText,card;

	/**
	 * Captured from the inputs at submit time and sent as request parameters by addBankCard.
	 */
	private String name;
	private String card_number;
	/**
	 * Set only by okSelectorListener after a bank is picked, so submission is refused until the
	 * user has chosen one.
	 */
	private String bank_id;

	/**
	 * Holds the same banks as arrays in the same order, so a wheel position can index either one.
	 */
	private List<BankVO> bankList = new ArrayList<>();

	/**
	 * Filled only on a successful bank list response and passed to the wheel as its item names.
	 */
	private String arrays[];
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_bankcard);

		initView();
		getBankList();

	}

	private void initView() {
		setTitleByStr("添加银行卡");
		TextView titlebar_left = (TextView) findViewById(R.id.titlebar_left);
		titlebar_left.setVisibility(View.VISIBLE);
		titlebar_left.setOnClickListener(this);

		bank_img = (ImageView) findViewById(R.id.bank_img);
		bank = (TextView) findViewById(R.id.bank);
		nameEditText = (EditText) findViewById(R.id.name);
		card = (EditText) findViewById(R.id.card);

		nameEditText.setText(MyApplication.inforBean.getNick_name());
		bank.setOnClickListener(this);

		findViewById(R.id.btn).setOnClickListener(this);
	}

	// 获取银行卡列表
	private void getBankList() {
		DialogFactory.getInstance(this).showLoadDialog("");

		HashMap<String, Object> params = new HashMap<String, Object>();

		Communications.stringRequestData(
				params,
				"http://api.example:8080/ROOT1/appjs/app_getCardList.action",
				this.getClass().getSimpleName().toString(),
				new RequestCallBack() {

					@Override
					public void onResponse(JSONObject response) {

						JSONObject result;
						try {
							// The loading dialog is closed before parsing, so it does not stay
							// open if a JSONException is thrown below.
							DialogFactory.closeLoadDialog();

							result = JSONUtil.getJSONObject(response, "result");

							String key = result.getString("key");

							// The server marks success with key "1"; any other key shows the
							// server's message instead.
							if (key.equals("1")) {

								JSONArray list = JSONUtil.getJSONArray(result, "list");

								// Sized to the returned list; for three banks, arrays[0..2] get
								// the names while bankList gets the same three objects appended.
								arrays = new String[list.length()];
								for (int i = 0; i < list.length(); i++) {
									BankVO bean = JSONUtil.fromJson(JSONUtil
											.getJSONObject(list, i).toString(),
											BankVO.class);
									bankList.add(bean);
									arrays[i] = bean.getName();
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
	
	
	//添加银行卡
	private void addBankCard(){
		DialogFactory.getInstance(this).showLoadDialog("");

		HashMap<String, Object> params = new HashMap<String, Object>();
		// The login token comes from preferences, while name, card number and bank id come from
		// the last submit press.
		params.put("token", PreferencesUtils.getString(getApplicationContext(), "token"));
		params.put("name", name);
		params.put("card_number", card_number);
		params.put("bank_id", bank_id);

		Communications.stringRequestData(
				params,
				"http://api.example:8080/ROOT1/appjs/app_addCard.action",
				this.getClass().getSimpleName().toString(),
				new RequestCallBack() {

					@Override
					public void onResponse(JSONObject response) {

						JSONObject result;
						try {
							DialogFactory.closeLoadDialog();

							result = JSONUtil.getJSONObject(response, "result");

							String key = result.getString("key");

							if (key.equals("1")) {
								// RESULT_OK tells the calling screen that a card was added before
								// this screen closes.
								setResult(RESULT_OK);
								finish();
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
	 * 通用WheelAlert
	 */
	public void showBankAlert(String[] array,
			final OnOkSelectorListener okLinstener) {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View view = layoutInflater.inflate(R.layout.wheel_emotion_layout, null);
		final EmotionMain wheelMain = new EmotionMain(this, view);
		wheelMain.initCityPicker(array);

		// The dialog is made as wide as the screen and pinned to the bottom, with the wheel layout
		// as its content.
		final Dialog dlg = new Dialog(this, R.style.WheelDialog);
		Window window = dlg.getWindow();
		View mView = window.getDecorView();
		mView.setPadding(0, 0, 0, 0);
		window.setContentView(view);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度
		WindowManager.LayoutParams lp = window.getAttributes(); // 获取对话框当前的参数值
		lp.width = d.getWidth();
		window.setAttributes(lp);
		window.setWindowAnimations(R.style.popwin_anim_style); // 添加动画
		window.setGravity(Gravity.BOTTOM);
		dlg.show();

		// The view with id select_time_cancle only closes the dialog and does not run the
		// listener.
		TextView ok = (TextView) window.findViewById(R.id.select_time_cancle);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});

		// The view with id select_time_sure hands the wheel to the listener first and then closes
		// the dialog.
		TextView cancel = (TextView) window.findViewById(R.id.select_time_sure);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				okLinstener.onOkSelector(wheelMain);
				dlg.cancel();
			}
		});

	}
	
	
	
	/**
	 * Only the EmotionMain overload does anything, because showBankAlert builds an EmotionMain
	 * wheel.
	 */
	OnOkSelectorListener okSelectorListener=new OnOkSelectorListener() {
		
		@Override
		public void onOkSelector(CityMain wheelMain) {
			
		}
		
		@Override
		public void onOkSelector(WheelMain wheelMain) {
			
		}
		
		@Override
		public void onOkSelector(EmotionMain wheelMain) {

		bank.setText(wheelMain.getOneName());
		// The wheel position indexes bankList, which works because arrays and bankList were filled
		// in the same loop.
		int position=wheelMain.getCurrentPosition();
		
		ImageUtils.displayImageUseDefOptions(bankList.get(position).getImage_url(), bank_img);
		bank_id=bankList.get(position).getId();
		}
	};

	public void showPayDialog(Context mContext) {

		View view = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.pop_pay, null);

		final Dialog dialog = new Dialog(this, R.style.dialog);
		Window window = dialog.getWindow();
		window.setContentView(view);
		window.setGravity(Gravity.CENTER_VERTICAL);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度
		WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
		// Sizes the dialog from the display; on a 1080 by 1920 screen it becomes 972 wide and 672
		// high.
		p.height = (int) (d.getHeight() * 0.35); // 高度设置为屏幕的0.35
		p.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9
		window.setAttributes(p);
		view.findViewById(R.id.close_img).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.bank:
			showBankAlert(arrays, okSelectorListener);
			break;
		// The checks run in order name, card number, bank; the first empty one shows a toast and
		// stops, so addBankCard runs only when all three are set.
		case R.id.btn:
			name=nameEditText.getText().toString();
			card_number=card.getText().toString();		
			if (Utils.isEmpty(name)) {
				showTost("请输入姓名");
				break;
			}
			if (Utils.isEmpty(card_number)) {
				showTost("请输入卡号");
				break;
			}	
			if (Utils.isEmpty(bank_id)) {
				showTost("请选择银行");
				break;
			}	
			addBankCard();		
			break;
		}
	}
}
