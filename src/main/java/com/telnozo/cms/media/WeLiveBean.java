package com.telnozo.cms.media;

import android.text.TextUtils;

import com.telnozo.chatroom.UserBean;
import com.telnozo.sdk.param.Parameter;

import java.io.Serializable;
import java.util.ArrayList;

public class WeLiveBean implements Serializable {
	 
	private static final long serialVersionUID = 1L;
	public static final int TYPE_LIVE = 0 ;
	public static final int TYPE_VOD = 1 ;
	public static final int TYPE_NOTICE = 2 ;
	public static final int TYPE_LOCAL = 3 ;
	public static final int COLUMN_TYPE_SYSTEM = 0;
	public static final int COLUMN_TYPE_DEFINE = 1;

	public String _id = "" ; 
	
	/**
	 * New beans default to TYPE_NOTICE, for which getPlayUrl returns an empty string.
	 */
	public int type = TYPE_NOTICE;
	public int columns_type = 0 ; //栏目类型:0系统默认，1自定义栏目 	
	public int assistcount = 0 ; //协助人数
	public String title = null ; //微直播标题
	public String columns_name = null;//所属栏目
	public long createtime ; //创建时间
	public long starttime ; //开始时间
	public String desc = null ; //微直播简介
	public String tagicon = null ; //标签小图标链接
	public String user_mpno = null ; //主播mpno
	public String user_nickname = null ; //主播昵称
	public String user_face = null ; //主播头像
	public String user_roles = null ; //主播角色
	public String chatid = null ; //聊天室roomid
	public String chatname = null ; //聊天室名称
	public boolean chatjoin = false ; //是否收到推荐
	public String pics = null ; //微直播封面图
	public String title_guestarea = null ; //嘉宾区标题
	
	//play related
	public int delaysecond = 0 ; //VOD时的时间调整
	public String wlid = null ; //log_src：wlid_user:usermpno
	public String cdsip = null ; //cdsip:cdsport/wlid
	public String cdsport = null ; //cdsip:cdsport/wlid
	public String uid = "exampleuser" ;
	public String tid = "tid001" ;
	public String show = "";
	
	//local related
	public String url = null ; //外链醒目直播url
	
	//推广相关
	public Ads ads = new Ads() ;
	
	public int isads = 0;  //是否开启广告功能,0不开启，1开启广告功能
	public String location_lat;//事件发生时当前的纬度，如 经纬度都不提供代表无地理coord
	public String location_lon;//事件发生时当前的经度
	public String location_address;//地址名
	public String location_city;//城市名称
	
	public ArrayList<UserBean> guestList=null;
	
	
	public class Ads implements Serializable {
		 
		private static final long serialVersionUID = 1L;
		
		public String url = null ; //推广url
		public String envelope = null ; //推广红包图片地址
		public String time = null ; //红包点击时间段，逗号分隔
		public String commodity = null ; //商品点击跳转URL，逗号分隔
		 
	}
	
	public WeLiveBean(){
		 
	}

	/**
	 * Live and VOD build an HLS m3u8 URL from wlid, or return "" when wlid is empty. Local returns
	 * url, which may be null; notice and any other type return "".
	 */
	public String getPlayUrl(){
		String result = "";
		switch (type) {
		case TYPE_LIVE:
		case TYPE_VOD:
			if(TextUtils.isEmpty(wlid))break;
			// playseek is added only for live with delaysecond above 0, e.g. delaysecond 30
			// appends "&playseek=30"; VOD never gets it.
			// The stream port follows the OIS port ("5001" -> "5000/"); any other setting gets the "/" too.
			String ois = Parameter.getWlOis().replace("5001", "5000/");
			result = "http://"+ois + (ois.endsWith("/") ? "" : "/") + wlid +"." + "m3u8" + 
			        "?protocal=" + "hls" + 
					"&user=" + "exampleuser" + 
					"&tid=" + "tid001" + 
					"&sid=" + wlid + 
					"&type=" + Parameter.get("terminal_type") + 
					"&token=" + "YOUR_TOKEN" +  
					(type == TYPE_LIVE && delaysecond > 0 ? ("&playseek=" + delaysecond) : "");
			break;
		case TYPE_LOCAL:
			result = url;
			break;
		default:
			break;
		}
		 
		return result;
	}
	
	public String getUploadUrl(){
		return TextUtils.isEmpty(wlid) ? "" : "http://" + cdsip + ":" + cdsport + "/" + wlid;
	}
}
