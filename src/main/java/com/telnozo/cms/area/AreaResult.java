/*
 * The container that AreaManager's add fills with one AreaBean at a time.
 */
package com.telnozo.cms.area;

import java.util.ArrayList;

/** Every province and city, in the server's order. */
public class AreaResult {
	public ArrayList<AreaBean> list = new ArrayList<AreaBean>();
}
