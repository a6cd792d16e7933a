/*
 * Drives a panel of account entries: the constructor looks up each child view of the supplied
 * root, registers itself as their click listener and prepares a SoundPool, after which onClick
 * routes each tap by view id. Most entries go through tryJump, which opens ActivityWebDetail with
 * a title and a URL from Parameter only after UserManager.validUserAuth passes. Header state comes
 * from UserManager: onResume and onShow run LoadUserInfoTask, whose result either keeps or clears
 * the cached user before checkLogin redraws the name, mobile and picture. The host must forward
 * onResume, onShow/onHide, onActivityResult and onDestroy, and mContext must be an Activity
 * because navigation casts it.
 */
package com.telnozo.view.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.base.util.SWToast;
import com.base.widget.DialogProgress;
import com.base.widget.ImageViewCheckRecycle;
import com.telnozo.cms.column.ColumnBean;
import com.telnozo.cms.yao.GetCoinAsyncTaskDoneListener;
import com.telnozo.cms.yao.GetCoinBean;
import com.telnozo.cms.yao.GetCoinTask;
import com.telnozo.cms.yao.GetCoinUtil;
import com.telnozo.quanzhou.R;
import com.telnozo.sdk.fuyao.UserManager;
import com.telnozo.sdk.fuyao.UserUtil;
import com.telnozo.sdk.fuyao.login.LoginActivity;
import com.telnozo.sdk.param.Parameter;
import com.telnozo.tmain.ActivityMall;
import com.telnozo.tmain.ActivityNetCollects;
import com.telnozo.tmain.ActivityNetUploads;
import com.telnozo.tmain.ActivityWebDetail;
import com.telnozo.tmain.SlidingMenuClickListener;
import com.telnozo.view.fuyao.ProgressHUD;
import com.telnozo.view.fuyao.UserInfo;

import java.util.concurrent.Executors;

public class PersonalView implements View.OnClickListener{
	
	
	private TextView mNickName;
	private TextView mMobile;
	private ImageView mDrawerChangeBtn;
	private ImageViewCheckRecycle mUserPicture;

	private View mCheckInLayout;
	private View mVouchersLayout;
	
	private View mFuBiLayout;
	private View mFubiDescLayout;
	private View mLikeLayout;
	private View mUploadLayout;
	
	private View mEditPasswordLayout;
	private View mShoppingCarLayout;
	private View mFeedbackLayout;
	private View mAboutUsLayout;
	private View mSetView;
	
	
	private Context mContext;
	private View mMainView;
	public View getMainView() {
		return mMainView;
	}

	private ColumnBean mColumnBean;

	private SlidingMenuClickListener mListener;
	
		
	/**
	 * Created on the first showDialog(true) and reused on later calls.
	 */
	private DialogProgress mDialogProgress = null;
	
	/**
	 * Holds the two sounds played after the check_in request; released in onDestroy and recreated
	 * lazily by playSound.
	 */
	private SoundPool mSoundPool = null;
	
	/**
	 * Gates the reload in onResume; written by onShow and onHide, and starts true so the first
	 * resume loads.
	 */
	private boolean isVisiable = true;
	
	public PersonalView(Context context, View mainView,
			SlidingMenuClickListener listener,
			ColumnBean columnBean){
		this.mContext = context;
		this.mMainView = mainView;
		
		this.mListener = listener;
		this.mColumnBean = columnBean;
		
		mNickName = (TextView) mainView.findViewById(R.id.nickname);
		mMobile = (TextView) mainView.findViewById(R.id.mobile);
		
		
		mDrawerChangeBtn = (ImageView) mainView.findViewById(R.id.drawer_change_btn);
		mDrawerChangeBtn.setOnClickListener(this);
		mUserPicture = (ImageViewCheckRecycle) mainView.findViewById(R.id.user_picture);
		mUserPicture.mCircle = true;
		
		
		mCheckInLayout = mainView.findViewById(R.id.check_in);
		mCheckInLayout.setOnClickListener(this);
		mVouchersLayout = mainView.findViewById(R.id.vouchers);
		mVouchersLayout.setOnClickListener(this);
		mFuBiLayout = mainView.findViewById(R.id.fubi);
		mFuBiLayout.setOnClickListener(this);
		mFubiDescLayout = mainView.findViewById(R.id.fubi_desc);
		mFubiDescLayout.setOnClickListener(this);
		mLikeLayout = mainView.findViewById(R.id.like);
		mLikeLayout.setOnClickListener(this);
		mUploadLayout = mainView.findViewById(R.id.upload);
		mUploadLayout.setOnClickListener(this);
		mainView.findViewById(R.id.user).setOnClickListener(this);
		
		mEditPasswordLayout = mainView.findViewById(R.id.edit_password);
		mEditPasswordLayout.setOnClickListener(this);
		mShoppingCarLayout = mainView.findViewById(R.id.shopping);
		mShoppingCarLayout.setOnClickListener(this);
		mFeedbackLayout = mainView.findViewById(R.id.feedback);
		mFeedbackLayout.setOnClickListener(this);
		mAboutUsLayout = mainView.findViewById(R.id.about_us);
		mAboutUsLayout.setOnClickListener(this);
		mSetView = mainView.findViewById(R.id.u_set);
		mSetView.setOnClickListener(this);
		
		View mScanTwoCodeView = mainView.findViewById(R.id.scan_two_code);
		mScanTwoCodeView.setOnClickListener(this);
		
		View mMyOrderView = mainView.findViewById(R.id.my_order);
		mMyOrderView.setOnClickListener(this);
		
		View mWelfareView = mainView.findViewById(R.id.welfare);
		mWelfareView.setOnClickListener(this);
		
		View mQuestionView = mainView.findViewById(R.id.question);
		mQuestionView.setOnClickListener(this);
		
		initSound();
	}
	
	public void onDestroy() {
		if (mSoundPool != null) {
			mSoundPool.release();
			mSoundPool = null;
		}
	}

	private void initSound(){
		if(mSoundPool==null){
			// Allows up to 10 streams at once on the system audio stream.
			mSoundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
			// playSound(1) and playSound(2) rely on these two loads returning sample IDs 1 and 2,
			// in this order.
			mSoundPool.load(mMainView.getContext(), R.raw.qiandao_un,1);
			mSoundPool.load(mMainView.getContext(), R.raw.qiandao_ed, 2);
		}
	}
	private void playSound(int id){
		// Recreates the pool if onDestroy already released it, so a callback arriving after that
		// does not hit null.
		if(mSoundPool==null){
			initSound();
		}
		mSoundPool.play(id, 1, 1, 0, 0, 1);
	}
	
	/**
	 * true shows the shared progress dialog, creating it only once; false dismisses it only if it
	 * was ever created, so hiding before any show does nothing.
	 */
	private void showDialog(boolean isShow){
		if(isShow){
			if(mDialogProgress==null){
				mDialogProgress = DialogProgress.create(mContext, "", true, true, null);
			}
			mDialogProgress.show();
		}else{
			if(mDialogProgress!=null){
				mDialogProgress.dismiss();
			}
		}
	}
	
	public void onStop() {
		
	}

	public void onKeyDown(int keyCode) {
		
	}

	/**
	 * Reloads user info on each resume, but only while the last onShow/onHide call left isVisiable
	 * true.
	 */
	public void onResume() {
		if(this.isVisiable){
			new LoadUserInfoTask(){
			}.execute();
		}
	}

	  protected ProgressHUD _pdPUD;
	/**
	 * Fetches user info off the main thread using the stored cookie and applies it to the header
	 * when done.
	 */
	private class LoadUserInfoTask extends AsyncTask<String, Void, UserInfo>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(final UserInfo result) {
			super.onPostExecute(result);
			if(_pdPUD!=null){
				_pdPUD.dismiss();
			}
			// null means the request failed, so the header is left alone and only a network toast
			// appears; a result whose result flag is false clears the cached user first, so
			// checkLogin then draws the logged-out state.
			if(result!=null){
				if(!result.result){
					com.telnozo.sdk.fuyao.UserManager.getManager().deleteUserInfo();
				}
				checkLogin();
			}else{
				Toast.makeText(mContext, mContext.getString(R.string.network_watch_no), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected UserInfo doInBackground(String... params) {
			return UserUtil.loadUserInfo(UserManager.getManager().getCookie());
		}
	}
	
	/**
	 * Redraws the header from UserManager's cached user rather than from a task result, which lets
	 * onActivityResult reuse it.
	 */
	private void checkLogin() {
		UserInfo userInfo = com.telnozo.sdk.fuyao.UserManager.getManager().getUserInfo();
		String status = "";
		if(userInfo==null){
			mNickName.setText(R.string.userinfo_prompt_login_need);
			mNickName.setTextColor(mContext.getResources().getColor(R.color.fushi_text_red));
			mMobile.setText(R.string.userinfo_nologin_prompt);
		}else{
			mNickName.setText(userInfo.nickname==null?"":userInfo.nickname);
			mNickName.setTextColor(mContext.getResources().getColor(R.color.fushi_text_black_title));
			// mpno cases: null shows userinfo_mobile1; longer than 11 shows st_text37; exactly 11
			// is masked, e.g. 13812345678 becomes st_text38 followed by 138****5678 (substring
			// 0..3, four stars, substring from 7); 10 or fewer are shown whole after st_text38.
			if(userInfo.mpno==null){
				status = mContext.getString(R.string.userinfo_mobile1);
			}else if(userInfo.mpno.length()>11){
				status = mContext.getString(R.string.st_text37);
			}else if(userInfo.mpno.length()>10){
				status = mContext.getString(R.string.st_text38)+userInfo.mpno.substring(0,3)+"****"+userInfo.mpno.substring(7);
			}else{
				status = mContext.getString(R.string.st_text38)+userInfo.mpno;
			}
			mMobile.setText(status);
		}
		// Runs in both branches, with un_login as the placeholder image passed alongside the head
		// image URL.
		mUserPicture.setImageUrlAndDisplayConfig(R.drawable.un_login, UserUtil.getHeadImgUrl(), null);
	}

	/**
	 * Opens login when no user is cached, otherwise the user info screen; both use
	 * REQUESTCODE_LOGIN, so onActivityResult redraws the header when either returns.
	 */
	private void tryShowUserInfo() {
		UserInfo userInfo = com.telnozo.sdk.fuyao.UserManager.getManager().getUserInfo();
		if(userInfo==null){
			Intent i = new Intent(mContext, LoginActivity.class);			
			((Activity)mContext).startActivityForResult(i,REQUESTCODE_LOGIN);
		}else{
			Intent i = new Intent(mContext, ActivityUserInfo.class);
			((Activity)mContext).startActivityForResult(i,REQUESTCODE_LOGIN);
		}
		((Activity)mContext).overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
	}

	/**
	 * The only request code this view reacts to in onActivityResult.
	 */
	private static final int REQUESTCODE_LOGIN = 132;
	
	@Override
	public void onClick(View v) {
		
		String url;
		Intent intent;
		switch(v.getId()){
			
			case R.id.drawer_change_btn:
				if(mListener!=null){
					mListener.click();
				}
				break;
			case R.id.user:
				tryShowUserInfo();
				break;
			case R.id.check_in:
				// When GetCoinUtil.QIANDAO_ED equals 2, only the userinfo_qiandao_ed toast is
				// shown and no request is sent.
				final boolean isQiandaoEd = GetCoinUtil.QIANDAO_ED == 2;
				// If validUserAuth fails, nothing else in this case runs.
				if(com.telnozo.sdk.fuyao.UserManager.validUserAuth((Activity)mContext,0)){
					if(isQiandaoEd){
						SWToast.getToast().toast(R.string.userinfo_qiandao_ed,Toast.LENGTH_LONG);
					}else{
						showDialog(true);
						GetCoinTask getCoinTask = new GetCoinTask(new GetCoinAsyncTaskDoneListener() {
							@Override
							public void done(GetCoinBean getCoinBean) {
								// The progress dialog is dismissed before any branch, so every
								// outcome, including a null bean, closes it.
								showDialog(false);
								if(getCoinBean!=null){
									if(getCoinBean.success){
										playSound(1);
										QiandaoSuccessDialog.show(mContext, getCoinBean.fubi + "");
									} else {
										// FAIL_DONE_TODAY gets the same toast as the local flag
										// and no sound; other failures play sample 2 and append
										// the server msg after ":  " only when it is non-empty.
										if(getCoinBean.failCode == GetCoinBean.FAIL_DONE_TODAY){
											SWToast.getToast().toast(R.string.userinfo_qiandao_ed, Toast.LENGTH_LONG);
										} else {
											playSound(2);
											SWToast.getToast().toast(mContext.getString(R.string.userinfo_qiandao_fail)+(TextUtils.isEmpty(getCoinBean.msg)?"":":  "+getCoinBean.msg), Toast.LENGTH_LONG);
										}
									}
								}else{
									playSound(2);
									SWToast.getToast().toast(R.string.userinfo_qiandao_fail, Toast.LENGTH_LONG);
								}
							}
						});
						// Runs on a new cached thread pool instead of AsyncTask's default serial
						// executor, passing true as the task's parameter.
						getCoinTask.executeOnExecutor(Executors.newCachedThreadPool(), true);
					}
				}
				break;
			case R.id.vouchers:
				tryJump(Parameter.getUriMyDaijinquan(), mContext.getString(R.string.personal_vouchers));
				break;
			case R.id.fubi:
				tryJump(Parameter.getUriMyFuBi(), mContext.getString(R.string.personal_fubi));
				break;
			// Opens without validUserAuth, unlike the entries that go through tryJump.
			case R.id.fubi_desc:
				intent = new Intent(mContext, ActivityWebDetail.class);
				intent.putExtra("title", mContext.getString(R.string.personal_fubi_desc));
				intent.putExtra("url", Parameter.getUriFuBiDes());
				mContext.startActivity(intent);
				((Activity)mContext).overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
				break;
			case R.id.like:
				if(com.telnozo.sdk.fuyao.UserManager.validUserAuth((Activity)mContext,0)){
					mContext.startActivity(new Intent(mContext, ActivityNetCollects.class));
					((Activity)mContext).overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
				}
				break;
			case R.id.upload:
				if(com.telnozo.sdk.fuyao.UserManager.validUserAuth((Activity)mContext,0)){
					mContext.startActivity(new Intent(mContext, ActivityNetUploads.class));
					((Activity)mContext).overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
				}
				break;
			case R.id.edit_password:
				if(com.telnozo.sdk.fuyao.UserManager.validUserAuth((Activity)mContext,0)){
					// Passes the cached user's mpno to the password screen, after validUserAuth
					// has passed.
					mContext.startActivity(new Intent(mContext, com.brarefen.news.user.ActivityChangePassword.class).putExtra(com.brarefen.news.user.ActivityChangePassword.MOBILE, UserManager.getManager().getUserInfo().mpno));
					((Activity)mContext).overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
				}
				break;
            // Opens the mall with ismarket set to true and the shopping car URL, with no auth
            // check.
            case R.id.shopping:
            	Intent in =new Intent(mMainView.getContext(), ActivityMall.class).putExtra("ismarket", true);
            	in.putExtra("url", Parameter.getUriShoppingCar());
				mMainView.getContext().startActivity(in);
				((Activity)mMainView.getContext()).overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
				break;
            case R.id.u_set:
    			intent = new Intent(mContext, ActivitySetting.class);
    			mContext.startActivity(intent);
    			((Activity) mContext).overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
    			break;
            case R.id.feedback:
            	// A "?" is added only when the base URL does not already end with one; then os=1,
            	// the project id and the soft version are appended, and tryJump still requires
            	// login.
            	url = Parameter.getUriFeedback();
            	url += 	(url.endsWith("?")?"":"?")+"os=1&project="+ Parameter.getProjectId()
            			+"&ver="+com.telnozo.sdk.param.Parameter.getSoftVer();
				tryJump(url,
						mMainView.getContext().getString(R.string.personal_feedback));
				break;
            case R.id.about_us:
				intent = new Intent(mContext, ActivityWebDetail.class);
				intent.putExtra("title",
						mMainView.getContext().getString(R.string.personal_about_us));
				// Same rule for the about URL: a "?" is added only when missing, then the soft
				// version; this page opens without an auth check.
				intent.putExtra("url", Parameter.getUriAbout()
						+(Parameter.getUriAbout().endsWith("?")?"":"?")
						+"ver="+com.telnozo.sdk.param.Parameter.getSoftVer());
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
				break;
            case R.id.scan_two_code:
				url = com.telnozo.sdk.param.Parameter.getUriQrcode();
				tryJump(url,
						mMainView.getContext().getString(R.string.personal_two_code));
				break;
            case R.id.my_order:
				url = Parameter.getUriMyOrder();
				tryJump(url,
						mMainView.getContext().getString(R.string.personal_my_order));
				break;

            case R.id.welfare:
				url = Parameter.getUriWelfare();
				tryJump(url,
						mMainView.getContext().getString(R.string.personal_welfare));
				break;
			case R.id.question:
				url = Parameter.getUriMyqna();
				tryJump(url,
						mMainView.getContext().getString(R.string.personal_question));
				break;
		}
	}

	/**
	 * Shared path for the entries that need a logged-in user: if validUserAuth fails no screen
	 * opens, otherwise ActivityWebDetail receives the title and url extras with the slide
	 * transition.
	 */
	private void tryJump(String url, String title) {
		if(com.telnozo.sdk.fuyao.UserManager.validUserAuth((Activity)mContext,0)){
			Intent intent = new Intent(mContext, ActivityWebDetail.class);
			intent.putExtra("title", title);
			intent.putExtra("url", url);
			mContext.startActivity(intent);
			((Activity)mContext).overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
		}
	}


	/**
	 * Stores the flag and starts a reload whatever isShow is.
	 */
	public void onShow(boolean isShow) {
		isVisiable = isShow;
		
		new LoadUserInfoTask(){
		}.execute();
		
	}

	/**
	 * Only updates the flag read by onResume and starts no reload.
	 */
	public void onHide(boolean isHide) {
		this.isVisiable = isHide;		
	}

	/**
	 * Any return with REQUESTCODE_LOGIN redraws the header from the cached user; resultCode and
	 * data are not checked.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==REQUESTCODE_LOGIN){
			checkLogin();
		}
	}
}
