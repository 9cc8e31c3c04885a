/*
 * Runs the first launch through Start.firstRun, passing the city and school choice on the way to
 * Main. It checks the chosen school and city in preferences, the category grid and the feed on
 * Home, then which tabs send a logged-out user to login. Each test starts from firstRun with
 * nothing logged in.
 */
package com.telvivo.brw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivo.brw.AppTest;
import com.telvivo.brw.R;
import com.telvivo.brw.util.PreferencesUtils;

import org.junit.Test;

import start.Start;

public class StartTest extends AppTest {

	@Test
	public void firstRunReachesHomeThroughCityAndSchoolAndShowsItsCategoriesAndErrands() throws Exception {
		Activity main = Start.firstRun(false);
		assertTrue(main instanceof MainActivity);
		assertEquals("101", PreferencesUtils.getString(main, "school_id"));
		assertEquals("上海", PreferencesUtils.getString(main, "city_name"));
		GridView categories = (GridView) main.findViewById(R.id.gridview);
		// The grid holds 8 categories, and the first one reads 跑腿.
		assertEquals(8, categories.getCount());
		assertEquals("跑腿", ((TextView) categories.getAdapter().getView(0, null, categories).findViewById(R.id.type_text))
				.getText().toString());
		// The category grid sits inside Home's header, two parents below the feed ListView that
		// holds it.
		ListView feed = (ListView) categories.getParent().getParent();
		// the list's own header, Home's header, three errands of the school and the footer
		assertEquals(6, feed.getCount());
	}

	@Test
	public void chatOrdersAndProfileTabsAskALoggedOutUserToLogIn() throws Exception {
		Activity main = Start.firstRun(false);
		for (int tab : new int[] { R.id.find_layout, R.id.fuli_layout, R.id.info_layout }) {
			main.findViewById(tab).performClick();
			// getNextStartedActivity takes each intent off the queue, so every tab's check sees
			// only its own launch. The final null shows that the home tab started nothing.
			assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		main.findViewById(R.id.home_layout).performClick();
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}
}
