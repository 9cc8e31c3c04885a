/*
 * Base class for app tests run under Robolectric. Before each test it starts the backend afresh,
 * logs out of chat and clears static state that would otherwise carry over within one JVM. Helpers
 * then drive screens: open launches an activity, type and click act on views, started and answer
 * inspect or complete what the screen under test launched, tab finds a fragment's view nested
 * anywhere under MainActivity, and waitFor polls the main looper for a reply.
 */
package com.telvivo.brw;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.os.Looper;
import android.widget.EditText;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.telvivo.brw.datastructs.MyApplication;
import com.telvivo.brw.fragment.ChatFragment;
import com.telvivo.brw.util.PreferencesUtils;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Actions;
import backend.Backend;
import start.Start;

/**
 * Runs the app under Robolectric against the backend stand-in, started with fresh state, and no one
 * logged in to chat.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Actions backend;
	protected final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startBackend() throws Exception {
		// Every test and helper reaches the backend's records through this field.
		backend = Backend.start();
		EMChatManager.getInstance().logout(null);
		// as in a new process
		MyApplication.inforBean = null;
		// Robolectric runs all tests in one JVM, so these static caches would otherwise keep the
		// previous test's values.
		ChatFragment.adapter = null;
	}

	/** Logs the seed account accountId in as LoginActivity leaves it: chat login, token and prefs. */
	protected void login(String accountId) throws Exception {
		JSONObject account = backend.accounts.get(accountId);
		// A token that maps back to the account id is registered, then the preferences the app
		// reads are stored, so screens behave as logged in without going through LoginActivity.
		backend.tokens.put("token-" + accountId, accountId);
		PreferencesUtils.putString(app, "token", "token-" + accountId);
		PreferencesUtils.putString(app, "mobile", account.getString("account_name"));
		PreferencesUtils.putString(app, "password", account.getString("password"));
		PreferencesUtils.putString(app, "account_id", accountId);
		// Chat login comes last, with the account's name and password from the seed.
		chatLogin(account.getString("account_name"), account.getString("password"));
	}

	/** logs in to chat, failing on a wrong password */
	protected static void chatLogin(String user, String password) {
		// Only onError acts: a wrong password fails the test with the chat library's message.
		EMChatManager.getInstance().login(user, password, new EMCallBack() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(int code, String message) {
				fail(message);
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	protected Activity open(Class<? extends Activity> screen) {
		return Start.launch(new Intent(app, screen));
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Every click is followed by Start.settle before the test reads any state.
		Start.settle();
	}

	protected static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		Start.settle();
	}

	protected static String started(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Each call takes one started intent off the queue; null when nothing was started,
		// otherwise the short class name such as .activity.LoginActivity.
		return intent == null ? null : intent.getComponent().getShortClassName();
	}

	/** answers the latest request for a result that activity made */
	protected static void answer(Activity activity, Intent data) {
		// Takes the next for-result intent off the queue and delivers RESULT_OK with data to the
		// activity, as if the launched screen had returned.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
	}

	/** the view of Main's tab (or of a page inside a tab) that a fragment of this type shows */
	protected static View tab(Activity main, Class<?> type) {
		return tab(((FragmentActivity) main).getSupportFragmentManager(), type);
	}

	private static View tab(FragmentManager manager, Class<?> type) {
		// getFragments can give null when no fragment was added, and entries can be null; both
		// cases are handled here.
		for (Fragment fragment : manager.getFragments() == null ? new ArrayList<Fragment>() : manager.getFragments()) {
			if (type.isInstance(fragment)) {
				return fragment.getView();
			}
			// Depth-first: a match in a nested child manager is returned before later siblings are
			// checked.
			View inner = fragment == null ? null : tab(fragment.getChildFragmentManager(), type);
			if (inner != null) {
				return inner;
			}
		}
		return null;
	}

	/** the text of the last toast */
	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Runs the main looper until text has something in it (a reply has come). */
	protected static void waitFor(CharSequence text) {
		// At most 200 rounds of 25 ms, about five seconds, idling the main looper each round so
		// posted replies run.
		for (int i = 0; i < 200 && text.length() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// Fails only when the text is still empty after every round.
		if (text.length() == 0) {
			fail("no reply");
		}
	}
}
