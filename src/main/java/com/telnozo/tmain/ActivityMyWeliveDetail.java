/*
 * Shows a titled web page like the feedback screen and adds a reporter sign-in button. onCreate
 * loads the URL, starts a location lookup whose callback stores coordinates, address and city, and
 * runs LoadAuthStatuTask to fetch the current user's authorization result. preparedSign checks, in
 * order, that an auth result exists, that a latitude is known, that the user is not already signed
 * in and that no request is running; only then does ReporterSignTask send the sign-in with the
 * stored location. isSign and isSigning are shared between the click handler and the task
 * callbacks. onDestroy releases the location manager and the web widget.
 */
package com.telnozo.tmain;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.util.ActivityBase;
import com.telnozo.cms.media.MediaUtil;
import com.telnozo.cms.media.WeliveAuthResult;
import com.telnozo.quanzhou.R;
import com.telnozo.sdk.fuyao.UserManager;
import com.telnozo.sdk.location.IGetLocationCompletedListener;
import com.telnozo.sdk.location.LocalLocationManager;
import com.telnozo.view.fuyao.ProgressHUD;
import com.telnozo.view.widget.WidgetWeb;
import com.telnozo.weilive.WeliveUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class ActivityMyWeliveDetail extends ActivityBase implements View.OnClickListener {
	@ViewInject(R.id.web)
	private RelativeLayout mWeb;

	@ViewInject(R.id.back)
	private View mBack = null;

	@ViewInject(R.id.title)
	private TextView mTitleView = null;
	private String mUrl = null;

	private WidgetWeb mWidgetWeb;
	private LocalLocationManager locationManager;
	WeliveAuthResult authResult;
	private String lot;
	private String lat;
	private String address;
	private String city;
	private boolean isSign=false;
	// a sign-in request is running (its dialog can be cancelled while it runs)
	private boolean isSigning=false;
	
	private Context mContext=this;

	public static final String TITLE = "title";
	public static final String URL = "url";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_my_we_live_detail);
		ViewUtils.inject(ActivityMyWeliveDetail.this);
		mTitleView.setText(getIntent().getStringExtra(TITLE));
		mUrl = getIntent().getStringExtra(URL);
		initView();

		// 初始化网页控件
		mWidgetWeb = new WidgetWeb(this, null, false);
		mWeb.addView(mWidgetWeb.mMainView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置webview
		mWidgetWeb.loadUrl(mUrl);
		
		
		//开始定位
		locationManager=new LocalLocationManager(this, new IGetLocationCompletedListener() {
			@Override
			public void onLocationCompleted(double valueLatitude,
					double valuelongitude, String valueAdress, String valueCity) {
				// Stored as strings; lat stays null until this callback runs, and until then
				// preparedSign refuses to sign in.
				lat=String.valueOf(valueLatitude);
				lot=String.valueOf(valuelongitude);
				city=valueCity;
				address =valueAdress;
			}
		});
		
		 // Only a non-null result is kept, so a failed lookup leaves authResult null and sign-in
		 // attempts show st_text95.
		 new LoadAuthStatuTask(){}.execute();
		changeSubTitleColor(findViewById(R.id.up_line));
	}

	
	private void initView() {
		
		
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		ImageView iv_reporter_sign=(ImageView) findViewById(R.id.iv_reporter_sign);
		iv_reporter_sign.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_reporter_sign:
			preparedSign();
			break;
		}
	}
	
	/**
	 * 准备记者签到
	 */
	private void preparedSign(){
		// The checks run in a fixed order, so only the first failing one produces a message.
		if (authResult==null) {
			Toast.makeText(mContext, getString(R.string.st_text95), Toast.LENGTH_SHORT).show();
		}else{
			if (lat==null||"".equals(lat)) {
				Toast.makeText(mContext, getString(R.string.st_text96), Toast.LENGTH_SHORT).show();
			}else{
				// isSign is set only after a successful response, so a failed attempt can be
				// retried, once the running request has answered.
				if (isSign) {
					Toast.makeText(mContext, getString(R.string.st_text99), Toast.LENGTH_SHORT).show();
				}else if (!isSigning) {
					isSigning = true;
					new ReporterSignTask(){}.execute();
				}
				
			}
			
		}
	}
	
	
	/**
	 * 记者签到
	 */
	private class ReporterSignTask extends AsyncTask<String, Void, Boolean> {
		private ProgressHUD _pdPUD;
		@Override
		protected Boolean doInBackground(String... mpno) {
			// Runs off the main thread and reads address, lot, lat and city as the location
			// callback last set them.
			return WeliveUtils.reporterSign(UserManager.getManager().getUserInfo().mpno,address,lot,lat,city);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			_pdPUD = ProgressHUD.show(mContext, "", true, true, null);
		}

		@Override
		protected void onPostExecute(Boolean isSuccess) {
			super.onPostExecute(isSuccess);
			// Reset before the isFinishing check, so the flag is cleared even when the screen is
			// closing.
			isSigning = false;
			// The dialog and toasts are skipped once the activity is finishing.
			if (!isFinishing()) {
				if (_pdPUD != null) {
					_pdPUD.dismiss();
				}
				if (isSuccess) {
					isSign=true;
					Toast.makeText(mContext, getString(R.string.st_text97), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(mContext, getString(R.string.st_text98), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	/**
	 * 记者权限认证
	 */
	private class LoadAuthStatuTask extends AsyncTask<String, Void, WeliveAuthResult> {
		private ProgressHUD _pdPUD;
		@Override
		protected WeliveAuthResult doInBackground(String... mpno) {
			return MediaUtil.getWeLiveAuthResult(UserManager.getManager().getUserInfo().mpno);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			_pdPUD = ProgressHUD.show(mContext, "", true, true, null);
		}

		@Override
		protected void onPostExecute(WeliveAuthResult authResult) {
			super.onPostExecute(authResult);
			if (!isFinishing()) {
				if (_pdPUD != null) {
					_pdPUD.dismiss();
				}
				if (authResult != null) {
					// The outer field is named explicitly because the parameter shadows it.
					ActivityMyWeliveDetail.this.authResult=authResult;
				}
			}
		}
	}
	
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the location manager created in onCreate, so no further location callbacks are
		// expected after the screen is gone.
		if (locationManager!=null) {
			locationManager.removeLocationManager();
		}
		
		if (mWidgetWeb != null)
			mWidgetWeb.onDestroy();

	}
}
