/*
 * Walks the wallet flow from the balance, through adding a bank card and a withdrawal, to the
 * record list. A second test covers the settings screen's push switch, cache clear, feedback,
 * about and logout. Results are read from the backend, preferences, toasts and the chat SDK. Both
 * tests set the static MyApplication.inforBean from account 1's backend JSON right after login,
 * before the screens that show the balance and account are opened.
 */
package com.telvivo.brw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.telvivo.brw.AppTest;
import com.telvivo.brw.R;
import com.telvivo.brw.datastructs.MyApplication;
import com.telvivo.brw.model.InforVO;
import com.telvivo.brw.util.JSONUtil;
import com.telvivo.brw.util.PreferencesUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import start.Start;

public class WalletAndSettingsTest extends AppTest {

	@Test
	public void aCardIsAddedAndAWithdrawalLowersTheBalanceAndIsRecorded() throws Exception {
		click(open(IncomeActivity.class), R.id.advance); // no one is logged in, so no balance has come
		login("1");
		MyApplication.inforBean = JSONUtil.fromJson(backend.accounts.get("1").toString(), InforVO.class);
		Activity income = open(IncomeActivity.class);
		// The extra label shows account 1's backend balance of 100.
		assertEquals("100", ((TextView) income.findViewById(R.id.extra)).getText().toString());
		click(income, R.id.advance);
		Activity recharge = Start.next(income);
		click(recharge, R.id.add_layout);
		// The add-card screen is started for a result, so the test launches that intent itself. It
		// later returns RESULT_OK through receiveResult, and the settle after that lets the
		// recharge screen finish handling the result.
		Intent add = shadowOf(recharge).getNextStartedActivityForResult().intent;
		Activity card = Start.launch(add);
		click(card, R.id.bank);
		// Confirming the bank picker dialog keeps its preselected bank.
		click(ShadowDialog.getLatestDialog(), R.id.select_time_sure);
		type(card, R.id.card, "6222000011112222");
		click(card, R.id.btn);
		assertTrue(card.isFinishing());
		shadowOf(recharge).receiveResult(add, Activity.RESULT_OK, null);
		Start.settle();

		click(recharge, R.id.bank_card);
		click(ShadowDialog.getLatestDialog(), R.id.select_time_sure);
		// The card label pairs the bank name with the full card number typed above.
		assertEquals("中国银行(6222000011112222)", ((TextView) recharge.findViewById(R.id.bank_card)).getText().toString());
		type(recharge, R.id.money, "150");
		// 150 is more than the 100 balance and is refused with a toast. 40 passes, and once the
		// password dialog is confirmed the backend balance drops from 100 to 60.
		click(recharge, R.id.recharge);
		assertEquals("提现额度非法", toast());
		type(recharge, R.id.money, "40");
		click(recharge, R.id.recharge);
		Dialog pay = ShadowDialog.getLatestDialog();
		((EditText) pay.findViewById(R.id.pwd)).setText("123456");
		click(pay, R.id.ok_img);
		assertEquals(60.0, Double.parseDouble(backend.accounts.get("1").getString("money")), 0);

		Activity records = open(ConsumeRecoderActivity.class);
		ListView list = (ListView) records.findViewById(R.id.listView);
		assertEquals(3, list.getCount());
		// Row 1 of the records list is the withdrawal just made.
		assertEquals("提现", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.recoder_type)).getText().toString());
	}

	@Test
	public void settingsSwitchPushCleanTheCacheSendFeedbackAndLogOut() throws Exception {
		login("1");
		MyApplication.inforBean = JSONUtil.fromJson(backend.accounts.get("1").toString(), InforVO.class);
		Activity settings = open(SettingActivity.class);
		assertEquals("13800000001", ((TextView) settings.findViewById(R.id.account)).getText().toString());
		assertTrue(((CheckBox) settings.findViewById(R.id.msg_checked)).isChecked());
		((CheckBox) settings.findViewById(R.id.msg_checked)).setChecked(false);
		// Unchecking turns the push agent off and stores allow_push as false. Running onCreate
		// again reads that value, so push stays off and the box stays unchecked on a fresh
		// settings screen.
		assertFalse(MyApplication.mPushAgent.isEnabled());
		assertFalse(PreferencesUtils.getBoolean(app, "allow_push", true));
		app.onCreate(); // the next start
		assertFalse(MyApplication.mPushAgent.isEnabled());
		assertFalse(((CheckBox) open(SettingActivity.class).findViewById(R.id.msg_checked)).isChecked());

		click(settings, R.id.clean_layout);
		// The cache is cleared only after the dialog's ok_btn is confirmed, which brings the
		// success toast.
		click(ShadowDialog.getLatestDialog(), R.id.ok_btn);
		assertEquals("清除缓存成功", toast());

		click(settings, R.id.feedback_layout);
		Activity feedback = Start.next(settings);
		type(feedback, R.id.feedback_content, "很好用");
		click(feedback, R.id.right_layout);
		// The text sent from the feedback screen reaches the backend as the first feedback's
		// content.
		assertEquals("很好用", backend.feedbacks.get(0).getString("content"));

		click(settings, R.id.about_layout);
		// started returns the next launched component's class name, written relative to the app
		// package.
		assertEquals(".activity.AboutActivity", started(settings));

		click(settings, R.id.exit_btn);
		assertEquals(".activity.LoginActivity", started(settings));
		// Logout clears the stored token to an empty string, drops token-1 from the backend and
		// ends the chat session.
		assertEquals("", PreferencesUtils.getString(app, "token"));
		assertFalse(backend.tokens.containsKey("token-1"));
		assertFalse(EMChatManager.getInstance().isLoggedIn());
	}
}
