/*
 * Stand-in for the Umeng share SDK (not the real one): hands out the share service.
 */
package com.umeng.socialize.controller;

public class UMServiceFactory {
	private static final UMSocialService service = new UMSocialService();

	public static UMSocialService getUMSocialService(String descriptor) {
		return service;
	}
}
