/*
 * A plain data holder whose public fields callers fill directly; only the list starts non-null.
 */
package com.telnozo.cms.media;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One section of the micro-live home: a titled group of lives. The section with hometype "0" is
 * the featured one that WeLiveView shows in its header grid.
 */
public class WeLive implements Serializable {

	private static final long serialVersionUID = 1L;

	public String title = null; //栏目标题
	public String icon = null; //栏目图标链接
	public String hometype = null; //"0" 首页推荐
	/**
	 * Starts empty, so a section with no lives iterates without a null check.
	 */
	public List<WeLiveBean> mediaLiveBeans = new ArrayList<WeLiveBean>();
}
