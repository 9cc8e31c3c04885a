/*
 * Hosts the four-tab main screen. A MyViewPager with swiping disabled, fed by FragmentAdapter,
 * holds the home, chat, work and info fragments. The bottom navigation items switch pages, and
 * FragmentAdapter's onChange callback keeps the selected icon in step. Every onResume sends the
 * push registration id along with the stored token, may start an update check, and fetches the
 * user's own profile while MyApplication.inforBean is null. The chat, work and info tabs need both
 * a stored token and a chat-session login; otherwise LoginActivity opens. mHandler takes update
 * notices from CheckUpdate and the delayed reset of the double-back exit flag.
 */
package com.telvivo.brw.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.telvivo.brw.R;
import com.telvivo.brw.adapter.FragmentAdapter;
import com.telvivo.brw.datastructs.MyApplication;
import com.telvivo.brw.fragment.ChatFragment;
import com.telvivo.brw.fragment.HomeFragment;
import com.telvivo.brw.fragment.InforFragment;
import com.telvivo.brw.fragment.WorkFragment;
import com.telvivo.brw.http.Communications;
import com.telvivo.brw.http.RequestCallBack;
import com.telvivo.brw.model.InforVO;
import com.telvivo.brw.other.huanxin.HXSDKHelper;
import com.telvivo.brw.util.CheckUpdate;
import com.telvivo.brw.util.JSONUtil;
import com.telvivo.brw.util.LogUtil;
import com.telvivo.brw.util.PreferencesUtils;
import com.telvivo.brw.util.Utils;
import com.telvivo.brw.widget.DialogFactory;
import com.telvivo.brw.widget.MyViewPager;
import com.telvivo.brw.widget.morepopwindow.MoreWindow;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements View.OnClickListener,
		FragmentAdapter.onViewPagerChangeListener {
	/**
	 * Static so that setMsgToastVisiable and setMsgToastGone can be called without an instance.
	 * init assigns it, so it holds the view of the most recently created MainActivity.
	 */
	public static ImageView msg_toast;
	private List<Fragment> fragments;
	private MoreWindow mMoreWindow;
	private MyViewPager viewPager;
	private ImageView add_image;
	/**
	 * True for two seconds after a first exit() call, until mHandler's EXIT_SYSTEM message resets
	 * it.
	 */
	private boolean isExit;
	private static final int UPDATE = 1;
	private static final int CONTINUE = 2;
	private MyApplication application;
	private String show_my_order = "";

	protected static final int EXIT_SYSTEM = 4;
	private static final int UPDATE_BACKGROUND = 3;
	private CheckUpdate checkUpdate;
	private String token;
	private PushAgent mPushAgent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		setContentView(R.layout.activity_main);

		// The chat SDK's receiver and app-init flag are set up before init and initFragments build
		// the views and tabs.
		HXSDKHelper.getInstance().registReceiver(getApplicationContext());
		HXSDKHelper sdkHelper = HXSDKHelper.getInstance();
		sdkHelper.setAppInit();

		init();
		initFragments();
	}

	/**
	 * UPDATE comes from CheckUpdate, which receives this handler in onResume, and makes it show
	 * its notice dialog. EXIT_SYSTEM comes from exit(), 2000 ms after the first press.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE:
				checkUpdate.showNoticeDialog();
				break;
			case EXIT_SYSTEM:
				isExit = false;
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Sizes the dialog window to the whole default display at 0.95 alpha. For example, a 1080 by
	 * 1920 display gives a 1080 by 1920 window.
	 */
	public void showAddDialog(Context mContext) {
		View view = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.pop_send_work, null);
		Dialog dialog = new Dialog(this, R.style.dialog);
		Window window = dialog.getWindow();
		window.setContentView(view);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = window.getAttributes();
		int w = d.getWidth();
		p.height = d.getHeight();
		p.width = w;
		p.alpha = 0.95f;
		window.setAttributes(p);
		dialog.show();
	}

	private void showMoreWindow(View view) {
		// Built lazily on the first tap and reused afterwards, so MoreWindow.init runs only once.
		if (mMoreWindow == null) {
			mMoreWindow = new MoreWindow(this);
			mMoreWindow.init();
		}
		mMoreWindow.showMoreWindow(view, 200);
	}

	private void initFragments() {
		fragments = new ArrayList<Fragment>();
		fragments.add(new HomeFragment());
		fragments.add(new ChatFragment());
		fragments.add(new WorkFragment());
		fragments.add(new InforFragment());
		viewPager = (MyViewPager) findViewById(R.id.viewpager);
		// With swiping off, pages change only through the setCurrentItem calls in onClick and
		// showMyOrder.
		viewPager.setScrollable(false);
		FragmentAdapter adapter = new FragmentAdapter(
				getSupportFragmentManager(), viewPager, fragments);
		adapter.setListener(this);
		viewPager.setAdapter(adapter);
	}

	private void init() {
		msg_toast = (ImageView) findViewById(R.id.msg_toast);
		findViewById(R.id.home_layout).setOnClickListener(this);
		findViewById(R.id.find_layout).setOnClickListener(this);
		findViewById(R.id.fuli_layout).setOnClickListener(this);
		findViewById(R.id.info_layout).setOnClickListener(this);
		findViewById(R.id.add_image).setOnClickListener(this);
		// Marks the first navigation icon before the pager exists. Later marks come from onChange.
		setCurrentSelectedItem(0);
	}

	public void showExitDialog(Context mContext) {
		// Opened for every back press by onKeyDown. OK dismisses the dialog, finishes the activity
		// and ends the process with System.exit(0); cancel only dismisses.
		DialogFactory.getInstance(MainActivity.this).showDialog(
				R.layout.exit_dialog, R.style.dialog, 0, Gravity.CENTER_VERTICAL, 0.75f, 0.5f,
				new DialogFactory.DialogListener() {

					@Override
					public void OnViewClickListener(View view,
							final Dialog dialog) {

						view.findViewById(R.id.cancel_btn).setOnClickListener(
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								});
						view.findViewById(R.id.ok_btn).setOnClickListener(
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Communications
												.cancelRequest(getClass()
														.getSimpleName()
														.toString());
										dialog.dismiss();
										finish();
										System.exit(0);
									}
								});
					}

					@Override
					public void OnInitViewListener(View view) {

					}
				});

	}

	private void setCurrentSelectedItem(int pos) {
		// R.array.nav_views lists the navigation ImageView ids in pager order, so index i matches
		// page i and exactly one item ends up selected. For pos 2, items 0, 1 and 3 are cleared.
		// The TypedArray is recycled after the loop, as the framework requires.
		TypedArray ids = getResources().obtainTypedArray(R.array.nav_views);
		for (int i = 0; i < ids.length(); i++) {
			ImageView item = (ImageView) findViewById(ids.getResourceId(i, 0));
			if (i == pos) {
				item.setSelected(true);
			} else {
				item.setSelected(false);
			}
		}
		ids.recycle();
	}

	/**
	 * 获取自己的基本信息
	 */
	private void getSelfInfor() {
		// Called from onResume only while MyApplication.inforBean is null. Success stores the raw
		// info JSON under "personal_info" and the parsed InforVO in MyApplication.inforBean, so
		// later resumes skip the call.
		DialogFactory.getInstance(this).showLoadDialog("");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token",
				PreferencesUtils.getString(getApplicationContext(), "token"));
		Communications.stringRequestData(params,
				"http://api.example:8080/ROOT1/appjs/app_accountInfoByToken.action",
				getClass().getSimpleName().toString(), new RequestCallBack() {

					@Override
					public void onResponse(JSONObject response) {
						DialogFactory.closeLoadDialog();
						LogUtil.LogD("【个人信息:】" + response.toString());
						try {
							JSONObject result = JSONUtil.getJSONObject(
									response, "result");
							if (result.getString("key").equals("1")) {
								String person_info = JSONUtil.getJSONObject(
										result, "info").toString();
								InforVO bean = JSONUtil.fromJson(person_info,
										InforVO.class);
								PreferencesUtils.putString(
										getApplicationContext(), "personal_info",
										person_info);
								MyApplication.inforBean = bean;
							} else {
								String message = result.getString("message");
								// The not-logged-in message is suppressed, so a signed-out user
								// sees no toast from this background fetch.
								if (!message.equals("账号未登录")) {
									Toast.makeText(getApplicationContext(),
											message, Toast.LENGTH_LONG).show();
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onErrorResponse(String errorMsg) {
						DialogFactory.closeLoadDialog();
						if (!Utils.isEmpty(errorMsg)) {
							Toast.makeText(getApplicationContext(), errorMsg,
									Toast.LENGTH_LONG).show();
						}
					}
				});

	}

	/**
	 * 点击两次退出应用程序
	 */
	public void exit() {
		// The first call sets the flag and schedules EXIT_SYSTEM in 2000 ms. A second call within
		// that window finishes the activity.
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(EXIT_SYSTEM, 2000);
		} else {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 11 goes to the home fragment. Codes 20 and 22 go to the info fragment, and
		// 24 switches to the work tab, both only on RESULT_OK. super still runs for every code.
		switch (requestCode) {
		case 11:
			Fragment homeFragment = fragments.get(0);
			if (homeFragment == null) {
				fragments.set(0, new HomeFragment());
			}
			homeFragment.onActivityResult(requestCode, resultCode, data);
			break;
		case 20:
		case 22:
			if (resultCode == RESULT_OK) {
				Fragment inforFragment = fragments.get(3);
				if (inforFragment == null) {
					fragments.set(0, new InforFragment());
				}
				inforFragment.onActivityResult(requestCode, resultCode, data);
			}
			break;
		case 24:
			if (resultCode == RESULT_OK) {
				showMyOrder();
			}
			break;
		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back never reaches the default handler: it always opens the exit dialog and returns
		// false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitDialog(this);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onChange(int position) {
		setCurrentSelectedItem(position);
	}
	/**
	 * 友盟DEV_TOEKEN
	 */
	private void sedDevToken() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		String token=PreferencesUtils.getString(getApplicationContext(), "token");
		// Nothing is sent until both the push registration id and the login token exist. dev_type
		// is always sent as "2".
		if(Utils.isEmpty(MyApplication.umengToken)||Utils.isEmpty(token)){
			return;
		}
		params.put("token",token);
		params.put("dev_token", MyApplication.umengToken);
		params.put("dev_type", "2");
		Communications.stringRequestData(params,
				"http://api.example:8080/ROOT1/appjs/send_token.action",
				getClass().getSimpleName().toString(), new RequestCallBack() {

					@Override
					public void onResponse(JSONObject response) {
						LogUtil.LogD("【DEV_token:】" + response.toString());
						try {
							JSONObject result = response.getJSONObject("result");
							String key = result.getString("key");
							DialogFactory.closeLoadDialog();
							if (key.equals("1")) {
								
							} else {
								String message = result.getString("message");
								Toast.makeText(getApplicationContext(), message,
										Toast.LENGTH_LONG).show();

							}
						} catch (JSONException e) {

							e.printStackTrace();
						}

					}

					@Override
					public void onErrorResponse(String errorMsg) {
						DialogFactory.closeLoadDialog();
						if (!Utils.isEmpty(errorMsg)) {
							Toast.makeText(getApplicationContext(), errorMsg,
									Toast.LENGTH_LONG).show();
						}
					}
				});
	
		
	}

	@Override
	protected void onResume() {
		// Re-read on every resume, so an id that was empty earlier is sent once it appears and a
		// token is stored.
		MyApplication.umengToken = UmengRegistrar
				.getRegistrationId(getApplicationContext());
		sedDevToken();
		// Refreshed here so the tab checks in onClick reflect a login completed in LoginActivity.
		token = PreferencesUtils.getString(getApplicationContext(), "token");
		if (Utils.isNetworkConnected(getApplicationContext())) {
			// The update check needs both a network connection and MyApplication.allow_update.
			if (MyApplication.allow_update) {
				checkUpdate = new CheckUpdate(this, mHandler);
				checkUpdate.checkUpdate();
			}
		}
		if (MyApplication.inforBean == null) {
			getSelfInfor();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		Communications.cancelRequest("");
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.home_layout:
			viewPager.setCurrentItem(0);
			break;
		case R.id.find_layout:
			// The chat tab also hides the msg_toast badge before switching.
			if (!Utils.isEmpty(token) && HXSDKHelper.getInstance().isLogined()) {
				setMsgToastGone();
				viewPager.setCurrentItem(1);
			} else {
				startActivity(new Intent(this, LoginActivity.class));
			}
			break;
		case R.id.add_image:
			// The add menu needs MyApplication.allTypeDatas to be loaded; until then it only shows
			// a network message.
			if (MyApplication.allTypeDatas == null) {
				Toast.makeText(getApplicationContext(), "网络异常,请稍后再试", 1).show();
				break;
			}
			showMoreWindow(view);

			break;
		case R.id.fuli_layout:
			if (!Utils.isEmpty(token) && HXSDKHelper.getInstance().isLogined()) {
				viewPager.setCurrentItem(2);
			} else {
				startActivity(new Intent(this, LoginActivity.class));
			}
			break;
		case R.id.info_layout:
			if (!Utils.isEmpty(token) && HXSDKHelper.getInstance().isLogined()) {
				viewPager.setCurrentItem(3);
			} else {
				startActivity(new Intent(this, LoginActivity.class));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Acts on the static msg_toast, that is, on the view of the most recently created
	 * MainActivity.
	 */
	public static void setMsgToastVisiable() {
		msg_toast.getId();
		msg_toast.setVisibility(View.VISIBLE);
	}

	public static void setMsgToastGone() {
		msg_toast.setVisibility(View.GONE);
	}

	/**
	 * Called for request code 24 with RESULT_OK. It switches to page 2 without the login check
	 * that onClick applies.
	 */
	public void showMyOrder() {
		viewPager.setCurrentItem(2);
	}
}
