/*
 * Tests that a report reaches the backend only once a cause has been picked on its own screen, and
 * that each share channel logs its invitation. The report test maps token-2 to account 2 and
 * stores that token in preferences instead of logging in. The cause screen's result is handed back
 * to the report screen by hand. The share test collects the UMSocialService log lines, one for
 * each channel, in click order.
 */
package com.telvivo.brw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.telvivo.brw.AppTest;
import com.telvivo.brw.R;
import com.telvivo.brw.util.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import start.Start;

public class ReportAndShareTest extends AppTest {

	@Test
	public void aReportWithACausePickedOnItsOwnScreenReachesTheBackend() throws Exception {
		backend.tokens.put("token-2", "2");
		PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "token", "token-2");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class).putExtra("bill_id", "1");
		Activity report = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
		// Submitting before a cause has been chosen stores no report.
		report.findViewById(R.id.btn).performClick();
		assertEquals(0, backend.reports.size());

		report.findViewById(R.id.report_cause).performClick();
		Intent pick = shadowOf(report).getNextStartedActivityForResult().intent;
		Activity cause = Robolectric.buildActivity(ReportCauseActivity.class, pick).setup().get();
		RadioGroup causes = (RadioGroup) cause.findViewById(R.id.radioGroup);
		// The second radio button is checked, and the stored report later carries type 2.
		causes.check(causes.getChildAt(1).getId());
		cause.findViewById(R.id.right_layout).performClick();
		assertTrue(cause.isFinishing());
		// Robolectric does not pass one built activity's result on to another, so the result is
		// delivered here together with the pick intent.
		shadowOf(report).receiveResult(pick, Activity.RESULT_OK, shadowOf(cause).getResultIntent());

		((EditText) report.findViewById(R.id.content)).setText("这是广告");
		report.findViewById(R.id.btn).performClick();
		Start.settle();
		assertEquals(1, backend.reports.size());
		// The report holds the account from the token, the bill_id extra, the cause type and the
		// typed text, and the screen finishes.
		assertEquals("{\"account_id\":\"2\",\"bill_id\":\"1\",\"type\":\"2\",\"content\":\"这是广告\"}",
				backend.reports.get(0).toString());
		assertTrue(report.isFinishing());
	}

	@Test
	public void eachShareChannelHandsTheInvitationToTheSdk() {
		Activity share = Start.launch(new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class));
		// The log is cleared after launch so that only the five clicks' lines are gathered.
		ShadowLog.clear();
		for (int channel : new int[] { R.id.qq, R.id.qzone, R.id.wx, R.id.wxq, R.id.sina }) {
			share.findViewById(channel).performClick();
		}
		List<String> shares = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UMSocialService")) {
			shares.add(item.msg);
		}
		String url = "http://app.example:8080/files/banner1.png";
		assertEquals("qq not sent: 一起来校园互助 | 发布和接单，身边同学互相帮忙。 | " + url, shares.get(0));
		assertEquals("qzone not sent: 一起来校园互助 | 发布和接单，身边同学互相帮忙。 | " + url, shares.get(1));
		assertEquals("weixin not sent: 一起来校园互助 | 发布和接单，身边同学互相帮忙。 | " + url, shares.get(2));
		// The circle share puts the description where the other channels put the title, and the
		// sina text has the image URL appended.
		assertEquals("weixin_circle not sent: 发布和接单，身边同学互相帮忙。 | 发布和接单，身边同学互相帮忙。 | " + url, shares.get(3));
		assertEquals("sina not sent: 一起来校园互助 | 发布和接单，身边同学互相帮忙。" + url + " | " + url, shares.get(4));
	}
}
