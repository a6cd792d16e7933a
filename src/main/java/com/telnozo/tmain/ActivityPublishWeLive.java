/*
 * Hosts the micro-live publish form and saves what it collects. FragmentPublishInfo talks to this
 * activity through IPushlishLiveListener. It reads the publish type and stores the section,
 * address and trailer bean in this activity's fields. Its jump call then starts SaveTask, which
 * passes the publish type, address and trailer bean to WeliveUtils.saveLive on a background
 * thread. The setters therefore have to run before jump for their values to be saved.
 */
package com.telnozo.tmain;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.base.util.SWToast;
import com.telnozo.cms.media.MediaSectionType;
import com.telnozo.cms.media.WeLiveBean;
import com.telnozo.quanzhou.R;
import com.telnozo.sdk.fuyao.UserManager;
import com.telnozo.tmain.fragment.FragmentPublishInfo;
import com.telnozo.tmain.interfaces.IPushlishLiveListener;
import com.telnozo.view.fuyao.ProgressHUD;
import com.telnozo.view.fuyao.UserInfo;
import com.telnozo.weilive.WeliveUtils;

/**
 * Publishes (extra "publishType" 2, the default) or reserves (1) a micro-live, or edits one
 * (extra "weBean"). It hosts FragmentPublishInfo; when the form is done it saves the live on the
 * server and finishes with RESULT_OK and the saved live as "weBean".
 */
public class ActivityPublishWeLive extends FragmentActivity implements IPushlishLiveListener {
	public static final String PUBLISH_TYPE = "publishType";
	public static final String WE_BEAN = "weBean";

	private int mPublishType;
	private MediaSectionType mSectionType;
	private String mAddress = "";
	private WeLiveBean mTrailerBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_publish_we_live);
		// Read again on every creation, restores included, because only the fragment is kept by
		// the fragment manager; without the extra the type is 2.
		mPublishType = getIntent().getIntExtra(PUBLISH_TYPE, 2);
		// On a restore the fragment manager re-adds the existing FragmentPublishInfo, so adding a
		// new one here would stack two forms.
		if (savedInstanceState == null) {
			FragmentPublishInfo fragment = new FragmentPublishInfo();
			if (getIntent().hasExtra(WE_BEAN)) {
				Bundle args = new Bundle();
				// The edited live reaches the fragment as its argument under the same key, so the
				// fragment's arguments hold it in edit mode.
				args.putSerializable(WE_BEAN, getIntent().getSerializableExtra(WE_BEAN));
				fragment.setArguments(args);
			}
			getSupportFragmentManager().beginTransaction().add(R.id.fl_publish_container, fragment).commit();
		}
	}

	@Override
	public int getPublishType() {
		return mPublishType;
	}

	@Override
	public void backPrecious(int step) {
		// Every step closes the screen, whatever its number. No result is set, so the caller
		// receives RESULT_CANCELED.
		finish();
	}

	@Override
	public void setMediaSectionType(MediaSectionType sectionType) {
		mSectionType = sectionType;
	}

	@Override
	public MediaSectionType getMediaSectionType() {
		return mSectionType;
	}

	@Override
	public void setAddStr(String address) {
		mAddress = address;
	}

	@Override
	public String getAddrStr() {
		return mAddress;
	}

	@Override
	public void setTrailerBean(WeLiveBean bean) {
		mTrailerBean = bean;
	}

	@Override
	public void jump(int step, Bundle bundle) {
		// The section for the save comes from the bundle, not from mSectionType. Without one, or
		// when validUserAuth(this, 0) returns false, nothing is saved and the form stays open.
		MediaSectionType sectionType = (MediaSectionType) bundle.getSerializable("sectionType");
		if (sectionType == null || !UserManager.validUserAuth(this, 0)) {
			return;
		}
		new SaveTask(UserManager.getManager().getUserInfo(), sectionType).execute();
	}

	private class SaveTask extends AsyncTask<Void, Void, WeLiveBean> {
		private final UserInfo mUser;
		private final MediaSectionType mType;
		/**
		 * Set in onPreExecute on the main thread and only dismissed in onPostExecute.
		 */
		private ProgressHUD mProgress;

		SaveTask(UserInfo user, MediaSectionType type) {
			mUser = user;
			mType = type;
		}

		@Override
		protected void onPreExecute() {
			mProgress = ProgressHUD.show(ActivityPublishWeLive.this, "", true, true, null);
		}

		@Override
		protected WeLiveBean doInBackground(Void... params) {
			// Runs off the main thread and reads mPublishType, mAddress and mTrailerBean as they
			// are at that moment; the section is the one captured when the task was made.
			return WeliveUtils.saveLive(mUser, mPublishType, mType, mAddress, mTrailerBean);
		}

		@Override
		protected void onPostExecute(WeLiveBean saved) {
			if (mProgress != null) {
				mProgress.dismiss();
			}
			// The progress is always dismissed first. After that, a closing activity gets no toast
			// and no result.
			if (isFinishing()) {
				return;
			}
			if (saved == null) {
				SWToast.getToast().toast(R.string.weilive_publish_fail, true);
				return;
			}
			SWToast.getToast().toast(R.string.weilive_publish_success, false);
			// The caller reads the live the server returned under "weBean", not the bean it sent.
			setResult(RESULT_OK, new Intent().putExtra(WE_BEAN, saved));
			finish();
		}
	}
}
