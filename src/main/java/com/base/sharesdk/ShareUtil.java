/*
 * Opens the ShareSDK one-key share dialog for a link with a title, text and optional image. An
 * empty url aborts with a toast before anything is built. A button listener trims the text for the
 * Tencent and Sina Weibo platforms, and the callback forwards results to OnekeyShare; after a
 * completed share it runs a GetCoinTask and toasts the coin amount when the returned bean reports
 * success.
 */
package com.base.sharesdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.onekeyshare.PlatformListFakeActivity;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.base.util.SWToast;
import com.telnozo.cms.yao.GetCoinAsyncTaskDoneListener;
import com.telnozo.cms.yao.GetCoinBean;
import com.telnozo.cms.yao.GetCoinTask;
import com.telnozo.quanzhou.R;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;

@SuppressLint("NewApi")
public class ShareUtil {
	private static final String TAG = "ShareUtil";
	
	/**
	 * Replaced with the application context on each call; the asynchronous coin callback reads
	 * strings through it, independent of the caller's screen.
	 */
	public static Context mContext =null;
	public static void ShowShare(final Context context, final String desc, final String url, final String imgUrl, final String title) {		
		if (TextUtils.isEmpty(url)) {
			Log.e(TAG, "url = " +  url + ", title = " + title);
			SWToast.getToast().toast(R.string.share_fail_null, Toast.LENGTH_SHORT);
			return;
		}
		
		mContext = context.getApplicationContext();
		final OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		
		// 通知栏图标
		oks.setNotification(R.drawable.upgrade_icon_small,mContext.getString(R.string.app_name));	
		
		// An empty title or desc falls back to the R.string.share text.
		final String s = TextUtils.isEmpty(title) ?context.getString(R.string.share): title;
		final String content= TextUtils.isEmpty(desc) ? context.getString(R.string.share): desc;
		
		oks.setTitle(s);
		
		oks.setTitleUrl(url);
		oks.setText(content);
		oks.setOnShareButtonClickListener(new PlatformListFakeActivity.OnShareButtonClickListener() {
			
			@Override
			public void onClick(View v, List<Object> selectedBtns) {
				// Only the first selected button is inspected.
				if (selectedBtns != null && selectedBtns.size() > 0) {
					Object ob = selectedBtns.get(0);
					if (ob instanceof Platform) {
						Platform pt = (Platform)ob;
						// Weibo platforms limit the text to 140 characters, url included
						if ((TencentWeibo.NAME.equals(pt.getName()) 
								|| SinaWeibo.NAME.equals(pt.getName())) && url != null && url.length() < 140) {
							String str;
							// With 150 characters of content and a 30-character url, the content
							// is cut to 110 characters and the url appended, 140 in total; the url
							// < 140 check keeps the cut length positive.
							if (content.length() + url.length() > 140) {
								
								 str = content.substring(0, 140 - url.length()) + url;
							} else {
								 str = content + url;
							}
							oks.setText(str);
						}
					}
				}
			}
		});
		oks.setCallback(new PlatformActionListener() {
			
			@Override
			public void onError(Platform platform, int action, Throwable t) {
				oks.onError(platform, action, t);
			}
			
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				oks.onComplete(platform, action, res);
				          	
				// The success toast formats getCoinBean.fubi into the message; any exception
				// thrown while formatting or showing it is caught and printed.
				GetCoinTask gct = new GetCoinTask(new GetCoinAsyncTaskDoneListener(){

					@Override
					public void done(GetCoinBean getCoinBean) {
						if(getCoinBean!=null && getCoinBean.success){
							try {
								SWToast.getToast().toast(String.format(mContext.getString(R.string.share_success_getcoin), getCoinBean.fubi), Toast.LENGTH_SHORT);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}});
				
				gct.executeOnExecutor(Executors.newCachedThreadPool(), false);
			}
			
			@Override
			public void onCancel(Platform platform, int action) {
				oks.onCancel(platform, action);

			}
		});
		// url在微信、微博，Facebook等平台中使用
		oks.setUrl(url);
		
		oks.setSilent(true);
		oks.setSite(context.getString(R.string.app_name));
		oks.setSiteUrl(url);
		View v=LayoutInflater.from(mContext).inflate(R.layout.sharesdk_bg, null);
		oks.setEditPageBackground(v);
		oks.setTheme(OnekeyShareTheme.CLASSIC);
		// Urls starting with "http" are passed as remote images, and paths starting with "/" and
		// shorter than 1000 characters as local files; anything else shares no image.
		if(!TextUtils.isEmpty(imgUrl)) {
			if(imgUrl.startsWith("http")){
				oks.setImageUrl(imgUrl);
			}else if(imgUrl.startsWith("/")&&imgUrl.length()<1000){
				oks.setImagePath(imgUrl);
			}
		}
		// Shown with the application context stored above, not the caller's context.
		oks.show(mContext);
	}
}
