/*
 * Sets up the whole process and holds state shared by every screen. onCreate prepares the request
 * queue, the image loader and the push agent before any activity runs. The static fields hold the
 * logged-in profile, the push token and the category list, and any code may read or replace them.
 * Activities registered with addActivity can all be closed at once with finishAllActivity.
 */
package com.telvivo.brw.datastructs;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.telvivo.brw.http.Communications;
import com.telvivo.brw.model.InforVO;
import com.telvivo.brw.model.MainTypeVO;
import com.telvivo.brw.util.PreferencesUtils;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
	/** 当前登录用户的资料 **/
	public static InforVO inforBean;
	/** 推送的设备号 **/
	public static String umengToken;
	/** 是否检查新版本 **/
	public static boolean allow_update = true;
	/** 活的八个大类 **/
	public static List<MainTypeVO> allTypeDatas = new ArrayList<MainTypeVO>();
	public static Activity mainActivity;
	public static PushAgent mPushAgent;

	private List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		// Must come before any Communications request, because the Volley queue stays null until
		// init runs.
		Communications.init(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		mPushAgent = PushAgent.getInstance(this);
		// Push is on unless "allow_push" was stored as false, so a first run with no stored value
		// enables it.
		if (PreferencesUtils.getBoolean(this, "allow_push", true)) {
			mPushAgent.enable();
		}
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void finishAllActivity() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}
}
