/*
 * Withdraws part of the user's balance to one of their saved bank cards. On creation it reads the
 * balance from the "extra" intent string, wires the views and fetches the card list; the first
 * card becomes the default, and a bottom wheel dialog lets the user pick another by position. The
 * submit button checks the amount against the balance, opens a centred password dialog, and
 * applyCash posts token, money, cardId and password. An OK result from the add-card screen
 * (request code 12) shows the hidden rows again and reloads the list.
 */
package com.telvivo.brw.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvivo.brw.R;
import com.telvivo.brw.base.BaseActivity;
import com.telvivo.brw.http.Communications;
import com.telvivo.brw.http.RequestCallBack;
import com.telvivo.brw.model.BankCardVO;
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

public class RechargeActivity extends BaseActivity implements OnClickListener {

	private RelativeLayout add_layout;
	private TextView bank_card;
	private EditText moneyEditText;
	private Button recharge;
	private LinearLayout card_layout;
	/**
	 * Balance handed in by the launching screen; it is shown in the amount hint and is the upper
	 * bound in the submit check.
	 */
	private String extra = "";
	/**
	 * Wheel labels kept index-aligned with bankList, so wheel position i maps to bankList.get(i).
	 */
	private String[] arrays;
	private List<BankCardVO> bankList = new ArrayList<BankCardVO>();
	/**
	 * Request values for applyCash: money is captured on the submit click and pwd on password
	 * confirm, and an empty cardId means no card is chosen, which the submit check rejects.
	 */
	private String money = "", cardId = "", pwd = "";
	/**
	 * Held as a field so the applyCash success callback can dismiss the dialog opened by
	 * showPayDialog.
	 */
	private Dialog payDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		// The launching intent must carry extras, since getExtras() returns null when there are
		// none and this line would then throw.
		extra = getIntent().getExtras().getString("extra");
		initView();
		getMyBankCardList();
	}

	private void initView() {
		TextView left = (TextView) findViewById(R.id.titlebar_left);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(this);
		moneyEditText = (EditText) findViewById(R.id.money);
		setTitleByStr("提现");

		recharge = (Button) findViewById(R.id.recharge);
		recharge.setOnClickListener(this);
		card_layout = (LinearLayout) findViewById(R.id.card_layout);
		bank_card = (TextView) findViewById(R.id.bank_card);
		bank_card.setOnClickListener(this);
		findViewById(R.id.add_layout).setOnClickListener(this);
	}

	private void getMyBankCardList() {
		// The loading dialog opened here is closed in both the response and the error callback.
		DialogFactory.getInstance(this).showLoadDialog("");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token",
				PreferencesUtils.getString(getApplicationContext(), "token"));
		Communications.stringRequestData(
				params,
				"http://service.example:8080/ROOT1/appjs/app_getMyCardList.action",
				getClass().getSimpleName().toString(),
				new RequestCallBack() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							DialogFactory.closeLoadDialog();
							JSONObject result = JSONUtil.getJSONObject(
									response, "result");
							// A key of "1" marks success; any other key shows the server's message
							// instead.
							if (result.getString("key").equals("1")) {
								JSONArray list = JSONUtil.getJSONArray(result,
										"list");
								// Both collections are rebuilt on every load, so reloading after
								// adding a card leaves no duplicate entries.
								arrays = new String[list.length()];
								bankList.clear();
								for (int i = 0; i < list.length(); i++) {
									BankCardVO bean = JSONUtil.fromJson(
											JSONUtil.getJSONObject(list, i)
													.toString(),
											BankCardVO.class);
									// A card with bank name "X" and number "1234" is labelled
									// "X(1234)".
									arrays[i] = bean.getBankName() + "("
											+ bean.getCardNumber() + ")";
									bankList.add(bean);
								}
								// With no cards, the selector and submit button are hidden so that
								// only the add-card row remains.
								if (arrays.length == 0) {
									card_layout.setVisibility(View.GONE);
									recharge.setVisibility(View.GONE);

								} else {
									// The first card becomes the default selection, which lets the
									// user submit without opening the wheel.
									bank_card.setText(arrays[0]);
									cardId = bankList.get(0).getId();
									moneyEditText.setHint("当前余额"+extra+"元");
								}

							} else {
								String msg = result.getString("message");
								showTost(msg);
							}
						} catch (JSONException e) {
							// JSON errors are only logged; the loading dialog was already closed
							// at the start of the try block.
							e.printStackTrace();
						}
					}

					@Override
					public void onErrorResponse(String errorInfo) {
						DialogFactory.closeLoadDialog();
						// An empty error string closes the dialog without showing any message.
						if (!Utils.isEmpty(errorInfo)) {
							showTost(errorInfo);
						}

					}
				});

	}

	/**
	 * Must run only after showPayDialog has set pwd and payDialog, because the success branch
	 * dismisses payDialog.
	 */
	private void applyCash() {
		DialogFactory.getInstance(this).showLoadDialog("");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token",
				PreferencesUtils.getString(getApplicationContext(), "token"));
		params.put("money", money);
		params.put("cardId", cardId);
		params.put("password", pwd);
		Communications.stringRequestData(
				params,
				"http://service.example:8080/ROOT1/appjs/app_applyCash.action",
				getClass().getSimpleName().toString(),
				new RequestCallBack() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							DialogFactory.closeLoadDialog();
							JSONObject result = JSONUtil.getJSONObject(
									response, "result");
							if (result.getString("key").equals("1")) {
								showTost("提现成功,金额将于三个工作日内打入提现卡内");
								// The password dialog closes only on success, so after a rejection
								// it stays open and the user can confirm again.
								payDialog.dismiss();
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
	 * The dialog is sized from the screen: on a 1080x1920 display it is 972 wide and 672 high.
	 */
	public void showPayDialog(Context mContext) {

		View view = LayoutInflater.from(this.getApplicationContext()).inflate(
				R.layout.pop_pay, null);
		payDialog = new Dialog(this, R.style.dialog);
		Window window = payDialog.getWindow();
		window.setContentView(view);
		window.setGravity(Gravity.CENTER_VERTICAL);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
		p.height = (int) (d.getHeight() * 0.35); // 高度设置为屏幕的0.35
		p.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9
		window.setAttributes(p);
		final EditText password = (EditText) view.findViewById(R.id.pwd);

		view.findViewById(R.id.close_img).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						payDialog.dismiss();
					}
				});

		view.findViewById(R.id.ok_img).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The password is read each time confirm is tapped, so every tap sends a fresh
				// request.
				pwd = password.getText().toString();
				applyCash();
			}
		});
		TextView mon = (TextView) view.findViewById(R.id.money);
		// The amount shown is the numeric value Utils.isDouble returns for money, prefixed with
		// the yen sign.
		mon.setText("¥" + Utils.isDouble(money));
		payDialog.show();
	}

	/**
	 * 弹出银行卡选择滚轮，点击确定时回调 okLinstener
	 * 
	 * @param array
	 * @param okLinstener
	 */
	public void showBankAlert(final String[] array,
			final OnOkSelectorListener okLinstener) {
		// The wheel dialog spans the full screen width and slides in at the bottom.
		View view = LayoutInflater.from(this).inflate(
				R.layout.wheel_emotion_layout, null);
		final EmotionMain wheelMain = new EmotionMain(this, view);
		wheelMain.initCityPicker(array);
		final Dialog dlg = new Dialog(this, R.style.WheelDialog);
		Window window = dlg.getWindow();
		window.getDecorView().setPadding(0, 0, 0, 0);
		window.setContentView(view);

		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高

		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = d.getWidth();
		window.setAttributes(lp);

		window.setWindowAnimations(R.style.popwin_anim_style);
		window.setGravity(Gravity.BOTTOM);
		dlg.show();
		// Despite the variable name, the view with id select_time_cancle only closes the dialog
		// without reporting a choice.
		TextView ok = (TextView) window.findViewById(R.id.select_time_cancle);
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});

		TextView cancel = (TextView) window.findViewById(R.id.select_time_sure);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener runs before cancel so it can read the wheel's current selection.
				okLinstener.onOkSelector(wheelMain);
				dlg.cancel();
			}
		});

	}

	/**
	 * Only the EmotionMain overload acts: it shows the chosen label and maps the wheel position to
	 * a card id.
	 */
	OnOkSelectorListener okSelectorListener = new OnOkSelectorListener() {

		@Override
		public void onOkSelector(CityMain wheelMain) {
		}

		@Override
		public void onOkSelector(EmotionMain wheelMain) {
			bank_card.setText(wheelMain.getOneName());
			int position = wheelMain.getCurrentPosition();
			// An out-of-range position leaves the previously selected cardId unchanged.
			if (position >= 0 && position < bankList.size()) {
				cardId = bankList.get(position).getId();
			}

		}

		@Override
		public void onOkSelector(WheelMain wheelMain) {
		}
	};

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Code 12 matches the request code used when starting AddBankCardActivity in onClick.
			case 12:
				card_layout.setVisibility(View.VISIBLE);
				recharge.setVisibility(View.VISIBLE);
				// The reload resets the selection to the first card in the new list.
				getMyBankCardList();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.add_layout:
			Intent in = new Intent(RechargeActivity.this,
					AddBankCardActivity.class);
			startActivityForResult(in, 12);
			break;
		case R.id.bank_card:
			showBankAlert(arrays, okSelectorListener);
			break;

		case R.id.recharge:
			money = moneyEditText.getText().toString();
			// The card is checked first, then the amount: with extra "50", a money value of "80"
			// or "0" is rejected, while "30" opens the password dialog.
			if (Utils.isEmpty(cardId)) {
				showTost("请选择银行卡");
			} else if (Utils.isDouble(money) > Utils.isDouble(extra)
					|| Utils.isDouble(money)==0) {
				showTost("提现额度非法");
			} else {
				showPayDialog(this);
			}
			break;

		}
	}

}
