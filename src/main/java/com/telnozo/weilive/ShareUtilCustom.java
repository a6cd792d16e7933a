package com.telnozo.weilive;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.PlatformActionListener;

import com.base.util.SWToast;
import com.telnozo.cms.yao.GetCoinAsyncTaskDoneListener;
import com.telnozo.cms.yao.GetCoinBean;
import com.telnozo.cms.yao.GetCoinTask;
import com.telnozo.quanzhou.R;

import java.util.HashMap;
import java.util.concurrent.Executors;

/**
 * Static helper that shares a web page through a ShareSDK platform and reports the outcome by
 * toast and a short-lived notification. The context, builder and manager are static and shared by
 * every call.
 */
public class ShareUtilCustom
{

	private static final String TAG = "ShareUtilCustom";
	
	public static Context mContext = null;
	
	static NotificationCompat.Builder mBuilder = null;
	
	static NotificationManager mNotificationManager = null;
	

	/**
	 * An empty url aborts with a toast and no share. An empty title or content falls back to
	 * R.string.share.
	 */
	public static void ShowShare(final Context context, String content, final String url,String imgurl, String title, Platform platform)
	{

		if(TextUtils.isEmpty(url)) {
			Log.e(TAG, "url = "+url+", title = "+title);
			SWToast.getToast().toast(R.string.share_fail_null, Toast.LENGTH_SHORT);
			return;
		}
		if(TextUtils.isEmpty(title)) title = context.getString(R.string.share);
		if(TextUtils.isEmpty(content)) content = context.getString(R.string.share);
		
		// The application context is kept so that neither the static field nor the callbacks,
		// which may fire later, hold on to an activity.
		mContext = context.getApplicationContext();
		// 初始化通知
		if(mBuilder == null) {
			// Created once on the first call and reused afterwards. Each outcome only swaps the
			// content view.
			mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			mBuilder = new NotificationCompat.Builder(mContext);
			mBuilder.setWhen(System.currentTimeMillis())  
	                .setPriority(Notification.PRIORITY_DEFAULT)
	                .setOngoing(false)
	                .setDefaults(Notification.DEFAULT_LIGHTS)
	                .setSmallIcon(R.drawable.upgrade_icon_small)
	                .setAutoCancel(true)
	                .setOnlyAlertOnce(true)
	                .setTicker("");
		}
		
		// 分享
		ShareParams sp = new ShareParams();
		sp.setText(content);
		sp.setTitle(title);
		// A url starting with http is sent as a remote image. One starting with / and under 1000
		// characters is sent as a local path. Anything else shares without an image.
		if(imgurl != null && !imgurl.isEmpty()){
			if(imgurl.startsWith("http")){
				sp.setImageUrl(imgurl);
			}else if(imgurl.startsWith("/") && imgurl.length() < 1000){
				sp.setImagePath(imgurl);
			}
		}
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setTitleUrl(url);
		sp.setUrl(url);
		sp.setSite(context.getString(R.string.app_name));
        sp.setSiteUrl(url);
        
        // Replaces any earlier listener on this platform, so only the latest share's outcome is
        // reported.
        platform.setPlatformActionListener(new PlatformActionListener()
		{
			
			// A failure shows only a toast. No notification is posted.
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2)
			{
				SWToast.getToast().toast(R.string.share_fail_error, Toast.LENGTH_SHORT);
			}
			
			@Override
			public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2)
			{
				//请求服务器金币
				new GetCoinTask(new GetCoinAsyncTaskDoneListener()
				{
					
					@Override
					public void done(final GetCoinBean bean)
					{
						// The coin toast needs a non-null, successful bean. The completion
						// notification below is shown either way.
						if(bean!=null && bean.success){
				            try {
				            	SWToast.getToast().toast(String.format(mContext.getString(R.string.share_success_getcoin),bean.fubi), Toast.LENGTH_SHORT);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						SWToast.getToast().getHandler().post(new Runnable() {
							
							@Override
							public void run() {
								final RemoteViews mRemoteViews = new RemoteViews(mContext.getPackageName(), R.layout.push_msg_notification);
								mRemoteViews.setTextViewText(R.id.title, mContext.getString(R.string.app_name));
								mRemoteViews.setTextViewText(R.id.text, mContext.getString(R.string.share_completed));
								mRemoteViews.setImageViewResource(R.id.icon, R.drawable.upgrade_icon_big);
								mBuilder.setContent(mRemoteViews);
								Notification notification = mBuilder.build();
								// Plain assignment drops every flag the builder set, including
								// auto-cancel, and keeps only FLAG_ONLY_ALERT_ONCE.
								notification.flags = Notification.FLAG_ONLY_ALERT_ONCE;
								// Cancel and completion both use id 123, so one replaces the
								// other. Two seconds later only this notification is cleared.
								mNotificationManager.notify(123, notification);
								SWToast.getToast().getHandler().postDelayed(new Runnable()
								{
									
									@Override
									public void run()
									{
										mNotificationManager.cancel(123);
									}
								}, 2000);
							}
						});
						
					}
				}).executeOnExecutor(Executors.newCachedThreadPool(), false);
			}
			
			@Override
			public void onCancel(Platform arg0, int arg1)
			{
				RemoteViews mRemoteViews = new RemoteViews(mContext.getPackageName(), R.layout.push_msg_notification);
				mRemoteViews.setTextViewText(R.id.title, mContext.getString(R.string.app_name));
				mRemoteViews.setTextViewText(R.id.text, mContext.getString(R.string.share_canceled));
				mRemoteViews.setImageViewResource(R.id.icon, R.drawable.upgrade_icon_big);
				mBuilder.setContent(mRemoteViews);
				Notification notification = mBuilder.build();
				notification.flags = Notification.FLAG_ONLY_ALERT_ONCE;
				mNotificationManager.notify(123, notification);
				SWToast.getToast().getHandler().postDelayed(new Runnable()
				{
					
					@Override
					public void run()
					{
						mNotificationManager.cancel(123);
					}
				}, 2000);
			}
		});
        platform.share(sp);
    }
}
