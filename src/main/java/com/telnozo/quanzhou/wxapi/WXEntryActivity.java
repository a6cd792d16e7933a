/*
 * Has no screen of its own: it reads the auth code and state from its intent, rebroadcasts them
 * inside the app and finishes in the same onCreate.
 */
package com.telnozo.quanzhou.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Where WeChat answers a sign-in request: passes the code on to LoginActivity with the
 * "user_receive_weixin_code" broadcast (type "login", success, code, and the request's state),
 * sent inside the app only, and closes.
 */
public class WXEntryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String code = getIntent().getStringExtra(WXAPIFactory.EXTRA_AUTH_CODE);
		Intent intent = new Intent("user_receive_weixin_code");
		intent.putExtra("type", "login");
		// Success only when the code is non-empty; a cancelled or refused sign-in still
		// broadcasts, with success false and the code possibly null.
		intent.putExtra("success", code != null && code.length() > 0);
		intent.putExtra("code", code);
		intent.putExtra("state", getIntent().getStringExtra(WXAPIFactory.EXTRA_AUTH_STATE));
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		finish();
	}
}
