/*
 * Offers share targets for an invite message fetched from the server as soon as the screen opens.
 * onCreate wires the buttons, then shows a loading dialog and posts a request with type 3. An
 * invite callback object built with this activity handles the reply. The shareInfo field supplies
 * the title, content and link that each button hands to ShareUtil, along with the launcher icon
 * and a listener for that target. Results from sign-on screens are forwarded to the social SDK's
 * handler for the request code.
 */
package com.telvivo.brw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telvivo.brw.R;
import com.telvivo.brw.http.Communications;
import com.telvivo.brw.base.BaseActivity;
import com.telvivo.brw.third.share.ShareUtil;
import com.telvivo.brw.model.ShareInfoVO;
import com.telvivo.brw.widget.DialogFactory;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;

public class ShareActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Package-private and never assigned in this class; every share button reads its title,
	 * content or link.
	 */
	ShareInfoVO shareInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);

		initViews();
		loadInviteMessage();

	}

	private void initViews() {
		TextView middle_titlebar_name = (TextView) findViewById(R.id.titlebar_name);
		middle_titlebar_name.setText("分享比由");
		middle_titlebar_name.setVisibility(View.VISIBLE);
		TextView left_titlebar_name = (TextView) findViewById(R.id.titlebar_left);
		left_titlebar_name.setVisibility(View.VISIBLE);


		left_titlebar_name.setOnClickListener(this);
		findViewById(R.id.qq).setOnClickListener(this);
		findViewById(R.id.wxq).setOnClickListener(this);
		findViewById(R.id.wx).setOnClickListener(this);
		findViewById(R.id.qzone).setOnClickListener(this);
		findViewById(R.id.sina).setOnClickListener(this);
	}


	private void loadInviteMessage() {
		DialogFactory.getInstance(this).showLoadDialog("");
		HashMap<String,Object> params = new HashMap<>();
		params.put("type","3");
		Communications.stringRequestData(params, "http://app.example:8080/ROOT1/appjs/app_findInviteMessage.action", getClass().getSimpleName().toString(), new InviteMessageCallback(this));
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Finds the sign-on handler for this request code in the service registered under this
		// descriptor; a null handler means the code belongs to none of its login flows, so nothing
		// is forwarded.
		UMSsoHandler ssoHandler =UMServiceFactory.getUMSocialService("com.umeng.share").getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.titlebar_left:
				finish();
				break;
			case R.id.qq:

				ShareUtil.shareToQQ(this, shareInfo.getTitle(), shareInfo.getContent(), shareInfo.getUrl(), R.drawable.ic_launcher,new QqShareListener(this));
				break;
			case R.id.wxq:
				ShareUtil.shareToWeixinCircle(this,shareInfo.getContent(),shareInfo.getContent(),shareInfo.getUrl(), R.drawable.ic_launcher,new WxCircleShareListener(this));
				break;
			case R.id.wx:
				ShareUtil.shareToWeixin(this,shareInfo.getTitle(),shareInfo.getContent(),shareInfo.getUrl(),R.drawable.ic_launcher,new WxShareListener(this));
				break;
			case R.id.qzone:
				ShareUtil.shareToQzone(this, shareInfo.getTitle(), shareInfo.getContent(), shareInfo.getUrl(), R.drawable.ic_launcher,new QzoneShareListener(this));
				break;
			case R.id.sina:
				// For this target the link is appended to the text as well as passed as its own
				// argument.
				ShareUtil.shareToSina(this,shareInfo.getTitle(),shareInfo.getContent()+shareInfo.getUrl(),shareInfo.getUrl(), R.drawable.ic_launcher,new SinaShareListener(this));
				break;
		}
	}

}
