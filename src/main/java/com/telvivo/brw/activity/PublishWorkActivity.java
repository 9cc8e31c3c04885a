/*
 * Runs the screen for publishing a paid task in one category: the user picks a subtype, enters
 * title, deadline, content and reward, attaches up to nine images and posts. Publishing first
 * checks the fields, then compresses each image on a worker thread and hands the result to the
 * main-thread handler, which uploads it. The last successful upload triggers the order request. If
 * the server asks for payment, a pay dialog offers a balance payment with password, Alipay, or a
 * web payment page. The image grid is driven by two parallel lists, `imgPaths` and `gridViewData`,
 * which every add and remove must keep in step.
 */
package com.telvivo.brw.activity;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telvivo.brw.R;
import com.telvivo.brw.adapter.SelectImgAdapter;
import com.telvivo.brw.base.BaseActivity;
import com.telvivo.brw.datastructs.Constant;
import com.telvivo.brw.datastructs.MyApplication;
import com.telvivo.brw.http.Communications;
import com.telvivo.brw.http.RequestCallBack;
import com.telvivo.brw.other.alipay.AliPayUtil;
import com.telvivo.brw.other.alipay.AliPayUtil.AliPaySDKCallBack;
import com.telvivo.brw.other.alipay.PayResult;
import com.telvivo.brw.util.BiuTypeUtil;
import com.telvivo.brw.util.DoubleUtil;
import com.telvivo.brw.util.ImageUtils;
import com.telvivo.brw.util.JSONUtil;
import com.telvivo.brw.util.PreferencesUtils;
import com.telvivo.brw.util.Utils;
import com.telvivo.brw.util.ViewHolder;
import com.telvivo.brw.widget.DialogFactory;
import com.telvivo.brw.widget.DialogFactory.PayDialogListener;
import com.telvivo.brw.widget.MyRadioGroup;
import com.telvivo.brw.widget.wheeltime.CityMain;
import com.telvivo.brw.widget.wheeltime.EmotionMain;
import com.telvivo.brw.widget.wheeltime.OnOkSelectorListener;
import com.telvivo.brw.widget.wheeltime.WheelMain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishWorkActivity extends BaseActivity implements OnClickListener {

	/**
	 * Radio group whose buttons are renumbered 0 to 3 in initView, so a checked id can index the
	 * category's small-info list directly.
	 */
	private MyRadioGroup order_type;
	private EditText order_title;
	private Button minus, plus;
	private EditText moneyEditText;
	private CheckBox niming_checkbox;
	private EditText content;
	/**
	 * Sent as `order_anony`: "1" when the anonymous box is checked, "0" otherwise.
	 */
	private String order_anony = "0";
	private TextView time_choice;
	/**
	 * Set only when a subtype is chosen; while empty, checkEmpty blocks publishing.
	 */
	private String order_type_id;
	/**
	 * Copied from the form when publish is pressed; `end_time` holds epoch seconds as text, and
	 * `release_images` holds the comma-joined uploaded image ids.
	 */
	private String title, class_id, class_name, end_time,
			release_content, release_images = "";
	/**
	 * Bill id returned by the order request, reused by every payment request that follows.
	 */
	private String billId;
	// 图片缓存
	private WeakHashMap<String, Bitmap> thumbnailCache = new WeakHashMap<String, Bitmap>();

	private static final int CAPTURE_PHOTO = 1;
	/**
	 * MediaStore row created before the camera starts; onActivityResult reads it to find the saved
	 * file path.
	 */
	private Uri photoUri = null;
	private static final int CHOICE_PHOTO = 2;
	private static final int COMPRESS_IMG = 3;

	/**
	 * Upper bound on attached images; below it the grid ends with an add-image tile.
	 */
	private static final int PREVIEW_IMG_MAX_NUM = 9;

	/**
	 * `money` is the reward in whole units, refreshed from the text field by the plus, minus and
	 * publish handlers; `index` selects the category in MyApplication.allTypeDatas.
	 */
	private int money, index;
	/**
	 * Grid contents: image paths in order, followed by the Integer drawable id of the add tile
	 * whenever fewer than nine images are attached.
	 */
	private ArrayList<Object> gridViewData = new ArrayList<Object>();
	/**
	 * Attached image paths without duplicates, in the same order as the image entries of
	 * gridViewData.
	 */
	private ArrayList<Object> imgPaths = new ArrayList<Object>();

	private PopupWindow popupWindow;

	private LinearLayout add_img_layout;
	private GridView girdView;
	@SuppressWarnings("deprecation")
	private int addImgBtnRes = R.drawable.img_add_btn;

	/**
	 * True once every image has an id, or at once when there are no images; publishing reads it to
	 * decide whether to post directly.
	 */
	private boolean upLoadImgSuccess = false;
	/**
	 * Server ids of uploaded images, in the order the upload responses arrive, not the order of
	 * imgPaths.
	 */
	private ArrayList<String> imgIds = new ArrayList<String>();
	private Dialog payPwdDialog;
	/**
	 * Set once a payment succeeds or a web payment page is opened; when the pay dialog closes, it
	 * decides whether to show the reminder toast.
	 */
	private boolean payed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_work);
		// Intent data must be read first, because initView uses `index` and `class_name`.
		getIntentData();
		initView();
	}

	/**
	 * 获取页面传参内容
	 */
	private void getIntentData() {

		// The index arrives as a string extra and is converted by Utils.isInteger; it must be a
		// valid position in MyApplication.allTypeDatas.
		index = Utils.isInteger(getIntent().getExtras().getString("index"));
		class_id = getIntent().getExtras().getString("class_id");
		class_name = getIntent().getExtras().getString("class_name");
	}

	private void initView() {
		setTitleByStr(class_name);
		TextView left = (TextView) findViewById(R.id.titlebar_left);
		left.setVisibility(View.VISIBLE);
		TextView right = (TextView) findViewById(R.id.titlebar_right);
		right.setText("发布");
		right.setVisibility(View.VISIBLE);

		// Without any subtypes nothing can be published, so the else branch closes the screen
		// before any view is bound.
		if (MyApplication.allTypeDatas.get(index).getSmallInfo() != null
				&& MyApplication.allTypeDatas.get(index).getSmallInfo().size() != 0) {

			order_type = (MyRadioGroup) findViewById(R.id.order_type);

			RadioButton radio1 = (RadioButton) findViewById(R.id.radio1);
			RadioButton radio2 = (RadioButton) findViewById(R.id.radio2);
			RadioButton radio3 = (RadioButton) findViewById(R.id.radio3);
			RadioButton radio4 = (RadioButton) findViewById(R.id.radio4);
			// Visible buttons get ids 0..n-1 in list order, for one to four subtypes, and the
			// unused buttons are hidden; e.g. with two subtypes radio1 becomes id 0, radio2 id 1,
			// and radio3 and radio4 are gone.
			switch (MyApplication.allTypeDatas.get(index).getSmallInfo().size()) {
			case 1:
				radio1.setId(0);
				radio1.setText("#"
						+ MyApplication.allTypeDatas.get(index).getSmallInfo()
								.get(0).getTitle_name());
				radio2.setVisibility(View.GONE);
				radio3.setVisibility(View.GONE);
				radio4.setVisibility(View.GONE);
				break;
			case 2:
				radio1.setId(0);
				radio1.setText("#"
						+ MyApplication.allTypeDatas.get(index).getSmallInfo()
								.get(0).getTitle_name());
				radio2.setId(1);
				radio2.setText("#"
						+ MyApplication.allTypeDatas.get(index).getSmallInfo()
								.get(1).getTitle_name());
				radio3.setVisibility(View.GONE);
				radio4.setVisibility(View.GONE);
				break;
			case 3:
				radio1.setId(0);
				radio1.setText("#"
						+ MyApplication.allTypeDatas.get(index).getSmallInfo()
								.get(0).getTitle_name());
				radio2.setId(1);
				radio2.setText("#"
						+ MyApplication.allTypeDatas.get(index).getSmallInfo()
								.get(1).getTitle_name());
				radio3.setId(2);
				radio3.setText("#"
						+ MyApplication.allTypeDatas.get(index).getSmallInfo()
								.get(2).getTitle_name());
				radio4.setVisibility(View.GONE);
				break;
			case 4:
				radio1.setId(0);
				radio1.setText("#"
						+ MyApplication.allTypeDatas.get(index).getSmallInfo()
								.get(0).getTitle_name());
				radio2.setId(1);
				radio2.setText("#"
						+ MyApplication.allTypeDatas.get(index).getSmallInfo()
								.get(1).getTitle_name());
				radio3.setId(2);
				radio3.setText("#"
						+ MyApplication.allTypeDatas.get(index).getSmallInfo()
								.get(2).getTitle_name());
				radio4.setId(3);
				radio4.setText("#"
						+ MyApplication.allTypeDatas.get(index).getSmallInfo()
								.get(3).getTitle_name());
				break;

			}

			order_title = (EditText) findViewById(R.id.order_title);
			time_choice = (TextView) findViewById(R.id.time_choice);
			content = (EditText) findViewById(R.id.content);
			niming_checkbox = (CheckBox) findViewById(R.id.niming_checkbox);
			minus = (Button) findViewById(R.id.minus);
			plus = (Button) findViewById(R.id.plus);
			moneyEditText = (EditText) findViewById(R.id.money);

			add_img_layout = (LinearLayout) findViewById(R.id.add_img_layout);

			// The click listener is attached only in this branch, so when the screen closes for
			// lack of subtypes, the title bar's back view has no handler.
			left.setOnClickListener(this);
			findViewById(R.id.right_layout).setOnClickListener(this);
			time_choice.setOnClickListener(this);
			minus.setOnClickListener(this);
			plus.setOnClickListener(this);
			findViewById(R.id.imgBtn).setOnClickListener(this);

			// The popup must exist before the grid adapter's add tile or imgBtn can show it.
			initPopWindow();
			girdView = (GridView) findViewById(R.id.girdView);
			// The adapter keeps a reference to gridViewData, so the add and remove helpers change
			// this list in place and then notify the adapter.
			girdView.setAdapter(new GridViewAdapter(this, gridViewData));

			niming_checkbox
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked)
								order_anony = "1";
							else
								order_anony = "0";
						}
					});

			order_type
					.setOnCheckedChangeListener(new MyRadioGroup.OnCheckChangeListener() {

						@Override
						public void onCheckedChanged(MyRadioGroup group,
								int checkedId) {
							// 单选按钮的ID即小类下标
							order_type_id = MyApplication.allTypeDatas.get(index)
									.getSmallInfo().get(checkedId)
									.getSmall_title_id();
						}
					});
		} else {

			showTost("当前大类没有小类 ,无法进行发布操作");
			finish();
		}
	}

	/**
	 * Uploads one base64-encoded image. Each of the parallel uploads appends its id to imgIds, and
	 * the response that makes the count equal imgPaths.size() starts the order request.
	 */
	private void uploadImageInThread(String base64String) {
		// One load dialog is shown per image; success responses leave it open, and it stays up
		// until the order or payment flow closes it.
		DialogFactory.getInstance(PublishWorkActivity.this).showLoadDialog("");

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token",
				PreferencesUtils.getString(getApplicationContext(), "token"));
		params.put("image", base64String);

		Communications
				.stringRequestData(
						params,
						"http://server.example:8080/ROOT1/appjs/app_order_uploadimage.action",
						getClass().getSimpleName().toString(),
						new RequestCallBack() {

							@Override
							public void onResponse(JSONObject response) {
								// Skips handling if the activity is already closing, so no views
								// or new requests are touched after the user left.
								if (!isFinishing()) {
									JSONObject result = JSONUtil
											.getJSONObject(response, "result");
									String key = JSONUtil.getString(result,
											"key");
									if (key.equals("1")) {
										// 返回图片ID 上传成功
										String image_id = JSONUtil.getString(
												result, "image_id");
										imgIds.add(image_id);
										// E.g. with three images, the third success makes
										// imgIds.size() 3 == imgPaths.size(), and only that
										// response posts the order.
										if (imgIds.size() == imgPaths.size()) {
											// 图片上传成功
											upLoadImgSuccess = true;
											sendPostInThread();
										}

									} else {
										DialogFactory.dissmissDialog();
										String msg = JSONUtil.getString(result,
												"message");
										// The server reports a logged-out session through this
										// message text; it sends the user to login instead of
										// showing a toast.
										if (msg.equals("账户未登录")) {
											startActivity(
													new Intent(
															PublishWorkActivity.this,
															LoginActivity.class));
										} else {
											showTost(msg);
										}
									}
								}
							}

							@Override
							public void onErrorResponse(String errorInfo) {
								DialogFactory.dissmissDialog();
								if (!Utils.isEmpty(errorInfo)) {
									showTost(errorInfo);
								}
							}
						});

	}

	/**
	 * Checks the fields in a fixed order and toasts only the first failure; returns true only when
	 * all pass. The content and image fields are optional.
	 */
	private boolean checkEmpty() {
		boolean canPost = false;
		if (Utils.isEmpty(order_type_id)) {
			showTost("请选择一种类型");
		} else if (Utils.isEmpty(title)) {
			showTost("请输入活儿概要");
		} else if (Utils.isEmpty(time_choice.getText().toString())) {
			showTost("请选择完成时间");
		} else if (money < 0) {
			showTost("赏金必须大于0元");
		} else {
			canPost = true;
		}
		return canPost;
	}

	/**
	 * Builds the order request from the fields that publish filled and the collected image ids,
	 * then branches on the server's payment type.
	 */
	private void sendPostInThread() {
		Log.d("TAG", "发表帖子");
		StringBuilder builder = new StringBuilder();
		if (imgIds.size() > 0) {
			for (int i = 0; i < imgIds.size(); i++) {
				builder.append(imgIds.get(i)).append(",");
			}
			// Joins the ids and drops the trailing comma, e.g. ["12","15"] → "12,15," → "12,15".
			// With no ids, release_images keeps its previous value, "" at first.
			release_images = builder.toString().substring(0,
					builder.length() - 1);
		}

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token",
				PreferencesUtils.getString(getApplicationContext(), "token"));
		params.put("school_id", PreferencesUtils.getString(
				getApplicationContext(), "school_id"));
		params.put("sclass_id", order_type_id);
		params.put("order_title", title);
		params.put("order_endtime", end_time);
		params.put("order_content", release_content);
		// The reward goes out as a whole number string, e.g. 5 → "5".
		params.put("order_account", money + "");
		params.put("order_images", release_images);
		params.put("order_anony", order_anony);

		Communications
				.stringRequestData(
						params,
						"http://server.example:8080/ROOT1/appjs/app_order_release.action",
						getClass().getSimpleName().toString(),
						new RequestCallBack() {

							@Override
							public void onResponse(JSONObject response) {
								try {
									JSONObject result = response
											.getJSONObject("result");

									String key = result.getString("key");
									if (key.equals("1")) {
										billId = JSONUtil.getString(result,
												"billId");
										String type = JSONUtil.getString(
												result, "type");
										// 0:不另需支付,其他:调用支付页面给用户提示支付信息
										if (type.equals("0")) {// 不需要支付
											setResult(RESULT_OK);
											finish();
										} else {
											showPayDialog();
										}
										// The load dialog from publish or upload is closed in both
										// the success and failure branches.
										DialogFactory.closeLoadDialog();
									} else {
										String msg = JSONUtil.getString(result,
												"message");
										if (msg.equals("账户未登录")) {
											startActivity(
													new Intent(
															PublishWorkActivity.this,
															LoginActivity.class));
										} else {
											showTost(msg);
										}
										DialogFactory.closeLoadDialog();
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
	 * Asks the server for payment data for billId using the given channel. For Alipay the returned
	 * payInfo goes to the SDK; for any other channel it is opened as a URL in WebViewActivity.
	 */
	private void getPayType(final String payType) {
		DialogFactory.getInstance(PublishWorkActivity.this).showLoadDialog("");

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token",
				PreferencesUtils.getString(getApplicationContext(), "token"));
		params.put("bill_id", billId);
		params.put("type", payType);

		Communications
				.stringRequestData(
						params,
						"http://server.example:8080/ROOT1/appjs/app_chosePayType.action",
						getClass().getSimpleName().toString(),
						new RequestCallBack() {

							@Override
							public void onResponse(JSONObject response) {
								DialogFactory.closeLoadDialog();
								try {
									JSONObject result = response
											.getJSONObject("result");
									String key = result.getString("key");
									if (key.equals("1")) {
										String payInfo = JSONUtil.getString(
												result, "payInfo");
										if (payType
												.equals(BiuTypeUtil.PAY_TYPE.ALI_PAY
														.getValue())) {// 支付宝
											aliPay(payInfo);
										} else {
											// The flag is set before the web page loads, so
											// closing the pay dialog later shows no reminder
											// whether or not the user pays there.
											payed = true;
											Intent intent = new Intent(
													PublishWorkActivity.this,
													WebViewActivity.class);
											intent.putExtra("url", payInfo);
											// Request code 23 is handled in onActivityResult,
											// which dismisses the dialog after the page returns
											// RESULT_OK.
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
	 * Starts the Alipay SDK with the server-signed payInfo. Success marks the order paid and
	 * dismisses the dialog; an error shows the SDK memo and only closes the load dialog.
	 */
	protected void aliPay(String payInfo) {

		new AliPayUtil(PublishWorkActivity.this, new AliPaySDKCallBack() {

			@Override
			public void paySuccess(PayResult payResult) {
				payed = true;
				DialogFactory.dissmissDialog();
			}

			@Override
			public void payResultConfirming(PayResult payResult) {
			}

			@Override
			public void payError(PayResult payResult) {
				showTost(payResult.getMemo());
				DialogFactory.closeLoadDialog();
			}

			@Override
			public void checkSDK(boolean isExist) {
				DialogFactory.closeLoadDialog();
			}
		}).pay(moneyEditText, payInfo);
	}

	/**
	 * Pays the bill from the account balance with the typed payment password; on success it closes
	 * the password dialog, sets RESULT_OK and closes the screen.
	 */
	private void extarPay(String payPwd) {
		DialogFactory.getInstance(PublishWorkActivity.this).showLoadDialog("");

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token",
				PreferencesUtils.getString(getApplicationContext(), "token"));
		params.put("order_id", billId);
		params.put("password", payPwd);

		Communications
				.stringRequestData(
						params,
						"http://server.example:8080/ROOT1/appjs/app_releaseBillMoney.action",
						getClass().getSimpleName().toString(),
						new RequestCallBack() {

							@Override
							public void onResponse(JSONObject response) {
								try {
									DialogFactory.closeLoadDialog();
									JSONObject result = response
											.getJSONObject("result");
									String key = result.getString("key");
									if (key.equals("1")) {

										// payPwdDialog is created in showPayPwdDialog, which is
										// the only path that calls this method.
										payPwdDialog.dismiss();
										payed = true;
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
	 * Builds a new password dialog on every call, centered vertically at 35% of screen height and
	 * 90% of width; confirm sends a non-empty password to extarPay.
	 */
	public void showPayPwdDialog() {

		View view = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.pop_pay, null);
		TextView title = (TextView) view.findViewById(R.id.desc);
		title.setText("需支付");
		payPwdDialog = new Dialog(this, R.style.dialog);
		Window window = payPwdDialog.getWindow();
		window.setContentView(view);
		window.setGravity(Gravity.CENTER_VERTICAL);
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		LayoutParams layoutParams = window.getAttributes();
		layoutParams.height = (int) (display.getHeight() * 0.35);
		layoutParams.width = (int) (display.getWidth() * 0.9);
		window.setAttributes(layoutParams);

		final EditText password = (EditText) view.findViewById(R.id.pwd);
		view.findViewById(R.id.close_img).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						payPwdDialog.dismiss();
					}
				});
		view.findViewById(R.id.ok_img).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						String payPwd = password.getText().toString();
						if (!Utils.isEmpty(payPwd)) {
							extarPay(payPwd);
						}

					}
				});
		TextView mon = (TextView) view.findViewById(R.id.money);
		// Shows the reward computed at publish time, not the current text of the money field.
		mon.setText("¥" + Utils.isInteger(money));
		payPwdDialog.show();

	}

	/**
	 * Offers balance, Alipay, or the other online channel ("1"). Closing the dialog always ends
	 * the activity, and the toast tells the user to finish payment in the order center when
	 * `payed` is still false.
	 */
	protected void showPayDialog() {
		DialogFactory.getInstance(PublishWorkActivity.this).showPayDialog(
				new PayDialogListener() {

					@Override
					public void OnExtraPayClick() {
						showPayPwdDialog();
					}

					@Override
					public void OnAliPayClick() {
						getPayType(BiuTypeUtil.PAY_TYPE.ALI_PAY.getValue());
					}

					@Override
					public void OnAliNetPayClick() {
						getPayType("1");
					}

					@Override
					public void onDialogDissmiss() {
						if (!payed) {
							// 没有支付成功--->提示用户到订单中心完成支持操作
							showTost("发布成功,请去订单中心完成支付操作");
						}
						finish();
					}

				});
	}

	/**
	 * 创建缩略图
	 */
	private void buildThum(String Path) {

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(Path, opts);
		opts.inJustDecodeBounds = false;
		// Integer division of the height by 600, at least 1; e.g. 1900 px → 3, 500 px → 0 → 1. The
		// result goes to BitmapFactory as inSampleSize.
		int be = (int) (opts.outHeight / (float) 600);
		if (be <= 0)
			be = 1;
		opts.inSampleSize = be;
		// 重新读入图片，注意这次要把options.inJustDecodeBounds 设为 false哦
		bitmap = BitmapFactory.decodeFile(Path, opts);
		// Caches under the path key, even when decoding fails and the bitmap is null.
		thumbnailCache.put(Path, bitmap);
	}

	/**
	 * 添加数据刷新GridView
	 */
	private void addRefreshGridView(String imgPath) {
		if (!imgPaths.contains(imgPath)) {
			imgPaths.add(imgPath);
			int dataSize = imgPaths.size();
			if (dataSize == 1) {
				gridViewData.add(imgPath);
				gridViewData.add(addImgBtnRes);
			} else if (dataSize > 1 && dataSize <= PREVIEW_IMG_MAX_NUM - 1) {
				gridViewData.remove(gridViewData.size() - 1);
				gridViewData.add(imgPath);
				gridViewData.add(addImgBtnRes);
			} else if (dataSize == PREVIEW_IMG_MAX_NUM) {
				gridViewData.remove(gridViewData.size() - 1);
				gridViewData.add(imgPath);
			}

			// The grid replaces the standalone add button once any image exists.
			add_img_layout.setVisibility(View.GONE);
			girdView.setVisibility(View.VISIBLE);
			((GridViewAdapter) girdView.getAdapter()).notifyDataSetChanged();
		}
	}

	/**
	 * Removes the image at a grid position, which equals its imgPaths index because images come
	 * first in gridViewData.
	 */
	private void removeRefreshGridView(int position) {
		imgPaths.remove(position);
		int dataSize = imgPaths.size();
		// The last image is gone: removing the image leaves only the add tile at index 0, which is
		// removed too, and the empty grid is hidden again.
		if (dataSize == 0) {
			add_img_layout.setVisibility(View.VISIBLE);
			girdView.setVisibility(View.GONE);
			gridViewData.remove(position);
			gridViewData.remove(0);

		} else if (dataSize == PREVIEW_IMG_MAX_NUM - 1) {
			gridViewData.remove(position);
			gridViewData.add(addImgBtnRes);
		} else if (dataSize > 0 && dataSize < PREVIEW_IMG_MAX_NUM - 1) {
			gridViewData.remove(position);
		}
		((GridViewAdapter) girdView.getAdapter()).notifyDataSetChanged();
	}

	/**
	 * Builds the photo-source popup once; all three actions dismiss it, and dismissal restores the
	 * dimmed window alpha.
	 */
	private void initPopWindow() {
		View popView = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.pop_take_photo, null);
		popupWindow = new PopupWindow(popView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		popupWindow.setAnimationStyle(R.style.popwin_anim_style);
		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});

		popView.findViewById(R.id.take_photo).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent photoIntent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						ContentValues values = new ContentValues();
						// The file name is the current time in milliseconds, e.g.
						// "1700000000000.jpg", so repeated captures get distinct names.
						String filepathString = String.valueOf(System
								.currentTimeMillis()) + ".jpg";
						values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, filepathString);
						values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
						// The empty MediaStore row gets its URI now, so the camera writes straight
						// into it and onActivityResult can query it afterwards.
						photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						photoIntent.putExtra("orientation", 0);
						photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);		
						startActivityForResult(photoIntent, CAPTURE_PHOTO);
						dismissPopupWindow();
					}
				});
		popView.findViewById(R.id.choice_photo).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent selectIntent = new Intent(
								PublishWorkActivity.this,
								SelectImgActivity.class);
						startActivityForResult(selectIntent, CHOICE_PHOTO);
						dismissPopupWindow();
					}
				});
		popView.findViewById(R.id.cancle).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						dismissPopupWindow();
					}
				});
	}

	/**
	 * Shows the popup and dims the activity to half opacity; the dismiss listener from
	 * initPopWindow sets it back to full.
	 */
	public void showPopAtLocation(View parent, int grivaty, int x, int y) {
		popupWindow.showAtLocation(parent, grivaty, x, y);
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		backgroundAlpha(0.5f);
	}

	private void dismissPopupWindow() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * Changes the alpha of the whole activity window, in the range 0.0 to 1.0.
	 */
	public void backgroundAlpha(float bgAlpha) {
		LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	/**
	 * Shows gridViewData. Below nine images, the last cell is the add tile and the others are
	 * thumbnails with a delete cross; at nine, every cell is a thumbnail with a cross.
	 */
	class GridViewAdapter extends BaseAdapter {
		private ArrayList<Object> datas;

		private LayoutInflater mInflater;

		public GridViewAdapter(Context context, ArrayList<Object> data) {
			super();
			datas = data;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new item view is inflated on every call; convertView is never reused.
			View view = mInflater.inflate(R.layout.post_upload_img_item,
					parent, false);
			ImageView image = ViewHolder.get(view, R.id.image);
			ImageView cross = ViewHolder.get(view, R.id.cross);

			image.setOnClickListener(new PreviewImgOnClickListener(position));
			// For the add tile the entry is the Integer drawable id, so `path` is its number as
			// text and is used only by the image branches.
			String path = datas.get(position).toString();
			if (PublishWorkActivity.this.imgPaths.size() <= PREVIEW_IMG_MAX_NUM - 1) {
				if (position < datas.size() - 1) {
					if (!thumbnailCache.containsKey(path)) {
						buildThum(path);
					}
					image.setImageBitmap(thumbnailCache.get(path));
					// Thumbnail cells drop the preview listener set above, so tapping them does
					// nothing; only the cross reacts.
					image.setOnClickListener(null);
					cross.setOnClickListener(new CrossOnClickListener(position));
				} else {
					cross.setVisibility(View.GONE);
					image.setBackgroundResource(addImgBtnRes);
					image.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showPopAtLocation(findViewById(R.id.main),
									Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
						}
					});
				}
			} else if (PublishWorkActivity.this.imgPaths.size() == PREVIEW_IMG_MAX_NUM ) {
				if (!thumbnailCache.containsKey(path)) {
					buildThum(path);
				}
				image.setImageBitmap(thumbnailCache.get(path));
				cross.setOnClickListener(new CrossOnClickListener(position));
			}
			return view;

		}

	}

	/**
	 * Deletes an image at a grid position from both the shared selection list and the local lists;
	 * it relies on SelectImgAdapter.mSelectedImage having the same order as imgPaths.
	 */
	class CrossOnClickListener implements OnClickListener {
		private int position;

		public CrossOnClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			SelectImgAdapter.mSelectedImage.remove(position);
			removeRefreshGridView(position);
		}

	}

	/**
	 * Only logs for positions before the last image; a tap on the last position opens the
	 * photo-source popup.
	 */
	class PreviewImgOnClickListener implements OnClickListener {
		private int position;

		public PreviewImgOnClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Log.d("TAG", "放大图片");
			if (position < imgPaths.size() - 1) {
				Log.d("TAG", "放大图片");
			} else {
				showPopAtLocation(findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		}

	}
	/**
	 * Sets the subtype from a list position, like the radio group's change listener does.
	 */
	class MyRadioButtonClickListener implements OnClickListener
	{
		private int position;

		/**
		 * @params position 当前行
		 */
		public MyRadioButtonClickListener(int position)
		{
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			order_type_id = MyApplication.allTypeDatas.get(index)
					.getSmallInfo().get(position).getSmall_title_id();
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the static selection shared with SelectImgAdapter, so the next visit starts with
		// no preselected images.
		thumbnailCache = null;
		imgPaths = null;
		photoUri = null;
		SelectImgAdapter.mSelectedImage.clear();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK, such as a cancelled camera, are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CAPTURE_PHOTO:
				// Reads the file path of the photo the camera stored under photoUri from the
				// MediaStore DATA column.
				Cursor mCursor = getContentResolver().query(photoUri, null, null, null, null);
				mCursor.moveToFirst();		
				String imgPath = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
				System.out.println(imgPath);
				buildThum(imgPath);
				mCursor.close();				
				// Camera photos are added to the shared selection by hand, so the cross handler
				// can remove them by position later.
				SelectImgAdapter.mSelectedImage.add(imgPath);
				addRefreshGridView(imgPath);
				break;

			case CHOICE_PHOTO:
				ArrayList<String> list = data
						.getStringArrayListExtra("imgPaths");
				// Each chosen path is decoded into a thumbnail; addRefreshGridView then skips
				// paths that are already attached.
				for (int i = 0; i < list.size(); i++) {
					buildThum(list.get(i));
					addRefreshGridView(list.get(i));
				}
				break;
			// Return from the web payment page opened in getPayType.
			case 23:
				DialogFactory.dissmissDialog();
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.time_choice:
			// Date-time wheel bounded by the current date and Constant.END_TIME; only the
			// WheelMain callback is used, writing the time without seconds into time_choice.
			DialogFactory.getInstance(PublishWorkActivity.this)
					.showWheelTimeDialog(WheelMain.TYPE_YYMMDDHHmm,
							Utils.getCurrentDate2(), Constant.END_TIME,
							Utils.getCurrentDate2(), new OnOkSelectorListener() {
								@Override
								public void onOkSelector(EmotionMain wheelMain) {
								}
								@Override
								public void onOkSelector(CityMain wheelMain) {
								}
								@Override
								public void onOkSelector(WheelMain wheelMain) {
									time_choice.setText(wheelMain
											.getTimeWithoutss());
								}
							});
			break;
		case R.id.minus:
			String moneyString = moneyEditText.getText().toString();
			if (Utils.isEmpty(moneyString))
				moneyString = "0";
			// Rounds the typed value to a whole number before counting down, e.g. "3.6" → 4 → 3.
			// At zero it refuses to go lower.
			double minusMon = DoubleUtil.round(Utils.isDouble(moneyString), 0);
			money = (int) minusMon;
			if (money != 0 && money != 0.0) {
				money = money - 1;
				moneyEditText.setText(money + "");
			} else {
				showTost("已经不能再减啦");
			}
			break;
		case R.id.plus:
			String moneyString2 = moneyEditText.getText().toString();
			if (Utils.isEmpty(moneyString2))
				moneyString2 = "0";
			// Same rounding before counting up, e.g. "2.4" → 2 → 3.
			double plusMon = DoubleUtil.round(Utils.isDouble(moneyString2), 0);
			money = (int) plusMon;
			money = money + 1;
			moneyEditText.setText(money + "");
			break;

		case R.id.imgBtn:
			showPopAtLocation(findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;

		case R.id.right_layout:
			title = order_title.getText().toString();
			release_content = content.getText().toString();
			// The reward is read again here, so typed values are picked up even without plus or
			// minus; rounding gives whole units.
			double mon = DoubleUtil.round(Utils.isDouble(moneyEditText.getText()
					.toString()), 0);
			money = (int) mon;
			if (checkEmpty()) {
				// Turns the chosen time into epoch seconds as text, e.g. 1700000000000 ms →
				// "1700000000".
				end_time = Utils.str2Date(time_choice.getText().toString(),
						"yyyy-MM-dd HH:mm").getTime()
						/ 1000
						+ "";
				// With images, this only starts the background compression and clears
				// upLoadImgSuccess, so the order is posted by the last upload callback instead of
				// the check below.
				compressInThread();
				if (upLoadImgSuccess) {
					// 如果图片已经上传成功 直接发表
					sendPostInThread();
				}
			}

			break;
		default:
			break;
		}
	}

	/**
	 * With no images it just marks the upload done. Otherwise it resets the ids and starts one
	 * thread per image; each thread posts its base64 result to the handler, so uploads start in
	 * the order compression finishes.
	 */
	private void compressInThread() {
		Log.d("TAG", "发表帖子图片");
		if (imgPaths.size() == 0) {
			// 不带图片 直接发布
			upLoadImgSuccess = true;
		} else {
			upLoadImgSuccess = false;
			imgIds.clear();
			DialogFactory.getInstance(PublishWorkActivity.this).showLoadDialog(
					"");

			for (int i = 0; i < imgPaths.size(); i++) {
				final String imgPath = imgPaths.get(i).toString();
				new Thread(new Runnable() {

					@Override
					public void run() {
						// The 480 and 800 arguments are the limits passed to ImageUtils for the
						// encoded image.
						String base64String = ImageUtils
								.bitmapToBase64String(imgPath, 480, 800);
						Message msg = handler.obtainMessage(COMPRESS_IMG);
						Bundle bundle = new Bundle();
						bundle.putString("base64String", base64String);
						msg.setData(bundle);
						handler.sendMessage(msg);
					}
				}).start();
			}
		}

	}

	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there and the
	 * uploads start from the UI thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COMPRESS_IMG:
				uploadImageInThread(msg.getData().getString("base64String"));
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 
	 *重写onKeyDown，当按下返回键时，取消网络请求
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// All requests of this screen share the class simple name as tag, so this cancels any
		// upload, order or payment request still running.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 取消网络请求
			Communications.cancelRequest(getClass().getSimpleName().toString());
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
