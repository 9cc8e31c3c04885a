/*
 * Drives the account screens end to end, from registration, login and password changes to the
 * profile, real-name request and school choice. Each test acts only through views, dialogs and
 * activity results, then checks both what the screen shows and the records the backend holds.
 * Tests that change a password finish with a chat login, showing the chat account was kept in
 * step. The private helpers turn the wheel dialogs and answer image pickers so tests can go
 * through those steps in one call.
 */
package com.telvivo.brw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.telvivo.brw.AppTest;
import com.telvivo.brw.R;
import com.telvivo.brw.datastructs.MyApplication;
import com.telvivo.brw.fragment.HomeFragment;
import com.telvivo.brw.fragment.InforFragment;
import com.telvivo.brw.model.InforVO;
import com.telvivo.brw.model.WorkVO;
import com.telvivo.brw.util.JSONUtil;
import com.telvivo.brw.util.PreferencesUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import start.Start;

public class AccountTest extends AppTest {

	/** picks an image in the dialog (or else the popup) that offers camera or gallery */
	private static void pickFromGallery(Activity activity) {
		// A dialog that is still showing is used first; otherwise the same choice view is looked
		// up in the latest popup window, so the helper serves screens using either.
		View choice = ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				? ShadowDialog.getLatestDialog().findViewById(R.id.choice_photo)
				: shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.choice_photo);
		choice.performClick();
		// Replies to the picker's for-result request with a list holding one image path under
		// imgPaths.
		answer(activity, new Intent().putStringArrayListExtra("imgPaths", new ArrayList<String>(Arrays.asList("/sdcard/DCIM/a.jpg"))));
	}

	/** turns the one wheel of the latest dialog to this position and confirms */
	private static void wheel(int position) {
		// Only the first wheel is set; NumberPicker.setValue does not call its change listener, so
		// a dependent second wheel keeps its contents.
		Dialog wheel = ShadowDialog.getLatestDialog();
		((NumberPicker) wheel.findViewById(R.id.biu_select_city_province)).setValue(position);
		click(wheel, R.id.select_time_sure);
	}

	/** picks the city and the school at these positions in the latest two-wheel dialog */
	private static void pickSchool(int city, int school) {
		Dialog wheel = ShadowDialog.getLatestDialog();
		NumberPicker cities = (NumberPicker) wheel.findViewById(R.id.biu_select_city_province);
		// The order matters: the city first, then the forced refill, then the school, since the
		// refill resets the school wheel to 0 and replaces its range.
		cities.setValue(city);
		// the picker calls its listener only on a user's scroll
		ReflectionHelpers.<NumberPicker.OnValueChangeListener> getField(cities, "mOnValueChangeListener").onValueChange(cities, 0, city);
		((NumberPicker) wheel.findViewById(R.id.biu_select_city_city)).setValue(school);
		click(wheel, R.id.select_time_sure);
	}

	@Test
	public void registeringNeedsTheSmsCodeThenCreatesTheAccountAndItsChatAccount() throws Exception {
		Activity regist = open(RegistActivity.class);
		type(regist, R.id.phone, "13800000001");
		click(regist, R.id.verif_btn);
		// A number that already has an account is refused before any code is sent.
		assertEquals("该手机号已注册", toast());

		type(regist, R.id.phone, "13911112222");
		click(regist, R.id.verif_btn);
		String code = backend.smsCodes.get("13911112222");
		// Always a wrong code: when the real one is 000000 the test types 111111, otherwise
		// 000000.
		type(regist, R.id.verification, code.equals("000000") ? "111111" : "000000");
		type(regist, R.id.pwd, "abc123");
		click(regist, R.id.next);
		assertEquals("验证码错误,请重新获取验证码！", toast());
		type(regist, R.id.verification, code);
		// With the right code typed, the next click must lead on to the second registration
		// screen.
		click(regist, R.id.next);

		Activity second = Start.next(regist);
		click(second, R.id.city);
		// Each wheel call confirms the dialog, so city and school are chosen as separate dialogs.
		wheel(1); // 北京
		click(second, R.id.school);
		wheel(1); // 清华大学, which has no departments
		// A school without departments must leave the department text empty.
		assertEquals("", ((TextView) second.findViewById(R.id.xueyuan_text)).getText().toString());
		click(second, R.id.city);
		// Going back to the first city also selects its first school, which the assertions at the
		// end expect along with its first department.
		wheel(0); // back to 上海 and its first school
		second.findViewById(R.id.header).performClick();
		pickFromGallery(second);
		Bitmap cropped = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		// Second result for the head image: the cropped bitmap comes back under data.
		answer(second, new Intent().putExtra("data", cropped));
		type(second, R.id.name, "新同学");
		click(second, R.id.btn);
		assertEquals("注册成功", toast());
		// After success the screen sends the user to log in.
		assertEquals(".activity.LoginActivity", started(second));

		// The test reads the account at the fourth key position of the accounts map, expecting the
		// new account there.
		JSONObject account = backend.accounts.get(backend.accounts.keySet().toArray()[3]);
		assertEquals("13911112222", account.getString("account_name"));
		assertEquals("上海交通大学", account.getString("school_name"));
		assertEquals("电子信息学院", account.getString("area_name"));
		// The stored url must name a file the backend received, found by removing the file server
		// prefix.
		assertTrue(backend.files.containsKey(account.getString("url").replace("http://api.example:8080/files/", "")));
		// A chat login with the new number and password shows the chat account was created too.
		chatLogin("13911112222", "abc123");
	}

	@Test
	public void registrationOpensAtTheFirstCityWithSchools() throws Exception {
		JSONArray cities = backend.seed.getJSONArray("cities");
		// The seed's third city is moved to the front; the screen is expected to pass over the
		// cities it cannot use and open on 上海.
		backend.seed.put("cities", new JSONArray().put(cities.get(2)).put(cities.get(0)).put(cities.get(1)));
		// Launched directly with the mobile and pwd extras the first registration screen would
		// pass on.
		Activity second = Start.launch(new Intent(app, Regist2Activity.class).putExtra("mobile", "13911112222").putExtra("pwd", "abc123"));
		assertEquals("上海", ((TextView) second.findViewById(R.id.city_text)).getText().toString());
	}

	@Test
	public void loggingInSavesTheTokenAndOpensMain() throws Exception {
		Activity login = open(LoginActivity.class);
		click(login, R.id.login);
		// Empty fields are refused before anything is sent.
		assertEquals("手机号和密码不能为空!", toast());
		type(login, R.id.phone, "13800000001");
		type(login, R.id.pwd, "wrong1");
		click(login, R.id.login);
		// A wrong password is refused with the backend's message.
		assertEquals("无效的用户名和密码", toast());
		type(login, R.id.pwd, "123456");
		click(login, R.id.login);
		assertEquals(".activity.MainActivity", started(login));
		assertEquals("1", PreferencesUtils.getString(app, "account_id"));
		// The token saved in preferences must map back to account 1 in the backend.
		assertEquals("1", backend.tokens.get(PreferencesUtils.getString(app, "token")));
	}

	@Test
	public void aForgottenPasswordIsReplacedWithTheSmsCode() throws Exception {
		Activity forget = open(ForgetPwdActivity.class);
		type(forget, R.id.phone, "13800000002");
		click(forget, R.id.verif_btn);
		type(forget, R.id.verif, backend.smsCodes.get("13800000002"));
		type(forget, R.id.new_pwd, "newpw1");
		click(forget, R.id.btn);
		assertEquals(".activity.LoginActivity", started(forget));
		// The backend password changed; the chat login below checks the chat account got the same
		// one.
		assertEquals("newpw1", backend.accounts.get("2").getString("password"));
		chatLogin("13800000002", "newpw1");
	}

	@Test
	public void changingThePasswordChecksTheOldOne() throws Exception {
		login("1");
		Activity change = open(ChangePwdActivity.class);
		type(change, R.id.old_pwd, "654321");
		type(change, R.id.reset_pwd, "abcdef");
		type(change, R.id.comfirm_pwd, "abcdef");
		click(change, R.id.btn);
		// A wrong old password is refused even though both new fields match.
		assertEquals("原密码错误", toast());
		type(change, R.id.old_pwd, "123456");
		click(change, R.id.btn);
		assertEquals(".activity.LoginActivity", started(change));
		// The change succeeds only after the right old password and leads back to login.
		assertEquals("abcdef", backend.accounts.get("1").getString("password"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start runs the app
	public void theProfileTabShowsTheAccountAndUploadsANewHead() throws Exception {
		login("1");
		Activity main = open(MainActivity.class);
		// Opens the profile tab, whose view is found through its fragment rather than the
		// activity's layout.
		click(main, R.id.info_layout);
		View profile = tab((MainActivity) main, InforFragment.class);
		assertEquals("小明", ((TextView) profile.findViewById(R.id.name)).getText().toString());
		assertEquals("13800000001", ((TextView) profile.findViewById(R.id.phone)).getText().toString());
		assertEquals("[认证通过]", ((TextView) profile.findViewById(R.id.shenhe_tg)).getText().toString());

		// A real PNG is written so the path handed to the screen points to a readable image.
		File image = new File(app.getCacheDir(), "head.png");
		FileOutputStream out = new FileOutputStream(image);
		Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		profile.findViewById(R.id.user_icon).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.choice_photo).performClick();
		answer(main, new Intent().putStringArrayListExtra("imgPaths", new ArrayList<String>(Arrays.asList(image.getPath()))));
		Start.settle();
		// Settled a second time so work posted during the first round also finishes before the
		// toast is read.
		Start.settle();
		assertEquals("头像上传成功", toast());
		String url = backend.accounts.get("1").getString("url");
		// The new url must point to an uploaded file and also be copied into the cached account.
		assertTrue(url, url.contains("/files/up"));
		assertEquals(url, MyApplication.inforBean.getUrl());

		MyApplication.inforBean = null; // a restarted process
		// With the cache cleared the profile screen has to load the account itself and still shows
		// the name.
		Activity infor = Start.launch(new Intent(app, MyInforActivity.class).putExtra("account_id", "1").putExtra("is_personal", true));
		assertEquals("小明", ((TextView) infor.findViewById(R.id.name)).getText().toString());
	}

	/** logs in the seed account 1 and opens its own profile screen */
	private Activity myInfor() throws Exception {
		login("1");
		// Fills the static account cache from the backend record, as if the main screen had loaded
		// it.
		MyApplication.inforBean = JSONUtil.fromJson(backend.accounts.get("1").toString(), InforVO.class);
		return Start.launch(new Intent(app, MyInforActivity.class).putExtra("account_id", "1").putExtra("is_personal", true));
	}

	@Test
	public void editingTheNameChangesOnlyTheName() throws Exception {
		Activity infor = myInfor();
		infor.findViewById(R.id.name_layout).performClick();
		// The edit screen is launched by hand from the intent the profile screen asked to start,
		// and its result is delivered back afterwards.
		Intent edit = shadowOf(infor).getNextStartedActivityForResult().intent;
		Activity change = Start.launch(edit);
		type(change, R.id.nameEdit, "大明");
		click(change, R.id.right_layout);
		// Saving must close the edit screen.
		assertTrue(change.isFinishing());
		// RESULT_OK is delivered without data; the profile then shows the new name.
		shadowOf(infor).receiveResult(edit, Activity.RESULT_OK, null);
		assertEquals("大明", ((TextView) infor.findViewById(R.id.name)).getText().toString());
		assertEquals("大明", backend.accounts.get("1").getString("nick_name"));
		// Gender and school are checked to show that only the name was sent.
		assertEquals("1", backend.accounts.get("1").getString("gender"));
		assertEquals("上海交通大学", backend.accounts.get("1").getString("school_name"));
	}

	@Test
	public void changingOnlyTheDepartmentKeepsTheSchool() throws Exception {
		Activity infor = myInfor();
		click(infor, R.id.xueyuan_layout);
		// The department wheel is turned to its second entry without a city change.
		Dialog wheel = ShadowDialog.getLatestDialog();
		((NumberPicker) wheel.findViewById(R.id.biu_select_city_province)).setValue(1);
		click(wheel, R.id.select_time_sure);
		// The school must stay as it was on screen, in the backend and in the cached account.
		assertEquals("机械学院", backend.accounts.get("1").getString("area_name"));
		assertEquals("上海交通大学", ((TextView) infor.findViewById(R.id.school)).getText().toString());
		assertEquals("上海交通大学", MyApplication.inforBean.getSchool_name());

		// The school list follows the saved city_name: it is opened once for 上海, dismissed, then
		// opened for 北京 to check it is rebuilt for the new city rather than reused.
		PreferencesUtils.putString(app, "city_name", "上海");
		click(infor, R.id.school_layout);
		ShadowDialog.getLatestDialog().dismiss();
		PreferencesUtils.putString(app, "city_name", "北京");
		click(infor, R.id.school_layout); // the list again, for another city
		wheel(0);
		// Confirms the first entry in this dialog and then in the one that opens after it.
		wheel(0);
		// The school saved must come from the second city's list.
		assertEquals("201", backend.accounts.get("1").getString("school_id"));
	}

	@Test
	public void aRealNameRequestUploadsBothCardsAndLeavesTheAccountPending() throws Exception {
		login("2");
		Activity cert = open(CertificationActivity.class);
		type(cert, R.id.real_name, "王小红");
		type(cert, R.id.num, "11010519491231002X");
		cert.findViewById(R.id.choice_school).performClick();
		// The school dialog is confirmed once without turning anything, then opened again for real
		// picks.
		ShadowDialog.getLatestDialog().findViewById(R.id.select_time_sure).performClick();
		Start.settle();
		cert.findViewById(R.id.choice_school).performClick();
		pickSchool(1, 1); // 清华大学, which has no departments
		// A school without departments must leave the department text empty.
		assertEquals("", ((TextView) cert.findViewById(R.id.choice_xueyuan)).getText().toString());
		cert.findViewById(R.id.choice_school).performClick();
		pickSchool(0, 0);
		cert.findViewById(R.id.choice_xueyuan).performClick();
		// The department dialog is confirmed at its first entry.
		ShadowDialog.getLatestDialog().findViewById(R.id.select_time_sure).performClick();
		assertEquals("电子信息学院", ((TextView) cert.findViewById(R.id.choice_xueyuan)).getText().toString());
		// Both card images go through the same camera or gallery choice.
		for (int card : new int[] { R.id.img_add1, R.id.img_add2 }) {
			cert.findViewById(card).performClick();
			pickFromGallery(cert);
		}
		click(cert, R.id.right_layout);
		// An extra settle after the submit click before the toast is read.
		Start.settle();
		assertEquals("认证信息已提交,请等待审核", toast());
		// The account's type and the stored request both change, and the request records the
		// school picked last.
		assertEquals("2", backend.accounts.get("2").getString("type"));
		assertNotNull(backend.realNames.get("2"));
		assertEquals("101", backend.realNames.get("2").getString("school_id"));
	}

	@Test
	public void choosingAnotherSchoolFromHomeShowsThatSchoolsErrands() throws Exception {
		// The app starts through Start.firstRun and the test works from the MainActivity it
		// returns.
		MainActivity main = (MainActivity) Start.firstRun(false);
		tab(main, HomeFragment.class).findViewById(R.id.titlebar_left).performClick();
		// The school choice runs through two list screens, each opened from the one before.
		Activity city = Start.next(main);
		((ListView) city.findViewById(R.id.listView)).performItemClick(null, 2, 0);
		// An item click with a null view goes to the list's click listener; position 2 is the
		// third row.
		Activity school = Start.next(city);
		((ListView) school.findViewById(R.id.listView)).performItemClick(null, 0, 0);
		MainActivity again = (MainActivity) Start.next(school);
		// The chosen school is saved to preferences and the home feed reloads for it in a new
		// MainActivity.
		assertEquals("201", PreferencesUtils.getString(app, "school_id"));
		ListView feed = (ListView) tab(again, HomeFragment.class).findViewById(R.id.listView);
		// Count and positions are the ListView's own, so any header rows the feed adds are
		// included.
		assertEquals(4, feed.getCount());
		assertEquals("借一本线性代数", ((WorkVO) feed.getItemAtPosition(2)).getBill_title());
	}
}
