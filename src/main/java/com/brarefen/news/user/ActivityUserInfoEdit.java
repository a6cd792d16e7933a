/*
 * An Android screen for editing the signed-in user's profile: a user name, a two-level area pick
 * (sheng, then shi) and a hangye pick, with links to password change and logout. onCreate fills
 * the views from Parameter and parses the stored ids. It then binds three in-scroll lists to
 * adapters that read shared list and index fields. The data comes from HangyeManager and
 * AreaManager, or through a one-shot listener if it is not loaded yet. Id fields hold what will be
 * submitted and index fields what is highlighted; setAreaText and setHangyeText copy ids from the
 * indices. Save runs a UserTask whose reply reaches mListener, and mRunning turns false on exit so
 * late callbacks are dropped.
 */
package com.brarefen.news.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.base.util.ActivityBase;
import com.base.util.SWToast;
import com.base.widget.ListViewInScrollView2;
import com.brarefen.news.discuz.Response;
import com.brarefen.news.discuz.UserAsyncTaskDoneListener;
import com.brarefen.news.discuz.UserTask;
import com.brarefen.news.view.DialogProgress;
import com.brarefen.news.view.EditTextWithFocus2;
import com.telnozo.cms.area.AreaBean;
import com.telnozo.cms.area.AreaDoneListener;
import com.telnozo.cms.area.AreaManager;
import com.telnozo.cms.area.AreaResult;
import com.telnozo.cms.hangye.HangyeDoneListener;
import com.telnozo.cms.hangye.HangyeManager;
import com.telnozo.cms.hangye.HangyeResult;
import com.telnozo.quanzhou.R;
import com.telnozo.sdk.fuyao.UserManager;
import com.telnozo.sdk.param.Parameter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class ActivityUserInfoEdit extends ActivityBase {
	// 常量
	private static final int REQUESTCODE_CHANGE_PWD = 123;// 请求修改密码
	private static final String TAG = "ActivityUserInfoEdit";

	// view
	@ViewInject(R.id.edit_focus_all)
	private View mFocusAll = null;
	@ViewInject(R.id.back) private View mBack = null;
	@ViewInject(R.id.save) private View mSave = null;

	@ViewInject(R.id.mobile) private EditTextWithFocus2 mEditMobile = null;
	@ViewInject(R.id.username) private EditTextWithFocus2 mEditUserName = null;

	@ViewInject(R.id.pwd_line) private View mEditPwd = null;

	@ViewInject(R.id.mobile_parent) private View mParentMobile = null;
	@ViewInject(R.id.username_parent) private View mParentUserName = null;
	@ViewInject(R.id.area_group) private View mParentArea = null;
	@ViewInject(R.id.hangye_group) private View mParentHangye = null;

	@ViewInject(R.id.area) private TextView mTextArea = null;
	@ViewInject(R.id.hangye) private TextView mTextHangye = null;
	@ViewInject(R.id.area_line) private View mLineArea = null;
	@ViewInject(R.id.hangye_line) private View mLineHangye = null;
	@ViewInject(R.id.area_list_sheng) private ListViewInScrollView2 mListAreaSheng = null;
	@ViewInject(R.id.area_list_shi) private ListViewInScrollView2 mListAreaShi = null;
	@ViewInject(R.id.hangye_list) private ListViewInScrollView2 mListHangye = null;
	@ViewInject(R.id.area_list_parent) private View mListAreaParent = null;

	@ViewInject(R.id.area_row) private View mRowArea = null;
	@ViewInject(R.id.hangye_row) private View mRowHangye = null;
	
	@ViewInject(R.id.scrollview) private ScrollView mScrollView = null;

	@ViewInject(R.id.hangye_list_parent) private View mListHangyeParent = null;

	@ViewInject(R.id.prompt) private TextView mTextPrompt = null;
	@ViewInject(R.id.exit) private Button mBtnExit = null; // 退出

	// member
	private boolean mIsEditing = false;// http请求是否正在执行
	/**
	 * Cleared by exit() and onDestroy(). Every async callback here checks it first, so a reply
	 * arriving after the screen closes touches no views.
	 */
	private boolean mRunning = true;// Activity是否正在运行
	/**
	 * Created anew for each save; its reply comes back through mListener.
	 */
	private UserTask mTask = null;// http请求任务
	private DialogProgress mDialogProgress = null;
	/**
	 * Fields whose focus hideInputMethod() clears; onCreate adds only the user-name field.
	 */
	private ArrayList<EditTextWithFocus2> mEditList = new ArrayList<EditTextWithFocus2>();

	private AreaResult mAreaResult = null;// 地区的数据源
	/**
	 * Built from mAreaResult by AreaManager.parseShengList. mListShi is parsed for a given sheng
	 * id, in checkArea and on each sheng click.
	 */
	private ArrayList<AreaBean> mListSheng = null;
	private ArrayList<AreaBean> mListShi = null;

	private HangyeResult mHangyeResult = null;// 行业的数据源
	private HangyeDoneListener mHangyeDoneListener = null;
	private AreaDoneListener mAreaDoneListener = null;

	private String mUserName = "";
	// 以下 mId 是真实的要提交的 id
	private int mShengId = -1;
	/**
	 * -1 means no value, and save refuses to submit while any of the three ids is still -1.
	 * onCreate overwrites them from Parameter when those strings parse as integers.
	 */
	private int mShiId = -1;
	private int mHangyeId = -1;
	// 下面是 index 是显示的时候的 index
	private int mHangyeIndex = 0;
	/**
	 * Row positions in the current lists, which the adapters use to mark the selected row.
	 * setAreaText and setHangyeText copy the id at these positions back into the id fields, so
	 * index and id agree again whenever a list closes.
	 */
	private int mShengIndex = 0;
	private int mShiIndex = 0;

	/**
	 * Collapses any open pick list when the name field gains focus, so typing the name and an open
	 * drop-down don't overlap.
	 */
	private EditTextWithFocus2.FocusListener mFocusListener = new EditTextWithFocus2.FocusListener() {
		@Override
		public void hasFocus(boolean has) {
			if (has) {
				if (mListAreaParent.getVisibility() == View.VISIBLE) {
					setAreaListVisible(false);
				}
				if (mListHangyeParent.getVisibility() == View.VISIBLE) {
					setHangyeListVisible(false);
				}
			}
		}
	};

	/**
	 * The three adapters share one pattern. Count and rows read the shared list fields live,
	 * getItem returns the position and getItemId is 0, so the click handlers index the lists by
	 * position themselves. Rows reuse convertView through ItemHolder tags, and the row equal to
	 * the matching index field is drawn selected.
	 */
	private BaseAdapter mAdapterHangye = new BaseAdapter() {
		@Override
		public int getCount() {
			if (null != mHangyeResult && null != mHangyeResult.list) {
				return mHangyeResult.list.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Missing data or an out-of-range position returns convertView unchanged, which is
			// null when no view is being recycled.
			if (null == mHangyeResult || null == mHangyeResult.list) {
				return convertView;
			}
			if (position < 0 || mHangyeResult.list.size() <= position) {
				return convertView;
			}
			ItemHolder holder = null;
			if (null == convertView) {
				holder = new ItemHolder();
				convertView = LayoutInflater.from(ActivityUserInfoEdit.this)
						.inflate(R.layout.area_hangye_item, null);
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			if (position == mHangyeIndex) {
				holder.title.setSelected(true);
			} else {
				holder.title.setSelected(false);
			}
			holder.title.setText(mHangyeResult.list.get(position).getTitle());
			return convertView;
		}
	};

	private BaseAdapter mAdapterSheng = new BaseAdapter() {
		@Override
		public int getCount() {
			return null == mListSheng ? 0 : mListSheng.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (null == mListSheng || (position < 0 || mListSheng.size() <= position)) {
				return convertView;
			}
			ItemHolder holder = null;
			if (null == convertView) {
				holder = new ItemHolder();
				convertView = LayoutInflater.from(ActivityUserInfoEdit.this)
						.inflate(R.layout.area_hangye_item, null);
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			if (position == mShengIndex) {
				holder.title.setSelected(true);
			} else {
				holder.title.setSelected(false);
			}
			holder.title.setText(mListSheng.get(position).getTitle());
			return convertView;
		}
	};

	private BaseAdapter mAdapterShi = new BaseAdapter() {
		@Override
		public int getCount() {
			return null == mListShi ? 0 : mListShi.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (null == mListShi || (position < 0 || mListShi.size() <= position)) {
				return convertView;
			}
			ItemHolder holder = null;
			if (null == convertView) {
				holder = new ItemHolder();
				convertView = LayoutInflater.from(ActivityUserInfoEdit.this)
						.inflate(R.layout.area_hangye_item, null);
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			if (position == mShiIndex) {
				holder.title.setSelected(true);
			} else {
				holder.title.setSelected(false);
			}
			holder.title.setText(mListShi.get(position).getTitle());
			return convertView;
		}
	};
	/**
	 * Injected by ViewUtils from area_hangye_item and stored as the row view's tag.
	 */
	private class ItemHolder {
		@ViewInject(R.id.title) TextView title;
	}

	/**
	 * Handles the back, save, password, logout and both list rows. Hiding the keyboard first means
	 * the focused edit loses focus before a list opens or the screen closes.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			hideInputMethod();
			switch (v.getId()) {
			case R.id.back:
				// 直接退出
				exit();
				break;

			// Toggles the area list and closes the hangye list, so at most one drop-down is open
			// after this click.
			case R.id.area_line:
				// 地区选择
				setAreaListVisible(mListAreaParent.getVisibility() == View.GONE ? true
						: false);

				setHangyeListVisible(false);
				break;

			case R.id.hangye_line:
				setHangyeListVisible(mListHangyeParent.getVisibility() == View.GONE ? true
						: false);
				setAreaListVisible(false);
				break;

			case R.id.save:
				// 保存
				if (mIsEditing) {
					// 正在编辑
					if (null == mDialogProgress) {
						// A second tap while a save is in flight only brings the progress dialog
						// back. No second task starts, because mIsEditing stays true until
						// mListener runs.
						mDialogProgress = DialogProgress.create(
								ActivityUserInfoEdit.this, "", true, true,
								null);
					}
					if (!mDialogProgress.isShowing()) {
						mDialogProgress.show();
					}
				} else {
					mTextPrompt.setText("");
					// 验证提交数据的正确性
					String userName = mEditUserName.getText().toString()
							.trim();
					boolean error = false;
					// An empty trimmed name, or any id still at -1, shows the prompt and sends
					// nothing. That happens, for example, when area data never arrived and the
					// stored sheng string did not parse.
					if (TextUtils.isEmpty(userName)
							|| -1 == mShengId
							|| -1 == mShiId
							|| -1 == mHangyeId) {
						error = true;
						mTextPrompt.setText(R.string.brarefen_user_error_input_null);
					}
					if (!error) {
						// 提交编辑资料
						if (null == mDialogProgress) {
							// The dialog is created lazily and reused. It exists before the task
							// runs, which mListener's dismiss call relies on.
							mDialogProgress = DialogProgress.create(
									ActivityUserInfoEdit.this, "", true, true,
									null);
						}
						if (!mDialogProgress.isShowing()) {
							mDialogProgress.show();
						}
						// 创建任务
						mTask = new UserTask(mListener);
						mTask.type = 3;
						// 标注进入编辑状态
						mIsEditing = true;
						// Locks the inputs until the reply. mUserName keeps the submitted name so
						// mListener stores exactly what was sent.
						setEnable(false);
						mUserName = userName;
						mTask.mobile = Parameter.getMobile();
						mTask.name = mUserName;
						mTask.hangye = mHangyeId + "";
						mTask.sheng = mShengId + "";
						mTask.shi = mShiId + "";
						mTask.execute("");
					}
				}
				break;

			// Opens password change with the current mobile; the outcome arrives in
			// onActivityResult under REQUESTCODE_CHANGE_PWD.
			case R.id.pwd_line:
				// 修改密码
				startActivityForResult(new Intent(
						ActivityUserInfoEdit.this,
						ActivityChangePassword.class).putExtra("mobile",
						Parameter.getMobile()), REQUESTCODE_CHANGE_PWD);
				overridePendingTransition(R.animator.slide_in_right,
						R.animator.slide_out_left);
				break;

			case R.id.exit: {
				// 退出登录
				Parameter.setMobile("");
				// Logout blanks every stored user field in Parameter and deletes UserManager's
				// record before opening the login screen.
				Parameter.setPassword("");
				Parameter.setName("");
				Parameter.setHangye("");
				Parameter.setSheng("");
				Parameter.setShi("");
				UserManager.getManager().deleteUserInfo();
				
				startActivity(new Intent(ActivityUserInfoEdit.this,
						ActivityLogin.class));
				overridePendingTransition(R.animator.slide_in_right,
						R.animator.slide_out_left);
				// 关闭自己
				exit();
				break;
			}

			default:
				break;
			}
		}
	};

	private UserAsyncTaskDoneListener mListener = new UserAsyncTaskDoneListener() {
		@Override
		public void done(Response result) {
			// mDialogProgress is non-null here, since the save path creates it before executing
			// the task.
			if (!mRunning) {
				// Activity已被销毁
				return;
			}
			if (mDialogProgress.isShowing()) {
				mDialogProgress.dismiss();
			}

			// Starts at the generic failure text, so a null result or an unmatched status code
			// still shows a message. -1 marks success, where no prompt is set.
			int rid = R.string.brarefen_user_edit_info_fail;
			if (null != result) {
				switch (result.statusCode) {
				case Response.EDIT_SUCCESS:
					// 资料修改成功
					rid = -1;
					SWToast.getToast().toast(R.string.brarefen_user_edit_info_success,
							Toast.LENGTH_SHORT);

					// 提交服务器成功后，把数据数据添加到本地
					Parameter.setName(mUserName);
					// Local copies change only after the server reports success, and they use the
					// values captured at submit time.
					Parameter.setHangye(String.valueOf(mHangyeId));
					Parameter.setSheng(String.valueOf(mShengId));
					Parameter.setShi(String.valueOf(mShiId));
					UserManager.getManager().rename(mUserName);
					
					// 并且结束本页返回上一级页
					exit();
					break;

				case Response.EDIT_FAIL:
					rid = R.string.brarefen_user_edit_info_fail;
					break;

				case 1:
					rid = R.string.brarefen_user_error_phonetime;
					break;

				case Response.ERROR_UNKNOWN:
					// 未知错误
					rid = R.string.brarefen_user_error_unknown;
					break;

				case Response.ERROR_NET:
					// 网络错误
					rid = R.string.brarefen_user_error_net;
					break;

				default:
					break;
				}
			}
			if (-1 != rid) {
				mTextPrompt.setText(rid);
			}

			// Reached on every reply that isn't dropped, success included, so the in-flight flag
			// and the input lock are released.
			mIsEditing = false;
			setEnable(true);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_edit);
		ViewUtils.inject(this);

		// Shown read-only; the save request reads the mobile again from Parameter rather than from
		// this field.
		mEditMobile.setText(Parameter.getMobile());
		mEditMobile.setEnabled(false);
		
		mEditUserName.setText(Parameter.getName());
		mEditUserName.setViewParent(mParentUserName);// 设置父布局
		mEditUserName.setFocusListener(mFocusListener);// 获得焦点的回调方法
		mEditList.add(mEditUserName);

		// 设置监听器
		mEditPwd.setOnClickListener(mOnClickListener);
		mBack.setOnClickListener(mOnClickListener);
		mSave.setOnClickListener(mOnClickListener);
		mBtnExit.setOnClickListener(mOnClickListener);
		mLineArea.setOnClickListener(mOnClickListener);
		mLineHangye.setOnClickListener(mOnClickListener);

		// This view takes focus on touch. Its listener hides the keyboard on ACTION_DOWN and
		// returns false, so the touch continues to normal handling.
		mFocusAll.setFocusable(true);
		mFocusAll.setFocusableInTouchMode(true);
		mFocusAll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					hideInputMethod();
				}
				return false;
			}
		});
		
		// Stored ids are strings. A null, empty or non-numeric value makes Integer.valueOf throw;
		// the exception is caught and the id stays -1.
		try {
			mShengId = Integer.valueOf(Parameter.getSheng());
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			mShiId = Integer.valueOf(Parameter.getShi());
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			mHangyeId = Integer.valueOf(Parameter.getHangye());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 行业选择
		mListHangye.setAdapter(mAdapterHangye);
		// Picking a hangye updates id and index together, redraws the highlights and closes the
		// list, which also refreshes the hangye text.
		mListHangye.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (null != mHangyeResult && null != mHangyeResult.list) {
					if (position < 0
							|| mHangyeResult.list.size() <= position) {
						return;
					}
					mHangyeId = mHangyeResult.list.get(position).getId();
					mHangyeIndex = position;
					mAdapterHangye.notifyDataSetChanged();
					setHangyeListVisible(false);
				}
			}
		});

		// 获取行业数据，没有数据时注册回调等待
		mHangyeResult = HangyeManager.get();
		// If HangyeManager has no non-empty list yet, a listener waits for one. While the screen
		// runs it removes itself after its first call, whatever the result; onDestroy removes it
		// otherwise.
		if (null == mHangyeResult || null == mHangyeResult.list || 0 == mHangyeResult.list.size()) {
			mHangyeDoneListener = new HangyeDoneListener() {
				@Override
				public void done(HangyeResult result) {
					if (mRunning) {
						if (null != result && null !=result.list && result.list.size() > 0) {
							mHangyeResult = result;
							checkHangye();
						}

						HangyeManager.removeListener(mHangyeDoneListener);
					}
				}
			};
			HangyeManager.addListener(mHangyeDoneListener);
		} else {
			checkHangye();
		}
		mListHangye.setParentScrollView(mScrollView);

		// 获取地区的数据
		mAreaResult = AreaManager.get();

		// 地区选择
		mListAreaSheng.setAdapter(mAdapterSheng);
		// Choosing a sheng sets its text, id and index but leaves the list open. The shi list is
		// re-parsed for the new sheng and mShiIndex reset to 0, while mShiId keeps its old value.
		// Example: pick the sheng at position 2 and close via the area row; setAreaText then gives
		// mShiId the id of the first entry in the new shi list.
		mListAreaSheng.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (null == mListSheng || position < 0
						|| mListSheng.size() <= position) {
					return;
				}

				mTextArea.setText(mListSheng.get(position).getTitle());
				mShengId = mListSheng.get(position).getId();
				mShengIndex = position;
				mAdapterSheng.notifyDataSetChanged();

				// 设置省份，也要更新市级
				mShiIndex = 0;
				mListShi = AreaManager.parseShiList(null == mAreaResult ? null
						: mAreaResult.list, mShengId);
				mAdapterShi.notifyDataSetChanged();
			}
		});
		mListAreaSheng.setParentScrollView(mScrollView);

		mListAreaShi.setAdapter(mAdapterShi);
		mListAreaShi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (null == mListShi || position < 0
						|| mListShi.size() <= position) {
					return;
				}
				// Choosing a shi closes the area list, which runs setAreaText to rewrite the
				// combined area text.
				mShiId = mListShi.get(position).getId();
				mShiIndex = position;
				mAdapterShi.notifyDataSetChanged();
				setAreaListVisible(false);
			}
		});
		mListAreaShi.setParentScrollView(mScrollView);

		// checkArea returns false when area data is missing or empty. A listener then waits for
		// it, in the same way as the hangye case.
		if (!checkArea()) {
			// 没有地区数据时，注册回调事件等待
			mAreaDoneListener = new AreaDoneListener() {
				@Override
				public void done(AreaResult result) {
					if (!mRunning) {
						return;
					}
					// Activity没有被销毁

					if (null != result && null != result.list && result.list.size() > 0) {
						mAreaResult = result;
						checkArea();
					}

					AreaManager.removeListener(mAreaDoneListener);
				}
			};
			AreaManager.addListener(mAreaDoneListener);
		}
	}

	/**
	 * Builds both area lists and maps the stored ids to row positions. An id that isn't found
	 * leaves its index unchanged (0 on first load), and setAreaText then adopts the id at that
	 * index. Example: a stored sheng id absent from the list keeps mShengIndex 0, so mShengId
	 * becomes the first sheng's id.
	 */
	private boolean checkArea() {
		if (null == mAreaResult || null == mAreaResult.list
				|| mAreaResult.list.size() <= 0) {
			return false;
		}

		mListSheng = AreaManager.parseShengList(mAreaResult.list);

		if (-1 != mShengId && null != mListSheng) {
			for (int i = 0; i < mListSheng.size(); i++) {
				if (mListSheng.get(i).getId() == mShengId) {
					mShengIndex = i;
					mAdapterSheng.notifyDataSetChanged();
					break;
				}
			}
		}

		mListShi = AreaManager.parseShiList(
				null == mAreaResult ? null : mAreaResult.list, mShengId);

		if (-1 != mShiId && null != mListShi) {
			for (int i = 0; i < mListShi.size(); i++) {
				if (mListShi.get(i).getId() == mShiId) {
					mShiIndex = i;
					mAdapterShi.notifyDataSetChanged();
					break;
				}
			}
		}

		setAreaText();
		return true;
	}

	/**
	 * Finds the stored hangye id in the loaded list. If it is absent, mHangyeIndex keeps its value
	 * and setHangyeText assigns the id at that index, so once data loads mHangyeId is no longer
	 * -1.
	 */
	private void checkHangye() {
		if (null == mHangyeResult || null == mHangyeResult.list
				|| mHangyeResult.list.size() <= 0) {
			return;
		}
		for (int i = 0; i < mHangyeResult.list.size(); i++) {
			if (mHangyeId == mHangyeResult.list.get(i).getId()) {
				mHangyeIndex = i;
				mAdapterHangye.notifyDataSetChanged();
				break;
			}
		}
		setHangyeText();
	}

	/**
	 * 设置行业显示为
	 */
	private void setHangyeText() {
		// Text and id both come from mHangyeIndex. An index outside the list blanks the text and
		// leaves the id untouched.
		if (null == mHangyeResult || null == mHangyeResult.list
				|| mHangyeIndex < 0
				|| mHangyeIndex >= mHangyeResult.list.size()) {
			mTextHangye.setText("");
		} else {
			mHangyeId = mHangyeResult.list.get(mHangyeIndex).getId();
			mTextHangye.setText(mHangyeResult.list.get(mHangyeIndex).getTitle());
		}
	}

	/**
	 * 设置地区的显示为
	 */
	private void setAreaText() {
		// Produces the sheng title and shi title joined by "、", or only the sheng title when the
		// shi index is out of range, or empty when the sheng index is. The ids are overwritten
		// from whichever entries are shown.
		String area = "";// 要赋值的
		if (mShengIndex >= 0 && null != mListSheng
				&& mShengIndex < mListSheng.size()) {
			area += mListSheng.get(mShengIndex).getTitle();
			mShengId = mListSheng.get(mShengIndex).getId();

			if (mShiIndex >= 0 && null != mListShi
					&& mShiIndex < mListShi.size()) {
				area += "、" + mListShi.get(mShiIndex).getTitle();
				mShiId = mListShi.get(mShiIndex).getId();
			}
		}
		mTextArea.setText(area);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 修改密码-成功登录
		if (REQUESTCODE_CHANGE_PWD == requestCode) {
			// Only RESULT_OK from password change sends the user back to login and closes this
			// screen; any other result leaves it as it is.
			if (RESULT_OK == resultCode) {
				startActivity(new Intent(ActivityUserInfoEdit.this,
						ActivityLogin.class));
				overridePendingTransition(R.animator.slide_in_right,
						R.animator.slide_out_left);
				exit();
			}
			return;
		}
	}

	/**
	 * Acts only on an actual visibility change, so a call with the current state does nothing.
	 * Closing restores the unfocused backgrounds and re-syncs the title text and id.
	 */
	private void setHangyeListVisible(boolean visible) {
		if (visible) {
			if (mListHangyeParent.getVisibility() == View.GONE) {
				mListHangyeParent.setVisibility(View.VISIBLE);
				mParentHangye.setBackgroundResource(R.drawable.bg_userinfo_edit_focus);
				mRowHangye.setBackgroundResource(R.drawable.row_to_close);
			}
		} else {
			if (mListHangyeParent.getVisibility() == View.VISIBLE) {
				mListHangyeParent.setVisibility(View.GONE);
				mParentHangye.setBackgroundResource(R.drawable.bg_userinfo_edit_unfocus);
				mRowHangye.setBackgroundResource(R.drawable.row_to_open);
				// 退出后，更新行业标题栏显示的值
				setHangyeText();
			}
		}
	}

	/**
	 * Same pattern as the hangye setter; closing re-runs setAreaText.
	 */
	private void setAreaListVisible(boolean visible) {
		if (visible) {
			if (mListAreaParent.getVisibility() == View.GONE) {
				mListAreaParent.setVisibility(View.VISIBLE);
				mParentArea.setBackgroundResource(R.drawable.bg_userinfo_edit_focus);
				mRowArea.setBackgroundResource(R.drawable.row_to_close);
			}
		} else {
			if (mListAreaParent.getVisibility() == View.VISIBLE) {
				mListAreaParent.setVisibility(View.GONE);
				mParentArea.setBackgroundResource(R.drawable.bg_userinfo_edit_unfocus);
				mRowArea.setBackgroundResource(R.drawable.row_to_open);
				// 退出以后，更新地区标题栏显示的值
				setAreaText();
			}
		}
	}

	/**
	 * Called with false when a save starts and with true from mListener.
	 */
	private void setEnable(boolean enable) {
		mEditUserName.setEnabled(enable);
		mParentArea.setEnabled(enable);
		mParentHangye.setEnabled(enable);
		mListAreaSheng.setEnabled(enable);
		mListAreaShi.setEnabled(enable);
		mListHangye.setEnabled(enable);
	}

	/**
	 * 隐藏输入法
	 */
	private void hideInputMethod() {
		// Only fields in mEditList that hold focus lose it and have the keyboard hidden for their
		// window.
		for (View v : mEditList) {
			if (null != v && v.hasFocus()) {
				v.clearFocus();
				hideInputMethod(v);
			}
		}
	}

	private void hideInputMethod(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void exit() {
		// Set before finish() so async replies that land before onDestroy are ignored as well.
		mRunning = false;
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back goes through exit() for the same flag handling.
		exit();
	}

	@Override
	protected void onDestroy() {
		// Either listener field is still null when its data was already loaded at creation.
		mRunning = false;
		// a list that has not arrived yet no longer reaches this screen
		HangyeManager.removeListener(mHangyeDoneListener);
		AreaManager.removeListener(mAreaDoneListener);
		super.onDestroy();
	}
}
