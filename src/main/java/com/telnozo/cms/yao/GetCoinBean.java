/*
 * Plain mutable result holder that GetCoinUtil fills from the JSON answer; fields absent there
 * stay false, 0 or "".
 */
package com.telnozo.cms.yao;

/**
 * The server's answer to a coin request: success, the coins (fubi) granted by it, and when it
 * failed a failCode (FAIL_DONE_TODAY: already signed in today) and the server's msg.
 */
public class GetCoinBean {
	public static final int FAIL_NO_USER = 1;
	public static final int FAIL_DONE_TODAY = 2;

	public boolean success;
	public int fubi;
	public int failCode;
	public String msg;
}
