/*
 * Collects a user's real name, ID number, school, department and two photos, then submits them for
 * real-name verification through a chain of server calls. On create, the full city and school list
 * is fetched and kept as a JSON string that feeds the school picker. Choosing a school fetches its
 * departments, which fill the department picker and preselect the first entry. Photos come from
 * the camera or an image picker, opened from a popup or a long-press dialog; the isIdCard flag,
 * set before launching, decides which slot onActivityResult fills. Submitting validates the fields
 * and then runs the ID-card upload, the student-card upload and the authentication request
 * strictly in that order, each started from the previous success callback, because the last
 * request needs both returned image ids.
 */
package com.telvivo.brw.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivo.brw.R;
import com.telvivo.brw.base.BaseActivity;
import com.telvivo.brw.http.Communications;
import com.telvivo.brw.http.RequestCallBack;
import com.telvivo.brw.model.DepartVO;
import com.telvivo.brw.util.ImageUtils;
import com.telvivo.brw.util.JSONUtil;
import com.telvivo.brw.util.LogUtil;
import com.telvivo.brw.util.PreferencesUtils;
import com.telvivo.brw.util.Utils;
import com.telvivo.brw.widget.DialogFactory;
import com.telvivo.brw.widget.DialogFactory.DialogListener;
import com.telvivo.brw.widget.wheeltime.CityMain;
import com.telvivo.brw.widget.wheeltime.CityMain.CITY_TYPE;
import com.telvivo.brw.widget.wheeltime.EmotionMain;
import com.telvivo.brw.widget.wheeltime.OnOkSelectorListener;
import com.telvivo.brw.widget.wheeltime.WheelMain;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CertificationActivity extends BaseActivity implements
		OnClickListener, OnLongClickListener {
	/**
	 * Request codes shared by every launcher and by onActivityResult; the two values must stay
	 * distinct so the result switch can tell a camera capture from a picker choice.
	 */
	private final static int CAPTURE_PHOTO = 1;
	private final static int CHOICE_PHOTO = 2;
	private TextView choice_school;
	private TextView choice_xueyuan;
	private ImageView imageView1;
	private ImageView imageView2;
	private ImageView img_add1;
	private ImageView img_add2;
	private TextView text1;
	private TextView text2;
	/**
	 * Local file paths of the chosen photos, set only in onActivityResult and read by checkParams
	 * and the two upload methods.
	 */
	private String studentImg;
	private String idCardImg;
	private EditText num;
	private EditText real_nameEditText;
	private PopupWindow popupWindow;
	private Uri photoUri = null;// 拍摄图片uri
	private boolean isIdCard = true;// 是否是身份证照片
	/**
	 * Starts empty and is replaced by the server's list JSON once getAllCityAndSchoolList
	 * succeeds; opening the school picker before then passes it the empty string.
	 */
	private String CityAndSchoolString = "";
	/**
	 * departList and departs are kept parallel: departs[i] is the name of departList.get(i), which
	 * lets a wheel position be mapped back to a department id.
	 */
	private List<DepartVO> departList = new ArrayList<DepartVO>();
	private String[] departs;// 学院列表
	/**
	 * Values sent by authRealName: the two text values are copied in by checkParams, school_id and
	 * depart_id come from the pickers, and s_cardId and v_cardId come from the upload callbacks.
	 */
	private String real_name = "";
	private String real_account = "";
	private String school_id = "";
	private String depart_id = "";
	private String s_cardId = "";
	private String v_cardId = "";

	/**
	 * The school list is requested at once so it can arrive while the user is still filling in the
	 * form.
	 */
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_certification);
		initView();
		getAllCityAndSchoolList();
	};

	private void initView() {
		setTitleByStr("实名认证");
		TextView left = (TextView) findViewById(R.id.titlebar_left);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(this);
		// The whole right_layout, not just the title text, is the submit target; onClick matches
		// on its id.
		findViewById(R.id.right_layout).setOnClickListener(this);
		TextView right = (TextView) findViewById(R.id.titlebar_right);
		right.setText("完成");
		real_nameEditText = (EditText) findViewById(R.id.real_name);
		num = (EditText) findViewById(R.id.num);
		choice_school = (TextView) findViewById(R.id.choice_school);
		choice_xueyuan = (TextView) findViewById(R.id.choice_xueyuan);
		choice_school.setOnClickListener(this);
		choice_xueyuan.setOnClickListener(this);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		imageView2 = (ImageView) findViewById(R.id.imageView2);
		// A long press on a preview offers replacement through a dialog, while a tap on an add
		// icon opens the shared popup.
		imageView1.setOnLongClickListener(this);
		imageView2.setOnLongClickListener(this);
		text1 = (TextView) findViewById(R.id.text1);
		text2 = (TextView) findViewById(R.id.text2);
		img_add1 = (ImageView) findViewById(R.id.img_add1);
		img_add1.setOnClickListener(this);
		img_add2 = (ImageView) findViewById(R.id.img_add2);
		img_add2.setOnClickListener(this);

		// The popup is built once here and reused by both add icons.
		initPopWindow();
	}

	/**
	 * Copies the two text fields into real_name and real_account, which authRealName later sends,
	 * so it must run before the upload chain. Checks run in a fixed order and stop at the first
	 * failure, showing one message, so the user only sees the earliest problem; the ID number must
	 * also pass Utils.doAuthentication. Returns true only when every check passes.
	 */
	private boolean checkParams() {
		boolean flag = false;
		real_name = real_nameEditText.getText().toString();
		real_account = num.getText().toString();
		if (Utils.isEmpty(real_name)) {
			showTost("请输入真实姓名");
		} else if (Utils.isEmpty(real_account)) {
			showTost("请输入身份证号");
		} else if (!Utils.doAuthentication(real_account)) {
			showTost("请输入合法的身份证号");
		} else if (Utils.isEmpty(school_id)) {
			showTost("请选择学校");
		} else if (Utils.isEmpty(depart_id)) {
			showTost("请选择学院");
		} else if (Utils.isEmpty(studentImg)) {
			showTost("请先选择学生证照片");
		} else if (Utils.isEmpty(idCardImg)) {
			showTost("请先选择身份证照片");
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * 上传身份证照片
	 */
	private void uploadIDImageInThread() {
		// This load dialog stays up across the whole chain; it is closed only by an error
		// callback, a non-success key, or the final response in authRealName.
		DialogFactory.getInstance(CertificationActivity.this).showLoadDialog(
				"");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token",
				PreferencesUtils.getString(getApplicationContext(), "token"));
		// The ID photo is sent as a Base64 string made by ImageUtils with the same 480 and 800
		// arguments used for the previews.
		String img = ImageUtils.bitmapToBase64String(this.idCardImg, 480, 800);
		params.put("image", img);
		Communications.stringRequestData(
				params,
				"http://api.example:8080/ROOT1/appjs/app_upRealImage.action",
				this.getClass().getSimpleName().toString(),
				new RequestCallBack() {

					@Override
					public void onErrorResponse(String errorInfo) {
						DialogFactory.closeLoadDialog();
						if (!Utils.isEmpty(errorInfo))
							showTost(errorInfo);
					}

					@Override
					public void onResponse(JSONObject response) {
						JSONObject result = JSONUtil.getJSONObject(response,
								"result");
						// Key "1" means success; the returned image_id is stored in v_cardId
						// before the student upload starts, so the final request carries it. Any
						// other key closes the dialog and shows the server message, which ends the
						// chain.
						if (JSONUtil.getString(result, "key").equals("1")) {
							v_cardId = JSONUtil.getString(result, "image_id");
							uploadStuImageInThread();
						} else {
							DialogFactory.closeLoadDialog();
							String msg = JSONUtil.getString(result, "message");
							showTost(msg);
						}
					}
				});

	}

	/**
	 * 上传学生证照片
	 */
	private void uploadStuImageInThread() {
		// No new load dialog is opened here because the one from the ID upload is still showing.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token",
				PreferencesUtils.getString(getApplicationContext(), "token"));
		String img = ImageUtils.bitmapToBase64String(this.studentImg, 480, 800);
		params.put("image", img);
		Communications.stringRequestData(
				params,
				"http://api.example:8080/ROOT1/appjs/app_upRealImage.action",
				this.getClass().getSimpleName().toString(),
				new RequestCallBack() {

					@Override
					public void onErrorResponse(String errorInfo) {
						DialogFactory.closeLoadDialog();
						if (!Utils.isEmpty(errorInfo))
							showTost(errorInfo);
					}

					@Override
					public void onResponse(JSONObject response) {
						JSONObject result = JSONUtil.getJSONObject(response,
								"result");
						// On success the image_id is written to the s_cardId field through
						// CertificationActivity.this, since a local of the same name hides it, and
						// the chain moves on to the final request.
						if (JSONUtil.getString(result, "key").equals("1")) {
							String s_cardId = JSONUtil.getString(result,
									"image_id");
							CertificationActivity.this.s_cardId = s_cardId;
							authRealName();
						} else {
							DialogFactory.closeLoadDialog();
							String msg = JSONUtil.getString(result, "message");
							showTost(msg);
						}
					}
				});

	}

	/**
	 * Sends every collected value, including both image ids, in one request; it is only reached
	 * from the student-upload success callback, after both uploads have returned ids.
	 */
	protected void authRealName() {
		DialogFactory.getInstance(CertificationActivity.this).showLoadDialog(
				"");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token",
				PreferencesUtils.getString(getApplicationContext(), "token"));
		params.put("real_name", real_name);
		params.put("real_account", real_account);
		params.put("s_cardId", s_cardId);
		params.put("v_cardId", v_cardId);
		params.put("school_id", school_id);
		params.put("depart_id", depart_id);
		Communications.stringRequestData(params,
				"http://api.example:8080/ROOT1/appjs/app_authRealName.action", this.getClass()
				.getSimpleName().toString(), new RequestCallBack() {

			@Override
			public void onErrorResponse(String errorInfo) {
				DialogFactory.closeLoadDialog();
				if (!Utils.isEmpty(errorInfo))
					showTost(errorInfo);
			}

			@Override
			public void onResponse(JSONObject response) {
				LogUtil.LogD("【实名认证:】" + response.toString());
				JSONObject result;
				try {
					result = response.getJSONObject("result");
					String key = result.getString("key");
					// The dialog is closed before branching so it disappears on both success and a
					// server-side refusal.
					DialogFactory.closeLoadDialog();
					if (key.equals("1")) {
						showTost("认证信息已提交,请等待审核");
						// RESULT_OK tells the screen that started this one that the submission was
						// accepted for review.
						setResult(Activity.RESULT_OK);
						finish();
					} else {
						String msg = result.getString("message");
						showTost(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Fetches the departments of the current school_id; called each time a school is confirmed in
	 * the picker, so it always reflects the latest choice.
	 */
	protected void getDepart() {
		DialogFactory.getInstance(CertificationActivity.this).showLoadDialog(
				"");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("school_id", school_id);
		Communications.stringRequestData(params,
				"http://api.example:8080/ROOT1/appjs/app_getdepart.action", this.getClass()
				.getSimpleName().toString(), new RequestCallBack() {

			@Override
			public void onErrorResponse(String errorInfo) {
				DialogFactory.closeLoadDialog();
				if (!Utils.isEmpty(errorInfo))
					showTost(errorInfo);
			}

			@Override
			public void onResponse(JSONObject response) {
				LogUtil.LogD("【学院信息:】" + response.toString());
				JSONObject result;
				try {
					result = response.getJSONObject("result");
					String key = result.getString("key");
					DialogFactory.closeLoadDialog();
					if (key.equals("1")) {
						// 解析数据
						JSONArray list = JSONUtil
								.getJSONArray(result, "list");
						// An empty list clears departs, depart_id and the label so a previous
						// school's department cannot be submitted; with departs null, tapping the
						// department field then shows the no-department message.
						if (list.length() == 0) {
							departs = null;
							depart_id = "";
							choice_xueyuan.setText("");
							showTost("该学校没有学院信息");
							return;
						}
						// The old entries are cleared before refilling so the two collections
						// match the new school. For example, three entries give departs of length
						// 3 and departList of size 3, with entry 0 becoming the selection.
						departList.clear();
						departs = new String[list.length()];
						for (int i = 0; i < list.length(); i++) {
							DepartVO bean = JSONUtil.fromJson(JSONUtil
									.getJSONObject(list, i).toString(),
									DepartVO.class);
							departList.add(bean);
							departs[i] = bean.getDepart_name();
						}
						// Preselecting the first department means depart_id is never left empty
						// after a successful non-empty load.
						choice_xueyuan.setText(departList.get(0)
								.getDepart_name());
						depart_id = departList.get(0).getDepart_id();
					} else {
						String msg = result.getString("message");
						showTost(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Fetches every city and its schools with no parameters; only the raw list JSON is kept, for
	 * the school picker to parse.
	 */
	private void getAllCityAndSchoolList() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		Communications.stringRequestData(params,
				"http://api.example:8080/ROOT1/appjs/app_school_all.action", this.getClass()
				.getSimpleName().toString(), new RequestCallBack() {

			@Override
			public void onErrorResponse(String errorInfo) {
				// closeLoadDialog is called here as in the other callbacks, although this request
				// opens no load dialog itself.
				DialogFactory.closeLoadDialog();
				if (!Utils.isEmpty(errorInfo))
					showTost(errorInfo);
			}

			@Override
			public void onResponse(JSONObject response) {
				LogUtil.LogD("【所有城市学校信息:】" + response.toString());
				JSONObject result;
				try {
					result = response.getJSONObject("result");
					String key = result.getString("key");
					DialogFactory.closeLoadDialog();
					if (key.equals("1")) {
						// 解析数据
						JSONArray list = JSONUtil
								.getJSONArray(result, "list");
						// Kept as a string because showCityDialog takes the list in that form.
						CityAndSchoolString = list.toString();
					} else {
						String msg = result.getString("message");
						showTost(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * 初始化pop弹窗
	 */
	private void initPopWindow() {
		View popView = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.pop_take_photo, null);
		popupWindow = new PopupWindow(popView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		popupWindow.setAnimationStyle(R.style.popwin_anim_style);
		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				// Restores the full window opacity that showPopAtLocation lowered, whichever way
				// the popup was closed.
				backgroundAlpha(1f);
			}
		});
		popView.findViewById(R.id.take_photo).setOnClickListener(
				new OnClickListener() {

					public void onClick(View v) {
						Intent photoIntent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						ContentValues values = new ContentValues();
						// The display name is the current time in milliseconds plus ".jpg", so a
						// time of 1234567890123 gives 1234567890123.jpg.
						String path = System.currentTimeMillis() + ".jpg";
						values.put(MediaStore.Images.Media.DISPLAY_NAME, path);
						values.put(MediaStore.Images.Media.MIME_TYPE,
								"image/jpeg");
						// An empty MediaStore row is inserted first so the camera writes into it;
						// photoUri is kept in a field because onActivityResult queries that row to
						// learn the file path.
						photoUri = getContentResolver().insert(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								values);
						photoIntent.putExtra(
								android.provider.MediaStore.Images.ImageColumns.ORIENTATION,
								0);
						photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
						// The popup is dismissed only after the camera is started.
						startActivityForResult(photoIntent, CAPTURE_PHOTO);
						dismissPopupWindow();
					}
				});
		popView.findViewById(R.id.choice_photo).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The picker is asked for a single image; onActivityResult reads its first
						// returned path.
						Intent sintent = new Intent(
								CertificationActivity.this,
								SelectImgActivity.class);
						Bundle bundle = new Bundle();
						bundle.putBoolean("SINGLE_CHOICE_IMG",
								true);
						sintent.putExtras(bundle);
						startActivityForResult(sintent, CHOICE_PHOTO);
						dismissPopupWindow();

						dismissPopupWindow();
					}
				});

		popView.findViewById(R.id.cancle).setOnClickListener(
				new OnClickListener() {

					public void onClick(View v) {
						dismissPopupWindow();
					}
				});
	}

	/**
	 * 显示弹窗
	 * 
	 * @param parent
	 *            父视图
	 * @param grivaty
	 *            弹窗位置
	 * @param x
	 *            弹窗位置相对于x轴的位置
	 * @param y
	 *            弹窗位置相对于y轴的位置
	 */
	public void showPopAtLocation(View parent, int grivaty, int x, int y) {
		// A focusable popup with a background drawable can be closed by touching outside it or by
		// the back key, which still fires the dismiss listener that restores the alpha.
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 更改透明度
		backgroundAlpha(0.7f);
		popupWindow.showAtLocation(parent, grivaty, x, y);
	}
	
	/**
	 * 取消弹窗
	 */
	private void dismissPopupWindow() {
		if (null != popupWindow && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * 更改透明度
	 * 
	 * @param bgAlpha
	 *            窗口透明度
	 */
	public void backgroundAlpha(float bgAlpha) {
		// The alpha applies to the whole activity window: 1 is fully opaque, lower values let what
		// lies behind show through.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	/**
	 * 拍照或者选择图片返回的动作处理回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, so any photo already chosen stays in place.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CAPTURE_PHOTO: {
				// Reads the DATA column of the row inserted before the capture, which holds the
				// file path the camera wrote to.
				Cursor cursor = getContentResolver().query(photoUri, null,
						null, null, null);
				if (null != cursor) {
					cursor.moveToFirst();
					// isIdCard was set by whichever control opened the chooser; true routes the
					// result into the ID slot (imageView1), false into the student slot
					// (imageView2).
					if (isIdCard) {
						idCardImg = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
						// Hiding the add icon and hint leaves the preview visible; a long press on
						// it then allows replacement.
						img_add1.setVisibility(View.GONE);
						text1.setVisibility(View.GONE);
						imageView1.setImageBitmap(ImageUtils.getSmallBitmap(
								idCardImg, 480, 800));

					} else {
						studentImg = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
						img_add2.setVisibility(View.GONE);
						text2.setVisibility(View.GONE);
						imageView2.setImageBitmap(ImageUtils.getSmallBitmap(
								studentImg, 480, 800));
					}
					cursor.close();
				} else {
					// With no cursor the user is told to pick a local image and the exception is
					// only logged; neither path field changes.
					Toast.makeText(getApplicationContext(), "请选择本地资源!", Toast.LENGTH_LONG).show();
					try {
						throw new FileNotFoundException("改图片不是本地图片");
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
				break;
			}
			case CHOICE_PHOTO:
				// Only the first returned path is used, matching the single-choice flag sent to
				// the picker.
				ArrayList<String> list = data.getStringArrayListExtra("imgPaths");
				if (isIdCard) {
					idCardImg = list.get(0);
					img_add1.setVisibility(View.GONE);
					text1.setVisibility(View.GONE);
					imageView1.setImageBitmap(ImageUtils.getSmallBitmap(
							idCardImg, 480, 800));
					
				} else {
					studentImg = list.get(0);
					img_add2.setVisibility(View.GONE);
					text2.setVisibility(View.GONE);
					imageView2.setImageBitmap(ImageUtils.getSmallBitmap(
							studentImg, 480, 800));
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches every click registered in initView by view id.
		switch (v.getId()) {
		case R.id.titlebar_left: {
			finish();
			break;
		}
		case R.id.choice_school: {
			// On confirm, the school name and id are taken from the wheel and getDepart is
			// started, which replaces any earlier department choice.
			DialogFactory.getInstance(CertificationActivity.this)
					.showCityDialog(CityAndSchoolString,
							CITY_TYPE.LEVEL_TWO,
							new OnOkSelectorListener() {

								@Override
								public void onOkSelector(CityMain wheelMain) {
									choice_school.setText(wheelMain.getTwoName());
									school_id = wheelMain.getCurentCityId();
									getDepart();
								}

								@Override
								public void onOkSelector(EmotionMain wheelMain) {

								}

								@Override
								public void onOkSelector(WheelMain wheelMain) {

								}
							});
			break;
		}
		case R.id.choice_xueyuan: {
			// The department wheel opens only after a school is chosen and its departments have
			// loaded.
			if (Utils.isEmpty(school_id)) {
				showTost("请先选择学校");
				return;
			}
			if (departs == null) {
				showTost("该学校没有学院信息");
				return;
			}
			DialogFactory.getInstance(CertificationActivity.this)
					.showEmotionAlert(departs, new OnOkSelectorListener() {
						
						@Override
						public void onOkSelector(EmotionMain wheelMain) {
							choice_xueyuan.setText(wheelMain.getOneName());
							// The wheel position indexes departList directly, which holds because
							// departs was built from departList in the same order.
							depart_id = departList.get(
									wheelMain.getCurrentPosition())
									.getDepart_id();
						}
						
						@Override
						public void onOkSelector(CityMain wheelMain) {
							
						}
						
						@Override
						public void onOkSelector(WheelMain wheelMain) {
							
						}
					});
			break;
		}
		case R.id.img_add1: {
			// The slot flag is set before the popup opens so the later onActivityResult knows
			// which photo it received.
			isIdCard = true;
			showPopAtLocation(findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		}
		case R.id.img_add2: {
			isIdCard = false;
			showPopAtLocation(findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		}
		case R.id.right_layout: {
			// Validation runs first; only if every field is present does the upload chain start.
			if (checkParams()) {
				DialogFactory.getInstance(CertificationActivity.this)
						.showLoadDialog("");
				uploadIDImageInThread();
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Long presses on the previews offer the same camera and picker choices through a dialog
		// built from the pop_take_photo layout instead of the popup.
		switch (v.getId()) {
		case R.id.imageView1: {
			// Marks the ID slot as the target before any chooser is launched.
			isIdCard = true;
			DialogFactory.getInstance(CertificationActivity.this).showDialog(
					R.layout.pop_take_photo,
					R.style.WheelDialog,
					R.style.popwin_anim_style,
					Gravity.BOTTOM,
					0.9f,
					0.0f,
					new DialogListener() {

						@Override
						public void OnViewClickListener(View view,
								final Dialog dialog) {
							// Same capture flow as the popup: a fresh MediaStore row is inserted
							// and its uri stored in photoUri for onActivityResult.
							view.findViewById(R.id.take_photo)
									.setOnClickListener(new OnClickListener() {

										public void onClick(View v) {
											Intent photoIntent = new Intent(
													MediaStore.ACTION_IMAGE_CAPTURE);
											ContentValues values = new ContentValues();
											String path = System
													.currentTimeMillis()
													+ ".jpg";
											values.put(
													MediaStore.Images.Media.DISPLAY_NAME,
													path);
											values.put(
													MediaStore.Images.Media.MIME_TYPE,
													"image/jpeg");
											photoUri = getContentResolver()
													.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
															values);
											photoIntent
													.putExtra(
															android.provider.MediaStore.Images.ImageColumns.ORIENTATION,
															0);
											photoIntent.putExtra(
													MediaStore.EXTRA_OUTPUT,
													photoUri);
											startActivityForResult(photoIntent,
													CAPTURE_PHOTO);
											// The dialog is closed only after the camera activity
											// has been started.
											dialog.dismiss();
										}
									});
							view.findViewById(R.id.choice_photo)
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											Intent sintent = new Intent(
													CertificationActivity.this,
													SelectImgActivity.class);
											Bundle bundle = new Bundle();
											bundle.putBoolean(
													"SINGLE_CHOICE_IMG",
													true);
											sintent.putExtras(bundle);
											startActivityForResult(sintent,
													CHOICE_PHOTO);
											dialog.dismiss();
										}
									});
							view.findViewById(R.id.cancle).setOnClickListener(
									new OnClickListener() {

										public void onClick(View v) {
											dialog.dismiss();
										}
									});

						}

						@Override
						public void OnInitViewListener(View view) {

						}

					});
			break;
		}
		case R.id.imageView2: {
			// Same dialog as above, but the result goes to the student-card slot.
			isIdCard = false;
			DialogFactory.getInstance(CertificationActivity.this).showDialog(
					R.layout.pop_take_photo,
					R.style.WheelDialog,
					R.style.popwin_anim_style,
					Gravity.BOTTOM,
					0.9f,
					0.0f,
					new DialogListener() {

						@Override
						public void OnViewClickListener(View view,
								final Dialog dialog) {
							view.findViewById(R.id.take_photo)
									.setOnClickListener(new OnClickListener() {

										public void onClick(View v) {
											Intent photoIntent = new Intent(
													MediaStore.ACTION_IMAGE_CAPTURE);
											ContentValues values = new ContentValues();
											String path = System
													.currentTimeMillis()
													+ ".jpg";
											values.put(
													MediaStore.Images.Media.DISPLAY_NAME,
													path);
											values.put(
													MediaStore.Images.Media.MIME_TYPE,
													"image/jpeg");
											photoUri = getContentResolver()
													.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
															values);
											photoIntent
													.putExtra(
															android.provider.MediaStore.Images.ImageColumns.ORIENTATION,
															0);
											photoIntent.putExtra(
													MediaStore.EXTRA_OUTPUT,
													photoUri);
											startActivityForResult(photoIntent,
													CAPTURE_PHOTO);
											dialog.dismiss();
										}
									});
							view.findViewById(R.id.choice_photo)
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											// onActivityResult 需要 SelectImgActivity 返回的 imgPaths
											Intent sintent = new Intent(
													CertificationActivity.this,
													SelectImgActivity.class);
											Bundle bundle = new Bundle();
											bundle.putBoolean(
													"SINGLE_CHOICE_IMG",
													true);
											sintent.putExtras(bundle);
											startActivityForResult(sintent,
													CHOICE_PHOTO);
											dialog.dismiss();
										}
									});
							view.findViewById(R.id.cancle).setOnClickListener(
									new OnClickListener() {

										public void onClick(View v) {
											dialog.dismiss();
										}
									});

						}

						@Override
						public void OnInitViewListener(View view) {

						}

					});
			break;
		}

		default:
			break;
		}
		// Returning false leaves the long click reported as not consumed.
		return false;
	}
}
