/*
 * Shows the user's profile screen and lets the user replace the avatar. On start it loads account
 * info from the server with the stored token, caches it in MyApplication.inforBean and
 * preferences, and renders it; when offline it renders the cached bean instead. To change the
 * avatar, a dialog opens either the camera or an image picker, and onActivityResult records
 * header_path. compressImgInThread then shrinks the image on a worker thread and hands the file
 * path to handler, whose main-thread callback runs changeHeader to upload the file. Results from
 * the edit-info and certification screens re-render from the shared bean.
 */
package com.telvivo.brw.fragment;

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
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telvivo.brw.R;
import com.telvivo.brw.activity.CertificationActivity;
import com.telvivo.brw.activity.CompletedActivity;
import com.telvivo.brw.activity.IncomeActivity;
import com.telvivo.brw.activity.MainActivity;
import com.telvivo.brw.activity.MyInforActivity;
import com.telvivo.brw.activity.RemindActivity;
import com.telvivo.brw.activity.SelectImgActivity;
import com.telvivo.brw.activity.SettingActivity;
import com.telvivo.brw.activity.TopActivity;
import com.telvivo.brw.base.BaseFragment;
import com.telvivo.brw.datastructs.MyApplication;
import com.telvivo.brw.http.Communications;
import com.telvivo.brw.http.RequestCallBack;
import com.telvivo.brw.http.UploadFileCallBack;
import com.telvivo.brw.model.InforVO;
import com.telvivo.brw.util.BiuTypeUtil;
import com.telvivo.brw.util.ImageUtils;
import com.telvivo.brw.util.JSONUtil;
import com.telvivo.brw.util.LogUtil;
import com.telvivo.brw.util.PreferencesUtils;
import com.telvivo.brw.util.Utils;
import com.telvivo.brw.widget.DialogFactory;
import com.telvivo.brw.widget.RoundImageView;
import com.telvivo.brw.widget.pulltorefreshview.PullToRefreshBase;
import com.telvivo.brw.widget.pulltorefreshview.PullToRefreshScrollView;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述:个人信息
 */
public class InforFragment extends BaseFragment implements View.OnClickListener{
	private PullToRefreshScrollView scrollView;
	private RoundImageView user_icon;
	private TextView name;
	private TextView phone;
	private TextView shenhe_tg;
	private TextView completed_num;
	private TextView cancle_num;
	private InforVO bean;
	/**
	 * CAPTURE_PHOTO, CHOICE_PHOTO and the literals 22 and 20 are request codes matched in
	 * onActivityResult; COMPRESS_IMG is a message code for handler.
	 */
	private static final int CAPTURE_PHOTO = 1;//拍照
	private static final int CHOICE_PHOTO = 2;//相册图片
	private static final int COMPRESS_IMG = 3;//压缩图片
	/**
	 * Set just before the camera starts and read back when the camera returns, to find where the
	 * photo was written.
	 */
	private Uri photoUri=null;//拍照图片路径url
	/**
	 * Source image for both compression and the icon shown after a successful upload.
	 */
	private String header_path;//头像图片路径
	private TextView money;
	private MainActivity context;
	/**
	 * Created with the fragment on the main thread, so handleMessage runs there and may touch
	 * views and start the upload.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case COMPRESS_IMG:
				changeHeader(msg.getData().getString("toPath"));
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout=inflater.inflate(R.layout.fragment_infor_layout, container,false);
		return layout;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// context is assigned before initView and the network check, because both depend on it.
		if(isAdded()){
			 context=(MainActivity) getActivity();
		}
		initView();
		setListener();
		if(Utils.isNetworkConnected(context.getApplicationContext())){
			getSelfInfor();
		}else{
			// The offline path shows whatever MyApplication.inforBean holds; setViewData does
			// nothing if that is null.
			bean=MyApplication.inforBean;
			setViewData(bean);
		}
        
		super.onActivityCreated(savedInstanceState);
	}
	private void initView() {
		 TextView title=(TextView) getView().findViewById(R.id.titlebar_name);
		 title.setText("个人中心");
		 title.setVisibility(View.VISIBLE);
		 TextView titlebar_right=(TextView) getView().findViewById(R.id.titlebar_right);
		 titlebar_right.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.setting_bg_rest, 0);
		 user_icon=(RoundImageView) getView().findViewById(R.id.user_icon);
		 name=(TextView) getView().findViewById(R.id.name);
		 phone=(TextView) getView().findViewById(R.id.phone);
		 shenhe_tg=(TextView) getView().findViewById(R.id.shenhe_tg);
		 completed_num=(TextView) getView().findViewById(R.id.completed_num);
		 cancle_num=(TextView) getView().findViewById(R.id.cancle_num);
		 scrollView=(PullToRefreshScrollView) getView().findViewById(R.id.scroV);
	}
	//个人信息获取
	private void getSelfInfor() {
		// The loading dialog and any pull-to-refresh spinner are closed in both callbacks, so a
		// started refresh always ends.
		DialogFactory.getInstance(context).showLoadDialog("");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", PreferencesUtils.getString(context.getApplicationContext(), "token"));
		Communications.stringRequestData(params, "http://api.example:8080/ROOT1/appjs/app_accountInfoByToken.action",getClass().getSimpleName().toString(), new RequestCallBack() {
			@Override
			public void onResponse(JSONObject response) {
				if(scrollView.isRefreshing()){
					scrollView.onRefreshComplete();
				}
				DialogFactory.closeLoadDialog();
				LogUtil.LogD("【个人信息:】"+response.toString());
				try {
					JSONObject result=JSONUtil.getJSONObject(response, "result");
					// A "key" of "1" marks success; any other value shows the server's message and
					// leaves the current data unchanged.
					if (result.getString("key").equals("1")) {
						//存,用以更新自身简介
						String person_info=JSONUtil.getJSONObject(result, "info").toString();
						bean=JSONUtil.fromJson(person_info, InforVO.class);
						// The raw info JSON is kept under "personal_info", and the parsed bean
						// replaces the shared MyApplication.inforBean that setViewData reads.
						PreferencesUtils.putString(context.getApplicationContext(), "personal_info", person_info);
						MyApplication.inforBean=bean;
						setViewData(bean);
					}else {
						String msg=result.getString("message");
						showTost(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onErrorResponse(String errorInfo) {
				if(scrollView.isRefreshing()){
					scrollView.onRefreshComplete();
				}
				DialogFactory.closeLoadDialog();
				if(!Utils.isEmpty(errorInfo)){
					showTost(errorInfo);
				}
			}
		});
		
	}
	
	//子线程压缩图片
	private void compressImgInThread(){
		// The loading dialog opened here stays up through the upload and is closed by the upload
		// callbacks.
		DialogFactory.getInstance(getActivity()).showLoadDialog("");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Decodes a reduced bitmap bounded by 480x800, writes it out, and passes only
					// the new file path to the main thread in a Bundle under "toPath".
					Bitmap bp=ImageUtils.getSmallBitmap(header_path, 480, 800);
					String toPath=ImageUtils.bitmapToFile(bp);
					Message msg=handler.obtainMessage(COMPRESS_IMG);
					Bundle bundle=new Bundle();
					bundle.putString("toPath", toPath);
					msg.setData(bundle);
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	
	/**
	 * toPath is the compressed temporary file; it is sent as the multipart "head" part together
	 * with the token.
	 */
	private void changeHeader(final String toPath) {
		DialogFactory.getInstance(context).showLoadDialog("头像上传中...");
		RequestParams params = new RequestParams();
		params.put("token", PreferencesUtils.getString(context.getApplicationContext(), "token"));
		try {
			// RequestParams checks that the file exists; if it does not, the user is told to pick
			// again and no request is sent.
			params.put("head", new File(toPath));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			showTost("图片未找到,请重新选择");
			return;
		}
		Communications.uploadFile(params, "http://api.example:8080/ROOT1/appjs/app_uphead.action",new UploadFileCallBack() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				DialogFactory.closeLoadDialog();
				String responseString=new String(response);
				try {
					JSONObject result=JSONUtil.getJSONObject(new JSONObject(responseString), "result");
					if(JSONUtil.getString(result, "key").equals("1")){
						showTost("头像上传成功");
						// Only the shared bean's URL is updated, and the icon is drawn from the
						// local original at up to 720x1280 instead of being downloaded again.
						MyApplication.inforBean.setUrl(JSONUtil.getString(result, "url"));
						user_icon.setImageBitmap(ImageUtils.getSmallBitmap(header_path, 720, 1280));
						// The compressed copy is no longer needed once the server has accepted it.
						File file=new File(toPath);
						if(file.exists()){
							file.delete();
						}
					}else{
						String msg=result.getString("message");
						showTost(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				LogUtil.LogD(responseString);
			}
			@Override
			public void onRetry(int retryNo) {
			}
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				// Multiplying by 1.0 makes the division floating-point; for example, 512 of 2048
				// bytes gives 0.25 * 100 = 25, where integer division would give 0.
				int count = (int) ((bytesWritten * 1.0 / totalSize) * 100);
				Log.e("上传 Progress>>>>>", bytesWritten + " / " + totalSize);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,Throwable error) {
				DialogFactory.closeLoadDialog();
				showTost("上传失败");
				// The temporary file is also removed on failure, so a retry starts again from
				// header_path.
				File file=new File(toPath);
				if(file.exists()){
					file.delete();
				}
			}
		});
	}
	private void setListener() {
		user_icon.setOnClickListener(this);//头像
		getView().findViewById(R.id.info_layout).setOnClickListener(this);//个人信息修改
		getView().findViewById(R.id.right_layout).setOnClickListener(this);//设置
		getView().findViewById(R.id.shouru_layout).setOnClickListener(this);//收入
		getView().findViewById(R.id.rank).setOnClickListener(this);//排名
		getView().findViewById(R.id.remind).setOnClickListener(this);//提醒
		getView().findViewById(R.id.completed).setOnClickListener(this);//任务完成率
		getView().findViewById(R.id.shiming).setOnClickListener(this);//实名认证
		
		//刷新
				scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
						scrollView.getLoadingLayoutProxy().setLastUpdatedLabel(Utils.getCurrentDate2());
						getSelfInfor();
					}
				});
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
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored for every request code.
		if(resultCode==Activity.RESULT_OK){
			switch (requestCode) {
			case CAPTURE_PHOTO://相册拍照
				// The camera wrote to photoUri, so the file path is read from that MediaStore
				// row's DATA column.
				Cursor cursor=context.getContentResolver().query(photoUri, null, null, null, null);
				if(cursor!=null){    
				     cursor.moveToFirst();  
				     header_path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));  
				     cursor.close();
				     compressImgInThread();
				}else{
					showTost("请选择本地资源!");
					try {
						throw new FileNotFoundException("改图片不是本地图片");
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						return;
					}
				}
				break;
			case CHOICE_PHOTO://本地相册图片
				// The picker was opened in single-choice mode, so only the first path in
				// "imgPaths" is used.
				List<String> pickedImages = data.getStringArrayListExtra("imgPaths");
				header_path = pickedImages.get(0);
				compressImgInThread();
				break;
			// Returning from MyInforActivity: the view is re-rendered from the shared bean that
			// the edit screen is expected to have updated.
			case 22:
				setViewData("");
				name.setText(MyApplication.inforBean.getNick_name());
				ImageUtils.displayImage(MyApplication.inforBean.getUrl(), user_icon);
				break;
			case 20:
				// Returning from certification: type is set to "2" locally, which onClick treats
				// as already submitted.
				MyApplication.inforBean.setType("2");
				setViewData("");
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_icon:
			// The avatar and info actions wait until bean has been loaded from the server.
			if(bean!=null){
				DialogFactory.getInstance(context).showDialog(R.layout.pop_take_photo, R.style.WheelDialog, R.style.popwin_anim_style, Gravity.BOTTOM, 0.9f, 0, new DialogFactory.DialogListener() {
					@Override
					public void OnViewClickListener(View v, final Dialog dialog) {
						v.findViewById(R.id.take_photo).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent photoIntent=new Intent("android.media.action.IMAGE_CAPTURE");
								ContentValues values=new ContentValues();
								// A timestamped name gives each capture its own MediaStore row,
								// and EXTRA_OUTPUT tells the camera to write the full image there.
								String filename=System.currentTimeMillis()+".jpg";
								values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
								values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
								photoUri=context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
								photoIntent.putExtra("orientation", 0);
								photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
								startActivityForResult(photoIntent, CAPTURE_PHOTO);
								dialog.dismiss();
							}
						});
						v.findViewById(R.id.choice_photo).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent selectIntent=new Intent(context, SelectImgActivity.class);
								Bundle bundle=new Bundle();
								bundle.putBoolean("SINGLE_CHOICE_IMG", true);
								selectIntent.putExtras(bundle);
								startActivityForResult(selectIntent,CHOICE_PHOTO);
								dialog.dismiss();
							}
						});
						v.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
					}
					@Override
					public void OnInitViewListener(View view) {
					}
				});
			}
			break;
		case R.id.info_layout://个人信息修改
			if(bean!=null){
				Intent intent=new Intent(context, MyInforActivity.class);
				intent.putExtra("account_id", bean.getAccount_id());
				intent.putExtra("is_personal", true);
				startActivityForResult(intent, 22);
			}
			break;
		case R.id.shouru_layout://我的收入
			startActivity(new Intent(getActivity(), IncomeActivity.class));
			break;
		case R.id.completed://任务完成率
			startActivity(new Intent(getActivity(), CompletedActivity.class));
			break;
		case R.id.remind://提醒
		startActivity(new Intent(getActivity(), RemindActivity.class));
			break;
		case R.id.right_layout://设置
			startActivity(new Intent(getActivity(), SettingActivity.class));
			break;
		case R.id.rank://排名
			startActivity(new Intent(getActivity(), TopActivity.class));
			break;
		case R.id.shiming://实名认证
			// Type "1" means verified and "2" means submitted; any other value opens certification
			// with request code 20.
			if(MyApplication.inforBean.getType().equals("1")){
				showTost("已通过实名认证");
			}else if(MyApplication.inforBean.getType().equals("2")){
				showTost("已提交认证");
			}else{
				Intent intent=new Intent(context,CertificationActivity.class);
				startActivityForResult(intent, 20);
			}
			break;
		default:  
			break;
		}
	}
	@Override
	public void setViewData(Object obj) {
		// obj is ignored; everything comes from MyApplication.inforBean, which is why callers pass
		// "".
		if(MyApplication.inforBean!=null){
			ImageUtils.displayImage(MyApplication.inforBean.getUrl(), user_icon);
			name.setText(MyApplication.inforBean.getNick_name());
			phone.setText(MyApplication.inforBean.getAccount_name());
			// The type is compared with the BiuTypeUtil values, and any unmatched value is shown
			// as a failed verification in red.
			if(MyApplication.inforBean.getType().equals(BiuTypeUtil.REAL_NAME_VERIFIE_TYPE.UN_VERIFIED.getValue())){
				shenhe_tg.setText("[未认证]");
				shenhe_tg.setTextColor(getResources().getColor(R.color.biu_text_red));
			}else if(MyApplication.inforBean.getType().equals(BiuTypeUtil.REAL_NAME_VERIFIE_TYPE.ERIFIED.getValue())){
				shenhe_tg.setText("[认证通过]");
			}else if(MyApplication.inforBean.getType().equals(BiuTypeUtil.REAL_NAME_VERIFIE_TYPE.VRIFING.getValue())){
				shenhe_tg.setText("[认证中]");
			}else{
				shenhe_tg.setText("[认证失败]");  
				shenhe_tg.setTextColor(getResources().getColor(R.color.biu_text_red));
			}
			// The finished count is shown in parentheses; for example, 7 becomes "(7)".
			completed_num.setText("("+MyApplication.inforBean.getFinish_number()+")");
			cancle_num.setText(MyApplication.inforBean.getQuit_number());
		}
	}
}
