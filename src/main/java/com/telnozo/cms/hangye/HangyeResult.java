/*
 * The container that HangyeManager's cache fills one HangyeBean at a time.
 */
package com.telnozo.cms.hangye;

import java.util.ArrayList;

/** Every industry, in the server's order. */
public class HangyeResult {
	public ArrayList<HangyeBean> list = new ArrayList<HangyeBean>();
}
