/*
 * Posts the cookie to one of two coin endpoints, reads the JSON answer into a GetCoinBean and
 * records a finished sign-in in a static flag.
 */
package com.telnozo.cms.yao;

import com.telnozo.cms.CmsHttp;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Coin requests for the signed-in account (its session cookie): the daily sign-in and the
 * reward for a share. The server decides the coins and keeps the balance.
 */
public class GetCoinUtil {

	/** 2 once this run of the app has seen today's sign-in done (then no request is sent). */
	public static int QIANDAO_ED = 0;

	/** The day's sign-in (qiandao) or the share reward; null when there is no readable answer. */
	public static GetCoinBean getCoin(boolean qiandao, String cookie) {
		Map<String, String> form = new HashMap<String, String>();
		form.put("cookie", cookie);
		String text = CmsHttp.post(CmsHttp.api(qiandao ? "coin_qiandao" : "coin_share"), form);
		if (text == null) {
			return null;
		}
		try {
			// A body that is not a JSON object throws and yields null, the same as no answer.
			JSONObject json = new JSONObject(text);
			GetCoinBean bean = new GetCoinBean();
			bean.success = json.optBoolean("success");
			bean.fubi = json.optInt("fubi");
			bean.failCode = json.optInt("failCode");
			bean.msg = json.optString("msg");
			// A granted sign-in and the server's already-today refusal both mean today is done; a
			// share answer never sets the flag. UserManager resets it to 0 when the user changes
			// or signs out.
			if (qiandao && (bean.success || bean.failCode == GetCoinBean.FAIL_DONE_TODAY)) {
				QIANDAO_ED = 2;
			}
			return bean;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
