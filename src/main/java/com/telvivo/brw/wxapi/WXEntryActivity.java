/*
 * Adds no members, so all its behaviour comes from the Umeng WXCallbackActivity it extends.
 */
package com.telvivo.brw.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
