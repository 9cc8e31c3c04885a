package com.telvivo.brw;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Actions;
import backend.Backend;

/**
 * Runs the app under Robolectric against the backend stand-in, started with fresh state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Actions backend;

	@Before
	public void startBackend() throws Exception {
		backend = Backend.start();
	}

	/** Runs the main looper until text has something in it (a reply has come). */
	protected static void waitFor(CharSequence text) {
		for (int i = 0; i < 200 && text.length() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		if (text.length() == 0) {
			fail("no reply");
		}
	}
}
