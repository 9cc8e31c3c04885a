/*
 * Shows and edits the signed-in user's profile: avatar, nickname, gender, school and department.
 * The screen reads and writes the shared profile object MyApplication.inforBean, rebuilding it
 * from the "personal_info" preference when it is null. Each row starts its own flow. The avatar
 * goes through camera or gallery, then the crop activity, then Base64 upload. The nickname opens
 * ChangeInfoActivity under request code 21. Gender and department use a wheel picker and then a
 * save request. A school choice must be followed by a department fetch and choice before anything
 * is saved. A save updates the visible text and inforBean only after the server answers with
 * result key "1".
 */
package com.telvivo.brw.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvivo.brw.R;
import com.telvivo.brw.base.BaseActivity;
import com.telvivo.brw.datastructs.MyApplication;
import com.telvivo.brw.http.Communications;
import com.telvivo.brw.http.RequestCallBack;
import com.telvivo.brw.model.AccountVO;
import com.telvivo.brw.model.DepartVO;
import com.telvivo.brw.model.InforVO;
import com.telvivo.brw.model.SchoolVO;
import com.telvivo.brw.model.SexVO;
import com.telvivo.brw.util.ImageUtils;
import com.telvivo.brw.util.JSONUtil;
import com.telvivo.brw.util.LogUtil;
import com.telvivo.brw.util.PreferencesUtils;
import com.telvivo.brw.util.Utils;
import com.telvivo.brw.widget.DialogFactory;
import com.telvivo.brw.widget.ZoomImageView;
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
 * 个人中心
 */

public class MyInforActivity extends BaseActivity implements OnClickListener {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. COMPRESS_IMG
     * is used only as a Handler message code, and 21 is used inline for the nickname screen.
     */
    private static final int CAPTURE_PHOTO = 1;// 拍照
    private static final int CHOICE_PHOTO = 2;//选择相册
    private static final int COMPRESS_IMG = 3;
    private static final int CROP_IMG = 4;

    /**
     * Target of the current image flow. It is set either to a new MediaStore entry when the camera
     * starts or to a file Uri built from the gallery pick, and onActivityResult passes it to
     * cropImg.
     */
    private Uri photoUri = null;
    private ImageView header;
    private String header_path;
    private String account_id = "";
    private boolean is_personal = false;
    private String sex;
    private String school;
    private String xueyuan;
    /**
     * Gender code sent by changeSexInfo. The picker overwrites it with the chosen SexVO id ("1" or
     * "2") before each request.
     */
    private String sexId = "1";
    private TextView name;
    private TextView sex_txt;
    private TextView school_txt;
    private TextView xueyuan_txt;
    /**
     * schoolArray holds the picker labels, and schoolDatas holds the matching SchoolVO in the same
     * order, so a wheel position indexes both.
     */
    private String[] schoolArray;
    private List<String> mImgs = new ArrayList<String>();
    private ImageView[] mImageViews;
    /**
     * Filled by initSexData in the same order as sexDatas, so picker position 0 maps to id "1" and
     * position 1 to id "2".
     */
    private String[] sexArray = new String[2];
    private ArrayList<SexVO> sexDatas = new ArrayList<SexVO>();
    /**
     * Seeded from inforBean in onCreate so the department row works before any school is picked. A
     * school pick replaces it before the department request is sent.
     */
    private String school_id;    // 学校Id
    private String xueyuan_id;
    private ArrayList<SchoolVO> schoolDatas = new ArrayList<SchoolVO>();
    /**
     * departs holds the department names for the picker, and departList holds the DepartVO at the
     * same index. getDepart rebuilds both from the last non-empty response.
     */
    private String[] departs;
    private List<DepartVO> departList = new ArrayList<>();
    private AccountVO accountVO;

    /**
     * Forwards a COMPRESS_IMG message carrying a "base64String" bundle entry to changeHeader on
     * the main thread. Other message codes are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case COMPRESS_IMG:
                    Bundle imgBundle = msg.getData();
                    changeHeader(imgBundle.getString("base64String"));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myinfor);
        // Reads getExtras() directly, so the activity expects to be started with an extras bundle.
        account_id = getIntent().getExtras().getString("account_id");
        is_personal = getIntent().getExtras().getBoolean("is_personal");
        if (MyApplication.inforBean == null) { // gone with a restarted process: take the copy the profile request saved
            MyApplication.inforBean = JSONUtil.fromJson(PreferencesUtils.getString(this, "personal_info"), InforVO.class);
        }
        // Every later line reads inforBean without a null check, so it must be non-null once the
        // preference fallback above has run.
        school_id = MyApplication.inforBean.getSchool_id();
        school = MyApplication.inforBean.getSchool_name();
        // initView must run before setViewDataWithCache because the cached avatar is drawn into
        // the header field that initView looks up.
        initView();
        initSexData();
        setViewDataWithCache();
    }

    /**
     * Builds the two fixed gender options. sexDatas and sexArray are appended in step, so index 0
     * is male ("1") and index 1 is female ("2").
     */
    private void initSexData() {
        SexVO sex = new SexVO();
        sex.setId("1");
        sex.setName("男");
        sexDatas.add(sex);
        sexArray[0] = "男";

        SexVO sex2 = new SexVO();
        sex2.setId("2");
        sex2.setName("女");
        sexDatas.add(sex2);
        sexArray[1] = "女";
    }

    /**
     * Looks up the text fields that later callbacks update and registers this activity as click
     * listener for the back button, the avatar image and every editable row.
     */
    private void initView() {
        setTitleByStr("基本资料");
        TextView left = (TextView) findViewById(R.id.titlebar_left);
        left.setVisibility(View.VISIBLE);
        left.setOnClickListener(this);

        header = (ImageView) findViewById(R.id.header);
        header.setOnClickListener(this);

        name = (TextView) findViewById(R.id.name);
        sex_txt = (TextView) findViewById(R.id.sex);
        school_txt = (TextView) findViewById(R.id.school);
        xueyuan_txt = (TextView) findViewById(R.id.xueyuan);
        findViewById(R.id.header_layout).setOnClickListener(this);
        findViewById(R.id.name_layout).setOnClickListener(this);
        findViewById(R.id.sex_layout).setOnClickListener(this);
        findViewById(R.id.school_layout).setOnClickListener(this);
        findViewById(R.id.xueyuan_layout).setOnClickListener(this);
    }

    /**
     * Fills the screen from accountVO when it is set. Nickname and avatar come from accountVO,
     * while school and department names still come from inforBean. When accountVO is null nothing
     * changes.
     */
    protected void setViewData() {
        if (accountVO != null) {
            TextView school = (TextView) findViewById(R.id.school);
            school.setText(MyApplication.inforBean.getSchool_name());
            TextView xueyuan = (TextView) findViewById(R.id.xueyuan);
            xueyuan.setText(MyApplication.inforBean.getArea_name());
            ImageUtils.displayDefImageUseHeaderSmallOptions(accountVO.getUrl(), header);
            name.setText(accountVO.getNick_name());
        }
    }

    /**
     * Draws the cached inforBean into the views, looking them up again by id. Gender "1" shows 男
     * and any other value, for example "2", shows 女.
     */
    protected void setViewDataWithCache() {
        if (MyApplication.inforBean != null) {
            TextView name = (TextView) findViewById(R.id.name);
            TextView school = (TextView) findViewById(R.id.school);
            TextView sex = (TextView) findViewById(R.id.sex);
            if (MyApplication.inforBean.getGender().equals("1")) {
                sex.setText("男");
            } else {
                sex.setText("女");
            }
            school.setText(MyApplication.inforBean.getSchool_name());
            TextView xueyuan = (TextView) findViewById(R.id.xueyuan);
            xueyuan.setText(MyApplication.inforBean.getArea_name());
            ImageUtils.displayImageUseHeaderSmallOptions(MyApplication.inforBean.getUrl(), header);
            name.setText(MyApplication.inforBean.getNick_name());
        }
    }

    /**
     * Uploads a Base64 avatar with the stored token. On key "1" it saves the returned url into
     * inforBean and redraws the header from it. Any other key shows the server message. Both
     * callbacks close the loading dialog, and an empty network error shows no toast.
     */
    private void changeHeader(String base64String) {
        DialogFactory.getInstance(this).showLoadDialog("");
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", PreferencesUtils.getString(getApplicationContext(), "token"));
        params.put("head", base64String);
        Communications.stringRequestData(params, "http://app-server.example:8080/ROOT1/appjs/app_uphead.action", getClass()
                .getSimpleName().toString(), new RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                DialogFactory.closeLoadDialog();
                JSONObject result = JSONUtil.getJSONObject(response, "result");
                if (JSONUtil.getString(result, "key").equals("1")) {
                    showTost("头像上传成功");
                    MyApplication.inforBean.setUrl(JSONUtil.getString(result, "url"));
                    ImageUtils.displayImageUseHeaderSmallOptions(MyApplication.inforBean.getUrl(), header);
                } else {
                    String msg = JSONUtil.getString(result, "message");
                    showTost(msg);
                }
            }

            @Override
            public void onErrorResponse(String errorInfo) {
                DialogFactory.closeLoadDialog();
                if (Utils.isEmpty(errorInfo))
                    return;
                showTost(errorInfo);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as a cancelled camera or crop, are passed straight to
        // the superclass.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CAPTURE_PHOTO:
                    // Queries the MediaStore entry created before the camera started and takes
                    // column 1 of its first row as the file path. The same Uri is then cropped to
                    // 100×100.
                    Cursor cursor = getContentResolver().query(photoUri, null, null, null, null);
                    if (cursor != null) {
                        cursor.moveToFirst();
                        header_path = cursor.getString(1); // 图片文件路径
                        cursor.close();
                        cropImg(photoUri, 100, 100);
                    } else {
                        // With no cursor the Uri is not a local media entry. The toast is shown,
                        // and the return skips super.onActivityResult on this path.
                        showTost("请选择本地资源!");
                        try {
                            throw new FileNotFoundException("改图片不是本地图片");
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    break;
                case CHOICE_PHOTO:
                    ArrayList<String> paths = data.getStringArrayListExtra("imgPaths");
                    header_path = paths.get(0);
                    photoUri = Uri.parse("file://" + header_path);
                    cropImg(photoUri, 100, 100);
                    break;
                case CROP_IMG:
                    // cropImg requests return-data, so the cropped bitmap arrives in the "data"
                    // extra and is encoded and uploaded directly.
                    Bitmap bmap = data.getParcelableExtra("data");
                    changeHeader(ImageUtils.bitmapToBase64String2(bmap));
                    break;
                case 21:    // 名字
                    // Re-reads the nickname from inforBean rather than from the result intent, so
                    // the text shows whatever inforBean holds when the name screen returns.
                    name.setText(MyApplication.inforBean.getNick_name());
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts the system crop action on the image. The intent asks for a square 1:1 crop scaled to
     * outputX × outputY and for the bitmap to be returned inline, which the CROP_IMG case reads. A
     * null Uri starts nothing.
     */
    private void cropImg(Uri uri, int outputX,
                         int outputY) {
        if (uri != null) {
            Intent intent = new Intent();
            intent.setAction("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", outputX);
            intent.putExtra("outputY", outputY);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, CROP_IMG);
        }
    }

    /**
     * 获取学校列表
     */
    private void getSchoolList() {
        // Requests the schools for the city name saved in preferences. The response drives the
        // school picker.
        DialogFactory.getInstance(this).showLoadDialog("");
        HashMap<String, Object> params = new HashMap<>();
        params.put("city_name", PreferencesUtils.getString(getApplicationContext(), "city_name"));
        Communications.stringRequestData(params, "http://app-server.example:8080/ROOT1/appjs/app_schoollist.action", getClass()
                .getSimpleName().toString(), new RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                DialogFactory.closeLoadDialog();
                LogUtil.LogD("【学校列表:】" + response.toString());
                try {
                    JSONObject result = response.getJSONObject("result");
                    if (result.getString("key").equals("1")) {
                        JSONArray list = result.getJSONArray("list");
                        // Both collections are rebuilt together from the same list, so
                        // schoolArray[i] is always the name of schoolDatas.get(i).
                        schoolArray = new String[list.length()];
                        schoolDatas.clear();
                        for (int i = 0; i < list.length(); i++) {
                            SchoolVO bean = JSONUtil.fromJson(list.getJSONObject(i).toString(), SchoolVO.class);
                            schoolArray[i] = bean.getSchool_name();
                            schoolDatas.add(bean);
                        }
                        // An empty list shows a toast and opens no picker. The collections are
                        // left empty.
                        if (schoolDatas.size() == 0) {
                            showTost("当前城市没有学校数据,请重新选择!");
                            return;
                        }
                        showSchoolChoiceDialog();
                    } else {
                        String msg = result.getString("message");
                        showTost(msg);
                        // A non-"1" key shows the server message and then leaves the screen
                        // through onBackPressed, which reports RESULT_OK.
                        onBackPressed();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(String errorInfo) {
                DialogFactory.closeLoadDialog();
                showTost(errorInfo);
            }
        });
    }

    /**
     * 获取学院列表
     */
    protected void getDepart() {
        DialogFactory.getInstance(this).showLoadDialog("");
        HashMap<String, Object> params = new HashMap<>();
        params.put("school_id", school_id);
        Communications.stringRequestData(params, "http://app-server.example:8080/ROOT1/appjs/app_getdepart.action", getClass()
                .getSimpleName().toString(), new RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.LogD("【学院信息:】" + response.toString());
                try {
                    JSONObject result = response.getJSONObject("result");
                    String key = result.getString("key");
                    // The loading dialog is closed here, after "result" and "key" have been read
                    // from the response.
                    DialogFactory.closeLoadDialog();
                    if (key.equals("1")) {
                        JSONArray list = JSONUtil.getJSONArray(result, "list");
                        // An empty list returns before the clear below, so the previous departList
                        // and departs remain for later use.
                        if (list.length() == 0) {
                            showTost("该学校没有学院信息");
                            return;
                        }
                        departList.clear();
                        departs = new String[list.length()];
                        for (int i = 0; i < list.length(); i++) {
                            DepartVO bean = JSONUtil.fromJson(JSONUtil.getJSONObject(list, i).toString(),
                                    DepartVO.class);
                            departList.add(bean);
                            departs[i] = bean.getDepart_name();
                        }
                        showDepartChoiceDialog();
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
                if (Utils.isEmpty(errorInfo))
                    return;
                showTost(errorInfo);
            }
        });
    }

    /**
     * 修改性别
     */
    private void changeSexInfo() {
        DialogFactory.getInstance(this).showLoadDialog("");
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", PreferencesUtils.getString(getApplicationContext(), "token"));
        params.put("type", "1");
        params.put("sex", sexId);
        Communications.stringRequestData(params, "http://app-server.example:8080/ROOT1/appjs/app_complete_info.action", getClass()
                .getSimpleName().toString(), new RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    DialogFactory.closeLoadDialog();
                    JSONObject result = JSONUtil.getJSONObject(response, "result");
                    if (result.getString("key").equals("1")) {
                        sex_txt.setText(sex);
                        MyApplication.inforBean.setGender(sexId);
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
                if (Utils.isEmpty(errorInfo))
                    return;
                showTost(errorInfo);
            }
        });
    }

    /**
     * Saves school_id and xueyuan_id together (type "1"), because a school change is only
     * submitted after a department has been chosen. On success both names are shown and stored in
     * inforBean. inforBean's school id is not written here.
     */
    private void changeSchoolAndDepart() {
        DialogFactory.getInstance(this).showLoadDialog("");
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", PreferencesUtils.getString(getApplicationContext(), "token"));
        params.put("type", "1");
        params.put("school_id", school_id);
        params.put("depart_id", xueyuan_id);
        Communications.stringRequestData(params, "http://app-server.example:8080/ROOT1/appjs/app_complete_info.action", getClass()
                .getSimpleName().toString(), new RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    DialogFactory.closeLoadDialog();
                    JSONObject result = JSONUtil.getJSONObject(response, "result");
                    if (result.getString("key").equals("1")) {
                        school_txt.setText(school);
                        xueyuan_txt.setText(xueyuan);
                        MyApplication.inforBean.setSchool_name(school);
                        MyApplication.inforBean.setArea_name(xueyuan);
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
                if (Utils.isEmpty(errorInfo))
                    return;
                showTost(errorInfo);
            }
        });
    }

    /**
     * Opens the wheel over schoolArray. On confirm it stores the chosen school name and id right
     * away, before any server call, and chains into getDepart. Only the EmotionMain overload is
     * used by this picker, so the other two overloads are empty.
     */
    private void showSchoolChoiceDialog() {
        DialogFactory.getInstance(this).showEmotionAlert(schoolArray, new OnOkSelectorListener() {
            @Override
            public void onOkSelector(EmotionMain wheelMain) {
                school = schoolDatas.get(wheelMain.getCurrentPosition()).getSchool_name();
                school_id = schoolDatas.get(wheelMain.getCurrentPosition()).getSchool_id();
                getDepart();

            }

            @Override
            public void onOkSelector(CityMain wheelMain) {

            }

            @Override
            public void onOkSelector(WheelMain wheelMain) {

            }
        });
    }

    private void showDepartChoiceDialog() {
        // Both guards show a toast and return before a picker can open without data.
        if (Utils.isEmpty(school_id)) {
            showTost("请先选择学校");
            return;
        }
        if (departs == null) {
            showTost("该学校没有学院信息");
            return;
        }
        DialogFactory.getInstance(this).showEmotionAlert(departs, new OnOkSelectorListener() {
            @Override
            public void onOkSelector(EmotionMain wheelMain) {
                // The name is read from the wheel and the id from departList at the same position.
                // This relies on departs and departList being built in the same order.
                xueyuan = wheelMain.getOneName();
                xueyuan_id = departList.get(wheelMain.getCurrentPosition()).getDepart_id();
                changeSchoolAndDepart();
            }

            @Override
            public void onOkSelector(CityMain wheelMain) {

            }

            @Override
            public void onOkSelector(WheelMain wheelMain) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // The caller always receives RESULT_OK on back, whether or not anything was changed. The
        // title-bar back button does the same.
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left:    //返回
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.header:
                // Shows the current avatar full screen in a one-page ViewPager of zoomable images.
                // mImageViews is sized from mImgs so that destroyItem can remove the view that
                // instantiateItem stored at the same position.
                if (MyApplication.inforBean != null) {
                    mImgs.clear();
                    mImgs.add(MyApplication.inforBean.getUrl());
                    mImageViews = new ImageView[mImgs.size()];

                    DialogFactory.getInstance(MyInforActivity.this).showPreImgDialog(
                            R.layout.activity_zoom_image, R.style.dialog, 0,
                            Gravity.CENTER, 1.0f, 1.0f, new DialogFactory.DialogListener() {
                                @Override
                                public void OnInitViewListener(View view) {
                                    ViewPager mViewPager = (ViewPager) view.findViewById(R.id.id_viewpager);
                                    mViewPager.setAdapter(new PagerAdapter() {
                                        @Override
                                        public Object instantiateItem(ViewGroup container, int position) {
                                            ZoomImageView iv = new ZoomImageView(getApplicationContext());
                                            ImageUtils.displayImage(mImgs.get(position), iv);
                                            container.addView(iv);
                                            // The view is both added to the container and returned
                                            // as the page key, which is why isViewFromObject
                                            // compares the two by identity.
                                            mImageViews[position] = iv;
                                            return iv;
                                        }

                                        @Override
                                        public void destroyItem(ViewGroup container, int position,
                                                                Object object) {
                                            container.removeView(mImageViews[position]);
                                        }

                                        @Override
                                        public boolean isViewFromObject(View arg0, Object arg1) {
                                            return arg0 == arg1;
                                        }

                                        @Override
                                        public int getCount() {
                                            return mImgs.size();
                                        }
                                    });
                                }

                                @Override
                                public void OnViewClickListener(View view, final Dialog dialog) {
                                    view.findViewById(R.id.main).setOnClickListener(
                                            new OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    // A tap on the dialog's root view closes the
                                                    // preview.
                                                    dialog.dismiss();
                                                }
                                            });
                                }
                            });
                }
                break;
            case R.id.header_layout:    // 头像
                // Opens a bottom sheet with three actions: take a photo, pick from the gallery, or
                // cancel. Each action dismisses the sheet after it runs.
                DialogFactory.getInstance(this).showDialog(R.layout.pop_take_photo,
                        R.style.WheelDialog, R.style.popwin_anim_style, Gravity.BOTTOM, 0.9f, 0, new DialogFactory.DialogListener() {
                            @Override
                            public void OnInitViewListener(View view) {

                            }

                            @Override
                            public void OnViewClickListener(View view, final Dialog dialog) {
                                view.findViewById(R.id.take_photo).setOnClickListener(
                                        new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent photoIntent = new Intent(
                                                        MediaStore.ACTION_IMAGE_CAPTURE);
                                                ContentValues values = new ContentValues();
                                                // Creates a new MediaStore image entry named
                                                // "<current millis>.jpg" and hands its Uri to the
                                                // camera as EXTRA_OUTPUT. The camera writes into
                                                // that entry, and the CAPTURE_PHOTO case reads it
                                                // back through photoUri.
                                                String path = String.valueOf(System.currentTimeMillis()) + ".jpg";
                                                values.put(MediaStore.Images.Media.DISPLAY_NAME, path);
                                                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                                                photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                                photoIntent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
                                                photoIntent.putExtra(
                                                        MediaStore.EXTRA_OUTPUT, photoUri);
                                                startActivityForResult(photoIntent, CAPTURE_PHOTO);
                                                dialog.dismiss();
                                            }
                                        });
                                view.findViewById(R.id.choice_photo).setOnClickListener(
                                        new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent selectIntent = new Intent(MyInforActivity.this, SelectImgActivity.class);
                                                Bundle bundle = new Bundle();
                                                // Asks SelectImgActivity for a single image.
                                                // CHOICE_PHOTO reads its result from the "imgPaths"
                                                // list.
                                                bundle.putBoolean("SINGLE_CHOICE_IMG", true);
                                                selectIntent.putExtras(bundle);
                                                startActivityForResult(selectIntent, CHOICE_PHOTO);
                                                dialog.dismiss();
                                            }
                                        });
                                view.findViewById(R.id.cancle).setOnClickListener(
                                        new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }
                                        });
                            }
                        });
                break;
            case R.id.name_layout:  // 呢称
                Intent intent = new Intent(this, ChangeInfoActivity.class);
                intent.putExtra("title", "名字");
                // Request code 21 matches the case in onActivityResult that refreshes the
                // nickname.
                startActivityForResult(intent, 21);
                break;
            case R.id.sex_layout:   // 性别
                DialogFactory.getInstance(this).showEmotionAlert(sexArray, new OnOkSelectorListener() {
                    @Override
                    public void onOkSelector(EmotionMain wheelMain) {
                        // The wheel position indexes sexDatas, so the id and display name are kept
                        // together for changeSexInfo and its success callback.
                        sexId = sexDatas.get(wheelMain.getCurrentPosition()).getId();
                        sex = sexDatas.get(wheelMain.getCurrentPosition()).getName();
                        changeSexInfo();
                    }

                    @Override
                    public void onOkSelector(CityMain wheelMain) {

                    }

                    @Override
                    public void onOkSelector(WheelMain wheelMain) {

                    }
                });
                break;
            case R.id.school_layout:    // 学校
                // Choosing a school always starts with a fresh server fetch. The picker opens only
                // from the response.
                getSchoolList();
                break;
            case R.id.xueyuan_layout:    // 学院
                // Guards the department row when there is no school id. The seeded value from
                // onCreate normally passes this check.
                if (Utils.isEmpty(school_id)) {
                    showTost("请先选择学校");
                    return;
                }
                getDepart();
                break;

            default:
                break;
        }
    }
}
