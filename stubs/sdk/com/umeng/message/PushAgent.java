/*
 * Stand-in for the Umeng push SDK (not the real one): push is switched on or off; once on, the
 * device has a registration id (UmengRegistrar). No message is ever pushed.
 */
package com.umeng.message;

import android.content.Context;

import java.util.UUID;

public class PushAgent {
	private static final PushAgent instance = new PushAgent();
	private boolean enabled;

	public static PushAgent getInstance(Context context) {
		return instance;
	}

	public synchronized void enable() {
		enabled = true;
		// Made at once here; the real SDK registers with Umeng's servers.
		if (UmengRegistrar.registrationId == null) {
			UmengRegistrar.registrationId = UUID.randomUUID().toString().replace("-", "");
		}
	}

	public synchronized void disable() {
		enabled = false;
	}

	public synchronized boolean isEnabled() {
		return enabled;
	}
}
