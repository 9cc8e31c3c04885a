/*
 * Stand-in for the Easemob chat SDK (not the real one): groups, which the app never uses.
 */
package com.easemob.chat;

public class EMGroupManager {
	private static final EMGroupManager instance = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return instance;
	}

	/** there are no groups to load */
	public void loadAllGroups() {
	}
}
