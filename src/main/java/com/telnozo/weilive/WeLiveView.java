package com.telnozo.weilive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.base.util.SWToast;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telnozo.cms.column.ColumnBean;
import com.telnozo.cms.media.MediaUtil;
import com.telnozo.cms.media.WeLive;
import com.telnozo.cms.media.WeLiveBean;
import com.telnozo.quanzhou.R;
import com.telnozo.sdk.fuyao.UserManager;
import com.telnozo.sdk.fuyao.login.LoginActivity;
import com.telnozo.sdk.util.Options;
import com.telnozo.tmain.ActivityWeLiveMore;
import com.telnozo.view.fuyao.UserInfo;
import com.telnozo.view.widget.NestView;
import com.telnozo.weilive.player.ActivityWeiLivePlayer;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Page with a header grid of up to four featured items and, below it, a list of the remaining
 * sections.
 */
public class WeLiveView extends NestView {
	
	private static final String TAG = WeLiveView.class.getSimpleName();
	
	public ColumnBean mColumnBean = null;
	private UserInfo userInfo;
	public LayoutInflater inflater;
	private Context mContext;
	private LinearLayout ll_container1;
	private LinearLayout ll_container2;
	private LinearLayout ll_container3;
	private int screenWidth;
	private int screenHeight;
	private int hotHeight;
	private List<WeLive> mediaLives = null;
	private PullToRefreshListView lv_lives;
	private WeLiveListAdapter weLiveListAdapter;
	
	public WeLiveView(final Context context,ColumnBean columnBean) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);	
		mMainView = LayoutInflater.from(mContext).inflate(R.layout.layout_we_live, null);
		lv_lives = (PullToRefreshListView) mMainView.findViewById(R.id.lv_lives);
		View header = LayoutInflater.from(mContext).inflate(R.layout.item_we_lives_header, null);
		// The header is added before setAdapter because older ListView versions reject headers
		// added after an adapter is set.
		lv_lives.getRefreshableView().addHeaderView(header);
		weLiveListAdapter = new WeLiveListAdapter(context, new ArrayList<WeLive>(), vedioOnclickListener, moreOnclickListener);
		lv_lives.setAdapter(weLiveListAdapter);
		// Pull-to-refresh reloads everything. onPostExecute stops the spinner.
		lv_lives.setOnRefreshListener(new OnRefreshListener<ListView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				new WeLiveTask(){}.execute();
			}
		});
		ll_container1 = (LinearLayout) header.findViewById(R.id.ll_container1);
		ll_container2 = (LinearLayout) header.findViewById(R.id.ll_container2);
		// 获取屏幕分辨率
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	/**
	 * Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5 + 0.5, giving 28 px.
	 */
	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
	private void renderView() {
		// Null or empty data leaves the views as they were last rendered.
		if(mediaLives == null || mediaLives.size() == 0){
			return;
		}
			// Containers are cleared first so that rendering again does not stack new items on old
			// ones.
			ll_container1.removeAllViews();
			ll_container2.removeAllViews();
			ll_container1.setVisibility(View.GONE);
			ll_container2.setVisibility(View.GONE);
			hotHeight = mContext.getResources().getDimensionPixelSize(R.dimen.d_face_hot_height);
			// Each header cell gets half of the screen minus two hot margins and one normal
			// margin. A 1080 px screen with 20 px and 10 px margins gives (1080 - 40 - 10) / 2 =
			// 515 px. params1 adds a hot-margin gap for the right-hand cell.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					(screenWidth - mContext.getResources().getDimensionPixelSize(R.dimen.d_face_hot_margin)*2 - mContext.getResources().getDimensionPixelSize(R.dimen.d_face_nomal_margin)) / 2,
					hotHeight);
			
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
					(screenWidth - mContext.getResources().getDimensionPixelSize(R.dimen.d_face_hot_margin)*2 - mContext.getResources().getDimensionPixelSize(R.dimen.d_face_nomal_margin)) / 2,
					hotHeight);
			params1.leftMargin = mContext.getResources().getDimensionPixelSize(R.dimen.d_face_hot_margin);
			
			WeLive hotItem = null;
			// Only the first section with hometype "0" feeds the header. Later ones stay in the
			// list.
			for (WeLive bi : mediaLives) {
				// 筛选出 hometype == 0 的视频
				if ("0".equalsIgnoreCase(bi.hometype)) {
					hotItem = bi;
					break;
				}
			}
			// 推荐视频
			if(hotItem != null) {
					// Removed from the fetched list itself so the featured section does not also
					// appear as a list row.
					mediaLives.remove(hotItem);
					WeLiveBean bInfo = null;
					// At most four items are shown. Items 0 and 1 fill the first row, 2 and 3 the
					// second, and the odd index of each row takes params1. A row becomes visible
					// only when it gets an item, so with three items the second row holds one.
					for (int i = 0; (i < hotItem.mediaLiveBeans.size()) && (i < 4); i++) {
						bInfo = hotItem.mediaLiveBeans.get(i);
						View v = inflater.inflate(R.layout.item_face_header, null);
						ImageView iv_icon = (ImageView) v.findViewById(R.id.iv_icon);
						TextView tv_text = (TextView) v.findViewById(R.id.tv_text);
						ImageView iv_live = (ImageView) v.findViewById(R.id.iv_live);
						ImageView avatar = (ImageView) v.findViewById(R.id.avatar);
						TextView tv_time = (TextView) v.findViewById(R.id.tv_time);
						//判断标识
						if (bInfo.type == WeLiveBean.TYPE_NOTICE) {
							iv_live.setBackgroundResource(R.drawable.icon_tag_trailer);
						} else if (bInfo.type == WeLiveBean.TYPE_LIVE) {
							iv_live.setBackgroundResource(R.drawable.icon_tag_live);
						} else {
							iv_live.setBackgroundResource(R.drawable.transparent);
						}
						
						tv_text.setText(bInfo.title);
						ImageLoader.getInstance().displayImage(bInfo.pics, iv_icon, Options.getHeadOptions());
						ImageLoader.getInstance().displayImage(bInfo.user_face, avatar, Options.getHeadOptions());
						long t;
						if(bInfo.starttime <= 0) {
							t = bInfo.createtime;
						}else {
							t = bInfo.starttime;
						}
						tv_time.setText(new SimpleDateFormat("MM-dd HH:mm").format(t));
						v.setTag(bInfo);
						v.setOnClickListener(vedioOnclickListener);
						if(i<2) {
							ll_container1.setVisibility(View.VISIBLE);
							if(i == 1) {
								ll_container1.addView(v, params1);
							}else {
								ll_container1.addView(v,params);
							} 
						}else if(i >= 2 && i < 4){
							ll_container2.setVisibility(View.VISIBLE);
							if(i == 3) {
								ll_container2.addView(v, params1);
							}else {
								ll_container2.addView(v,params);
							}  
						}
					}
			}else {
				ll_container1.setVisibility(View.GONE);
				ll_container2.setVisibility(View.GONE);
			}
			
			//设置数据
			weLiveListAdapter.setData(mediaLives);
	}

	
	/**
	 * The context must be an Activity. The tag is the WeLive set by the adapter.
	 */
	OnClickListener moreOnclickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (UserManager.validUserAuth((Activity) mContext,
					0)) {
				WeLive bInfo = (WeLive) v.getTag();
				Intent intent = new Intent(mContext,
						ActivityWeLiveMore.class);
				intent.putExtra("weliveEntry", bInfo);
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(
						R.animator.slide_in_right,
						R.animator.slide_out_left);
			}
		}
	};
	
	/**
	 * Also refreshes the cached userInfo.
	 */
	private boolean checkLoginStatu() {
		userInfo = UserManager.getManager().getUserInfo();
		return userInfo != null;
	}
	
	OnClickListener vedioOnclickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Without a logged-in user, this opens login with isAuth set and stops. The
			// authorization check runs only after that.
			if(!checkLoginStatu()){
				Intent intent = new Intent(mContext, LoginActivity.class);
				intent.putExtra("isAuth", true);
				mContext.startActivity(intent);
				SWToast.getToast().toast("请先登录应用", Toast.LENGTH_LONG);
				return;
			}
			if (UserManager.validUserAuth((Activity) mContext,
					0)) {
				// The tag is a WeLiveBean, set both by header cells and by adapter children.
				WeLiveBean bInfo = (WeLiveBean) v.getTag();
				mContext.startActivity(new Intent(mContext,
						ActivityWeiLivePlayer.class).putExtra("weilivebean",
						bInfo));
				((Activity) mContext).overridePendingTransition(
						R.animator.slide_in_right,
						R.animator.slide_out_left);
			}
		}
	};
	


	@Override
	public void onResume() {
		// Loads only while no data is held, so an empty or failed load is retried on every resume.
		if (mediaLives == null || mediaLives.size() == 0) {
			new WeLiveTask(){}.execute();
		}
	}

	@Override
	public void onPause() {
		
	}

	@Override
	public void onStop() {

	}

	@Override
	public void onDestroy() {

	}
	
	
	private class WeLiveTask extends AsyncTask<Void, Void, List<WeLive>>{
		
		@Override
		protected List<WeLive> doInBackground(Void... params) {
			return MediaUtil.getMediaLives();
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(List<WeLive> result) {
			super.onPostExecute(result);
			// Null or empty results keep the current data. The refresh indicator is stopped in
			// every case.
			if(result != null && result.size() > 0){
				Log.d(TAG, "load data success");
				mediaLives = result;
				renderView();
			}
			lv_lives.onRefreshComplete();
		}
	}
	

}
