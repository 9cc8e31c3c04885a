/*
 * Second registration step: takes the mobile number and password passed in by the launching
 * screen, collects an avatar, name, sex, city, school and department, and submits them to the
 * registration endpoint. On creation it loads every city with its schools, preselects the first
 * city that has schools, and then loads that school's departments; choosing another city or school
 * repeats the department load. The picker string arrays are index-aligned with the value-object
 * lists behind them, so a wheel position is always looked up in the matching list to get an id.
 * The avatar comes from the camera or a local picker, goes through a square crop, and ends up in
 * the bitmap field that registration encodes.
 */
package com.telvivo.brw.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivo.brw.R;
import com.telvivo.brw.adapter.CommonAdapter;
import com.telvivo.brw.base.BaseActivity;
import com.telvivo.brw.datastructs.MyApplication;
import com.telvivo.brw.http.Communications;
import com.telvivo.brw.http.RequestCallBack;
import com.telvivo.brw.model.CityVO;
import com.telvivo.brw.model.DepartVO;
import com.telvivo.brw.model.SchoolVO;
import com.telvivo.brw.model.SexVO;
import com.telvivo.brw.util.ImageUtils;
import com.telvivo.brw.util.JSONUtil;
import com.telvivo.brw.util.LogUtil;
import com.telvivo.brw.util.PreferencesUtils;
import com.telvivo.brw.util.Utils;
import com.telvivo.brw.widget.AutoClearEditText;
import com.telvivo.brw.widget.DialogFactory;
import com.telvivo.brw.widget.wheeltime.CityMain;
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

/**
 * Handles every clickable row itself through onClick, and receives camera, picker and crop results
 * through onActivityResult.
 */
public class Regist2Activity extends BaseActivity implements View.OnClickListener{
	
	/** 拍照 */
	private static final int CAPTURE_PHOTO = 1; // 拍照
	/** 本地选择图片 */
	private static final int CHOICE_PHOTO = 2; // 本地选择图片
	/** 压缩图片 */
	private static final int COMPRESS_IMG = 3; // 压缩图片
	/** 裁剪图片 */
	private static final int CROP_IMG = 4; // 裁剪图片
	
	private RelativeLayout main;
	private ImageView header_img;
	private TextView header_hint;
	private TextView sex_text;
	private TextView city_text;
	private TextView xueyuan_text;
	private TextView school_text;
	private AutoClearEditText nameEditText;
	private CommonAdapter<SexVO> adapter;
	private CommonAdapter<CityVO> cityAdapter;
	private CommonAdapter<SchoolVO> schoolAdapter;
	/**
	 * Index-aligned with sexArray, so the sex wheel position picks the matching SexVO and its id.
	 */
	private ArrayList<SexVO> sexDatas = new ArrayList<SexVO>();
	private ArrayList<CityVO> cityDatas = new ArrayList<CityVO>();
	/**
	 * Schools of the currently selected city (cityIndex), in the same order as
	 * schoolArray[cityIndex], so school wheel positions map straight onto it.
	 */
	private ArrayList<SchoolVO> schoolDatas = new ArrayList<SchoolVO>();
	/**
	 * Index-aligned with departs; both are rebuilt together each time a non-empty department list
	 * arrives.
	 */
	private List<DepartVO> departList = new ArrayList<DepartVO>();
	private String[] sexArray = new String[2];
	/**
	 * cityArray and schoolArray stay null until the city/school list has loaded; the city and
	 * school click handlers test for null and do nothing before then.
	 */
	private String[] cityArray;
	private String[][] schoolArray;
	/**
	 * Null when the selected school returned no departments, which the department click handler
	 * reports instead of opening a wheel.
	 */
	private String[] departs;
	
	/**
	 * Row of schoolArray shown by the school picker; set only by initPopText.
	 */
	private int cityIndex = 0;
	
	private PopupWindow popupWindow;
	/**
	 * Set either by the MediaStore insert before launching the camera or from the chosen file
	 * path, and read back when the capture result arrives.
	 */
	private Uri photoUri=null;
	/**
	 * Cropped avatar; checkEmpty requires it and regist sends it Base64-encoded.
	 */
	private Bitmap bitmap;
	private String header_path;
	private String mobile = "";
	private String pwd = "";
	private String name = "";
	/**
	 * Defaults to "1", the id of the first entry in sexDatas, so registering without opening the
	 * sex picker still sends a valid value.
	 */
	private String sex = "1";
	private String city_id = "";
	private String school_id = "";
	private String depart_id = "";
	private String token;
	/**
	 * Lets the registration callback reach this activity, where this would refer to the anonymous
	 * callback.
	 */
	private Regist2Activity activity;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist2);
		((MyApplication) getApplication()).addActivity(this);
		activity = this;
		getIntentData();
		// Views must be found before the list request starts, because its callback writes into the
		// city, school and department text views.
		initView();
		initSexData();
		getAllCityAndSchoolList();
	} 
	
	private void getIntentData() {
		// Precondition: the launching intent must carry extras holding "mobile" and "pwd";
		// getExtras returns null when none were put.
		Bundle bundle = getIntent().getExtras();
		mobile = bundle.getString("mobile");
		pwd = bundle.getString("pwd");
	}
	
	private void initView() {
		TextView tv = (TextView) findViewById(R.id.titlebar_left);
		tv.setVisibility(View.VISIBLE);
		tv.setOnClickListener(this);
		tv = (TextView) findViewById(R.id.titlebar_name);
		tv.setText("注册");
		tv.setVisibility(View.VISIBLE);
		main = (RelativeLayout) findViewById(R.id.main);
		header_img = (ImageView) findViewById(R.id.header_img);
		header_hint = (TextView) findViewById(R.id.header_hint);
		nameEditText = (AutoClearEditText) findViewById(R.id.name);
		sex_text = (TextView) findViewById(R.id.sex_text);
		city_text = (TextView) findViewById(R.id.city_text);
		school_text = (TextView) findViewById(R.id.school_text);
		xueyuan_text = (TextView) findViewById(R.id.xueyuan_text);
		// Builds the photo popup once; the header row itself opens a DialogFactory dialog with the
		// same layout.
		initPopWindow();
		findViewById(R.id.header).setOnClickListener(this);
		findViewById(R.id.btn).setOnClickListener(this);
		findViewById(R.id.sex).setOnClickListener(this);
		findViewById(R.id.city).setOnClickListener(this);
		findViewById(R.id.school).setOnClickListener(this);
		findViewById(R.id.xueyuan).setOnClickListener(this);
	}
	
	/**
	 * Ids "1" and "2" are added in the same order to sexDatas and sexArray, keeping the two
	 * aligned.
	 */
	private void initSexData() {
		SexVO sexVO = new SexVO();
		sexVO.setId("1");
		sexVO.setName("男");
		sexDatas.add(sexVO);
		sexArray[0] = "男";
		sexVO = new SexVO();
		sexVO.setId("2");
		sexVO.setName("女");
		sexDatas.add(sexVO);
		sexArray[1] = "女";
	}
	
	private void getAllCityAndSchoolList() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Sends no parameters; the response lists all cities, each with its own schoolInfo array.
		Communications.stringRequestData(params,
				"http://api.example:8080/ROOT1/appjs/app_school_all.action", getClass()
				.getSimpleName().toString(), new RequestCallBack() {
					
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.LogD("【所有城市学校信息:】"+response.toString());
						try {
							JSONObject result = response.getJSONObject("result");
							String key  = result.getString("key");
							// The loading dialog is closed before the key is checked, so both the
							// success and the message branch dismiss it.
							DialogFactory.closeLoadDialog();
							if(key.equals("1")){
								JSONArray array = JSONUtil.getJSONArray(result, "list");
								cityArray = new String[array.length()];
								// One row per city; row i gets exactly as many names as city i has
								// schools.
								schoolArray = new String[array.length()][];
								for(int i=0;i<array.length();i++){
									JSONObject object = JSONUtil.getJSONObject(array, i);
									CityVO cityVO = JSONUtil.fromJson(object.toString(), CityVO.class);
									cityDatas.add(cityVO);
									cityArray[i] = cityVO.getCity_name();
									JSONArray arraya = JSONUtil.getJSONArray(object, "schoolInfo");
									schoolArray[i] = new String[arraya.length()];
									ArrayList<SchoolVO> schools = new ArrayList<SchoolVO>();
									for(int j=0;j<arraya.length();j++){
										SchoolVO schoolVO = JSONUtil.fromJson(JSONUtil.getJSONObject(arraya, j).toString(), SchoolVO.class);
										schools.add(schoolVO);
										// Only names are kept here; the SchoolVO list used later
										// comes from cityVO.getSchoolInfo().
										schoolArray[i][j] = schoolVO.getSchool_name();
									}
									
								}
								// Skips cities without schools, never past the last index: with
								// school counts 0, 0, 3 the loop stops at first = 2.
								int first = 0;
								while(first < cityDatas.size() - 1 && cityDatas.get(first).getSchoolInfo().size() == 0){
									first++;
								}
								initPopText(first);
								// Must follow initPopText, which sets the school_id that getDepart
								// sends.
								getDepart();
							}else{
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
						if(!Utils.isEmpty(errorInfo)){
							showTost(errorInfo);
						}
					}
				});
	}
	
	protected void getDepart() {
		// Both callbacks close this loading dialog.
		DialogFactory.getInstance(this).showLoadDialog("");
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Sends whatever school is selected at call time, so callers set school_id first.
		params.put("school_id", school_id);
		Communications.stringRequestData(params,
				"http://api.example:8080/ROOT1/appjs/app_getdepart.action", getClass().getSimpleName()
						.toString(), new RequestCallBack() {

					@Override
					public void onResponse(JSONObject response) {
						LogUtil.LogD("【学院信息:】" + response.toString());
						try {
							JSONObject result = response
									.getJSONObject("result");
							String key = result.getString("key");
							DialogFactory.closeLoadDialog();
							if (key.equals("1")) {
								JSONArray array = JSONUtil.getJSONArray(result,
										"list");
								// A non-empty list replaces departList and departs and preselects
								// the first department; an empty one clears departs and depart_id
								// so the picker reports no departments and registration sends an
								// empty id.
								if(array.length() != 0){
									departList.clear();
									departs = new String[array.length()];
									for (int i = 0; i < array.length(); i++) {
										DepartVO bean = JSONUtil.fromJson(JSONUtil.getJSONObject(array, i)
												.toString(), DepartVO.class);
										departList.add(bean);
										departs[i] = bean.getDepart_name();
									}
									xueyuan_text.setText(departList.get(0).getDepart_name());
									depart_id = departList.get(0).getDepart_id();
								}else{
									departs = null;
									depart_id = "";
									xueyuan_text.setText("");
									showTost("该学校没有学院信息");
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
	 * Switches to city index: copies its schools into schoolDatas, shows the city, and preselects
	 * its first school. Callers make sure the city has at least one school, since the first entry
	 * is read without a check.
	 */
	protected void initPopText(int index) {
		schoolDatas.clear();
		schoolDatas.addAll(cityDatas.get(index).getSchoolInfo());
		city_text.setText(cityDatas.get(index).getCity_name());
		city_id = cityDatas.get(index).getCity_id();
		school_text.setText(schoolDatas.get(0).getSchool_name());
		school_id = schoolDatas.get(0).getSchool_id();
		cityIndex = index;
	}
	
	/**
	 * Posts the collected fields, with the avatar bitmap converted to a Base64 string by
	 * ImageUtils.
	 */
	private void regist() {
		DialogFactory.getInstance(this).showLoadDialog("");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("username", mobile);
		params.put("password", pwd);
		params.put("name", name);
		params.put("sex", sex);
		params.put("school_id", school_id);
		params.put("depart_id", depart_id);
		params.put("head", ImageUtils.bitmapToBase64String2(bitmap));
		Communications.stringRequestData(params,
				"http://api.example:8080/ROOT1/appjs/app_register.action", getClass()
				.getSimpleName().toString(), new RequestCallBack() {
					
					@Override
					public void onResponse(JSONObject response) {
						DialogFactory.closeLoadDialog();
						JSONObject result = JSONUtil.getJSONObject(response, "result");
						
						if(JSONUtil.getString(result, "key").equals("1")){  
							DialogFactory.getInstance(activity).showLoadDialog("");
							showTost("注册成功");
							// The image view is cleared before the bitmap is recycled so it no
							// longer draws a recycled bitmap; the screen then closes and the login
							// screen opens.
							header_img.setImageBitmap(null);
							bitmap.recycle();
							finish();
							startActivity(new Intent(Regist2Activity.this,LoginActivity.class));
						}else{
							// On a non-"1" key the server's message is shown and all entered data
							// stays in place for another try.
							String msg = JSONUtil.getString(result, "message");
		        			showTost(msg);
						}
					}
					
					@Override
					public void onErrorResponse(String errorInfo) {
						DialogFactory.closeLoadDialog();
						if(!Utils.isEmpty(errorInfo)){
							showTost(errorInfo);
						}
					}
				});
	}
	
	/**
	 * Logs in with the same mobile and password; on success it stores the token and credentials,
	 * finishes the activities kept by MyApplication and opens MainActivity.
	 */
	private void doLogin() {
    	HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("username", mobile);
		params.put("password", pwd);
		Communications.stringRequestData(params,
				"http://api.example:8080/ROOT1/appjs/app_login.action", getClass()
				.getSimpleName().toString(), new RequestCallBack() {
					
					@Override
					public void onResponse(JSONObject response) {
						try {
							JSONObject result = response.getJSONObject("result");
							String key  = result.getString("key");
							// the response carries the login token, so only the result key is logged
							LogUtil.LogD("【登录信息:】"+key);
							DialogFactory.closeLoadDialog();
							if(key.equals("1")){
								// token must be assigned before saveLoginInfo, which writes it to
								// preferences.
								token = result.getString("token");
								saveLoginInfo();
								MyApplication app = (MyApplication) getApplication();
								app.finishAllActivity();
								startActivity(new Intent(Regist2Activity.this, MainActivity.class));
							}else{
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
						if(!Utils.isEmpty(errorInfo)){
							showTost(errorInfo);
						}
					}
				});
	}
	
    /**
     * Stores token, mobile and password under the keys "token", "mobile" and "password".
     */
    private void saveLoginInfo() {
        PreferencesUtils.putString(getApplicationContext(), "token", token);
        PreferencesUtils.putString(getApplicationContext(), "mobile", mobile);
        PreferencesUtils.putString(getApplicationContext(), "password", pwd);
	}
	
	/**
	 * Checks the avatar first, then the name, and shows only the first missing item; sex always
	 * has a default, and the school and department ids are not checked here.
	 */
	private boolean checkEmpty() {
		boolean isOK = false;
		if(Utils.isEmpty(header_path) || bitmap == null){
			showTost("请设置您的头像！");
		}else if(Utils.isEmpty(name)){
			showTost("请填写姓名！");
		}else{
			isOK = true;
		}
		return isOK;
		
	}
	private void initPopWindow(){
		View popView =LayoutInflater.from(getApplicationContext()).inflate(R.layout.pop_take_photo, null);
		popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setAnimationStyle(R.style.popwin_anim_style);
		// Dismissing the popup restores the window background alpha to 1.0.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				Utils.setBackackgroundAlpha(Regist2Activity.this, 1.0f);
			}
		});

		popView.findViewById(R.id.take_photo).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				        ContentValues values = new ContentValues();
				        // A millisecond timestamp gives each capture a new display name; the
				        // inserted MediaStore row becomes the camera's EXTRA_OUTPUT target, so the
				        // result is read back through photoUri rather than from the returned
				        // intent.
				        String filename = String.valueOf(System.currentTimeMillis()) + ".jpg";
				        values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
				        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
				        photoUri = getContentResolver().insert(
				                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

				        intent.putExtra("orientation", 0);
				        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

						startActivityForResult(intent, CAPTURE_PHOTO);
						dismissPopupWindow();
					}
				});
		popView.findViewById(R.id.choice_photo).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Regist2Activity.this, SelectImgActivity.class);
						Bundle bundle = new Bundle();
						// Asks the picker for a single image; its result arrives under
						// CHOICE_PHOTO.
						bundle.putBoolean("SINGLE_CHOICE_IMG", true);
						intent.putExtras(bundle);
						startActivityForResult(intent, CHOICE_PHOTO);
						dismissPopupWindow();
						DialogFactory.dissmissDialog();
					}
				});
		popView.findViewById(R.id.cancle).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismissPopupWindow();
					}
				});
	}

	/**
	 * Shows the popup first and then sets input mode, focus and background on it, leaving the
	 * window alpha at 1.0.
	 */
	public void showPopAtLocation(View parent,int grivaty,int x,int y){

		popupWindow.showAtLocation(parent, grivaty, x, y);
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		//设置焦点
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		//设置背景透明度
		Utils.setBackackgroundAlpha(Regist2Activity.this, 1.0f);
	}

	private void dismissPopupWindow() {
		if (null != popupWindow && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results return early and leave avatar state unchanged.
		if (resultCode != Activity.RESULT_OK) { // 此处的 RESULT_OK 是系统自定义得一个常量
			return;
		}
		Cursor cursor = null;
		switch (requestCode) {
		case CAPTURE_PHOTO:
			// photoUri is the row inserted when the camera was launched; a null cursor only shows
			// a toast, so no crop follows.
			cursor = getContentResolver().query(photoUri, null, null, null, null);
			if (null == cursor) {
				Toast.makeText(getApplicationContext(), "请选择本地资源!", 1).show();
				try {
					throw new FileNotFoundException("该图片不是本地图片");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			} else {
				cursor.moveToFirst();
				// Takes column index 1 of the first row as the image path, then crops the captured
				// image to 100 by 100.
				header_path = cursor.getString(1);
				cropImg(photoUri, 100, 100);
				cursor.close();
			}
			break;
		case CHOICE_PHOTO:
			// The picker returns its selection as "imgPaths"; in single-choice mode only the first
			// entry is used, turned into a file URI for the crop step.
			List<String> imgPaths = data.getStringArrayListExtra("imgPaths");
			header_path = imgPaths.get(0);
			photoUri = Uri.parse("file://" + header_path);
			cropImg(photoUri, 100, 100);
			break;
		case CROP_IMG:
			// The crop was asked for return-data, so the small bitmap arrives in the "data" extra;
			// once it is shown the hint text is hidden.
			bitmap = (Bitmap) data.getParcelableExtra("data");
			header_img.setImageBitmap(bitmap);
			header_hint.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 根据图片uri、宽、高裁剪图片
	 * @param uri
	 * @param width
	 * @param height
	 */
	private void cropImg(Uri uri, int width, int height) {
		// Launches the crop action with a 1:1 aspect and the given output size; a null uri starts
		// nothing, so the avatar stays unset.
		if (null != uri) {
			Intent intent = new Intent();
			intent.setAction("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);// 宽高比例
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", width);// 宽高
			intent.putExtra("outputY", height);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, CROP_IMG);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.header:
			// Opens the photo dialog from the bottom of the screen; its listener wires take photo,
			// choose photo and cancel, and each button dismisses the dialog.
			DialogFactory.getInstance(this).showDialog(R.layout.pop_take_photo, R.style.WheelDialog, R.style.popwin_anim_style, Gravity.BOTTOM, 0.9f, 0f, new DialogFactory.DialogListener() {
				
				@Override
				public void OnViewClickListener(View v, final Dialog dialog) {
					v.findViewById(R.id.take_photo).setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									
									Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
									ContentValues values = new ContentValues();
									String filename = String.valueOf(System.currentTimeMillis()) + ".jpg";
									values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
									values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
									photoUri = getContentResolver().insert(
									        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

									intent.putExtra("orientation", 0);
									intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

									startActivityForResult(intent, CAPTURE_PHOTO);
									dialog.dismiss();
								}
							});
					v.findViewById(R.id.choice_photo).setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									
									Intent intent = new Intent(Regist2Activity.this, SelectImgActivity.class);
									Bundle bundle = new Bundle();
									bundle.putBoolean("SINGLE_CHOICE_IMG", true);
									intent.putExtras(bundle);
									startActivityForResult(intent, CHOICE_PHOTO);
									dialog.dismiss();
									
								}
							});
					v.findViewById(R.id.cancle).setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
				}
				
				@Override
				public void OnInitViewListener(View v) {
					
				}
			});
			break;
		case R.id.btn:
			// The name is read only when submitting, so edits up to that moment count.
			name = nameEditText.getText().toString();
			if(checkEmpty()){
				regist();
			}
			break;
			
		case R.id.sex:
			DialogFactory.getInstance(this).showEmotionAlert(sexArray, new OnOkSelectorListener() {
				
				@Override
				public void onOkSelector(EmotionMain wheelMain) {
					// The wheel position indexes sexDatas, which lines up with sexArray.
					sex_text.setText(sexDatas.get(wheelMain.getCurrentPosition()).getName());
					sex = sexDatas.get(wheelMain.getCurrentPosition()).getId();
				}

				@Override
				public void onOkSelector(WheelMain wheelMain) {
					
				}

				@Override
				public void onOkSelector(CityMain wheelMain) {
					
				}
			});
			break;
		case R.id.school:
			// Before the city/school list arrives there is nothing to pick, so the tap is ignored.
			if(schoolArray == null)
				break;
			// Shows only the current city's schools, whose positions match schoolDatas.
			DialogFactory.getInstance(this).showEmotionAlert(schoolArray[cityIndex], new OnOkSelectorListener() {
				
				@Override
				public void onOkSelector(EmotionMain wheelMain) {
					school_text.setText(schoolDatas.get(wheelMain.getCurrentPosition()).getSchool_name());
					school_id = schoolDatas.get(wheelMain.getCurrentPosition()).getSchool_id();
					// A new school invalidates the department choice, so departments are reloaded
					// for it.
					getDepart();
				}

				@Override
				public void onOkSelector(WheelMain wheelMain) {
				}

				@Override
				public void onOkSelector(CityMain wheelMain) {
				}
			});
			break;
		case R.id.xueyuan:
			// school_id stays empty until the city/school list has loaded.
			if(Utils.isEmpty(school_id)){
				showTost("请先选择学校");
			}else{
				if(departs == null){
					showTost("该学校没有学院信息");
				}else{
					DialogFactory.getInstance(this).showEmotionAlert(departs, new OnOkSelectorListener() {
						
						@Override
						public void onOkSelector(EmotionMain wheelMain) {
							// The text comes from the wheel and the id from departList at the same
							// position, since departs and departList share order.
							xueyuan_text.setText(wheelMain.getOneName());
							depart_id = departList.get(wheelMain.getCurrentPosition()).getDepart_id();
						}

						@Override
						public void onOkSelector(CityMain wheelMain) {
						}

						@Override
						public void onOkSelector(WheelMain wheelMain) {

						}
					});
				}
			}
			break;
		case R.id.city:
			if(cityArray == null)
				break;
			DialogFactory.getInstance(this).showEmotionAlert(cityArray, new OnOkSelectorListener() {
				
				@Override
				public void onOkSelector(EmotionMain wheelMain) {
					// Cities without schools are refused so that initPopText always finds a first
					// school to preselect.
					if(cityDatas.get(wheelMain.getCurrentPosition()).getSchoolInfo().size() == 0){
						showTost("该城市没有学校数据,请重新选择");
					}else{
						// Choosing a city also resets the school to its first entry and reloads
						// departments for it.
						initPopText(wheelMain.getCurrentPosition());
						getDepart();
					}
				}

				@Override
				public void onOkSelector(WheelMain wheelMain) {
				}

				@Override
				public void onOkSelector(CityMain wheelMain) {
				}
			});
			break;
			
		default:
			break;
		}
	}
	
}
