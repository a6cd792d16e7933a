/*
 * Runs a registration screen that receives an already verified mobile number and SMS code from its
 * launching intent. It collects a user name, two password fields, a sheng/shi pair and a hangye
 * entry, then validates them and submits a UserTask. On success it saves the profile values to
 * Parameter, signs in, opens ActivityMain and finishes. Hangye and area data come from
 * HangyeManager and AreaManager; if they are not loaded yet, a listener fills the lists once they
 * arrive. The mRunning flag gates every asynchronous callback so that none of them touches the
 * views after exit or onDestroy.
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
import com.brarefen.news.view.EditTextWithFocus;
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
import com.telnozo.tmain.ActivityMain;
import com.telnozo.tmain.MyApplication;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class ActivityRegister extends ActivityBase {
    /**
     * Intent extra keys. onCreate reads both extras and finishes at once if either one is missing
     * or empty.
     */
    public final static String MOBILE = "mobile";
    public final static String SMSCODE = "smscode";

    private static final String TAG = "ActivityRegister";

    /**
     * Made focusable in onCreate so it can take focus away from the edit fields, and its touch
     * listener hides the keyboard on ACTION_DOWN.
     */
    @ViewInject(R.id.edit_focus_all)
    private View mFocusAll = null;

    /**
     * Shows the intent's mobile number and is disabled. The value submitted is mMobile, not this
     * field's text.
     */
    @ViewInject(R.id.mobile)
    private EditTextWithFocus mEditMobile = null;

    @ViewInject(R.id.username)
    private EditTextWithFocus mEditUserName = null;

    @ViewInject(R.id.password1)
    private EditTextWithFocus mEditPwd1 = null;

    @ViewInject(R.id.password2)
    private EditTextWithFocus mEditPwd2 = null;

    @ViewInject(R.id.mobile_parent)
    private View mParentMobile = null;

    @ViewInject(R.id.username_parent)
    private View mParentUserName = null;

    @ViewInject(R.id.password1_parent)
    private View mParentPwd1 = null;

    @ViewInject(R.id.password2_parent)
    private View mParentPwd2 = null;

    @ViewInject(R.id.area_group)
    private View mParentArea = null;

    @ViewInject(R.id.hangye_group)
    private View mParentHangye = null;

    @ViewInject(R.id.area)
    private TextView mTextArea = null;

    @ViewInject(R.id.hangye)
    private TextView mTextHangye = null;

    @ViewInject(R.id.area_line)
    private View mLineArea = null;

    @ViewInject(R.id.hangye_line)
    private View mLineHangye = null;

    /**
     * The sheng and shi lists both sit inside mListAreaParent, so they are shown and hidden
     * together as one area panel.
     */
    @ViewInject(R.id.area_list_sheng)
    private ListViewInScrollView2 mListAreaSheng = null;
    @ViewInject(R.id.area_list_shi)
    private ListViewInScrollView2 mListAreaShi = null;

    @ViewInject(R.id.hangye_list)
    private ListViewInScrollView2 mListHangye = null;

    @ViewInject(R.id.area_list_parent)
    private View mListAreaParent = null;

    @ViewInject(R.id.area_row)
    private View mRowArea = null;

    @ViewInject(R.id.hangye_row)
    private View mRowHangye = null;

    @ViewInject(R.id.scrollview)
    private ScrollView mScrollView = null;

    @ViewInject(R.id.hangye_list_parent)
    private View mListHangyeParent = null;

    /**
     * Cleared on each commit attempt, then shows the first validation failure or the server's
     * result message.
     */
    @ViewInject(R.id.prompt)
    private TextView mTextPrompt = null;

    @ViewInject(R.id.commit)
    private Button mBtnCommit = null;

    /**
     * Set when a task starts and cleared in mListener. While it is true, a commit press only
     * reshows the progress dialog, so a second request cannot start.
     */
    private boolean mIsRegistering = false;

    /**
     * Cleared by exit and onDestroy. The task, hangye and area callbacks all check it before
     * touching any views.
     */
    private boolean mRunning = true;
    private UserTask mTask = null;
    private DialogProgress mDialogProgress = null;

    /**
     * The focusable edit fields whose focus hideInputMethod clears. The disabled mobile field is
     * not included.
     */
    private ArrayList<EditTextWithFocus> mEditList = new ArrayList<EditTextWithFocus>();

    private AreaResult mAreaResult = null;
    /**
     * Derived from mAreaResult.list through AreaManager's parse methods. mListShi is always
     * rebuilt for the currently chosen mShengId.
     */
    private ArrayList<AreaBean> mListSheng = null;
    private ArrayList<AreaBean> mListShi = null;

    private HangyeResult mHangyeResult = null;
    private HangyeDoneListener mHangyeDoneListener = null;
    private AreaDoneListener mAreaDoneListener = null;

    /**
     * mMobile and mSmsCode come from the intent. mPwd and mUserName are copied from the fields
     * only when a request starts, so the success handler saves and signs in with the values that
     * were actually submitted.
     */
    private String mMobile = "";
    private String mPwd = "";
    private String mUserName = "";
    private String mSmsCode = "";
    /**
     * An id of -1 means nothing is chosen, and commit refuses to submit while any id is -1. The
     * indices are the list positions the adapters highlight; they start at 0, so the first row
     * appears selected.
     */
    private int mShengId = -1;
    private int mShiId = -1;
    private int mHangyeId = -1;
    private int mHangyeIndex = 0;
    private int mShengIndex = 0;
    private int mShiIndex = 0;

    /**
     * When an edit field gains focus, any open panel is closed. Closing a panel also writes its
     * current selection into the header text.
     */
    private EditTextWithFocus.FocusListener mFocusListener = new EditTextWithFocus.FocusListener() {
        @Override
        public void hasFocus(boolean hasFocus) {
            if (hasFocus) {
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
     * Caches the row's title view in the view tag, so recycled rows skip injection.
     */
    private class ItemHolder {
        @ViewInject(R.id.title)
        TextView title;
    }

    /**
     * Builds rows over mHangyeResult.list. getCount is 0 while the result or its list is null, so
     * the list stays empty until the data arrives.
     */
    private BaseAdapter mAdapterHangye = new BaseAdapter() {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A position outside the current data skips binding and returns convertView unchanged.
            if (mHangyeResult != null && mHangyeResult.list != null
                    && position >= 0 && mHangyeResult.list.size() > position) {
                ItemHolder holder;
                if (view == null) {
                    holder = new ItemHolder();
                    view = LayoutInflater.from(ActivityRegister.this).inflate(R.layout.area_hangye_item, null);
                    ViewUtils.inject(holder, view);
                    view.setTag(holder);
                } else {
                    holder = (ItemHolder) view.getTag();
                }
                // The selected state marks the row at mHangyeIndex. Click handlers call
                // notifyDataSetChanged after changing the index so the highlight moves.
                if (position == mHangyeIndex) {
                    holder.title.setSelected(true);
                } else {
                    holder.title.setSelected(false);
                }
                holder.title.setText(mHangyeResult.list.get(position).getTitle());
            }
            return view;
        }

        @Override
        public long getItemId(int position) {
            // Ids and items are not used. The click handlers index the backing lists directly by
            // position.
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return mHangyeResult != null && mHangyeResult.list != null ? mHangyeResult.list.size() : 0;
        }
    };

    /**
     * Uses the same holder pattern over mListSheng and highlights the row at mShengIndex.
     */
    private BaseAdapter mAdapterSheng = new BaseAdapter() {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (mListSheng != null && position >= 0 && mListSheng.size() > position) {
                ItemHolder holder;
                if (view == null) {
                    holder = new ItemHolder();
                    view = LayoutInflater.from(ActivityRegister.this).inflate(R.layout.area_hangye_item, null);
                    ViewUtils.inject(holder, view);
                    view.setTag(holder);
                } else {
                    holder = (ItemHolder) view.getTag();
                }
                if (position == mShengIndex) {
                    holder.title.setSelected(true);
                } else {
                    holder.title.setSelected(false);
                }
                holder.title.setText(mListSheng.get(position).getTitle());
            }
            return view;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return mListSheng == null ? 0 : mListSheng.size();
        }
    };

    /**
     * Uses the same holder pattern over mListShi and highlights the row at mShiIndex.
     */
    private BaseAdapter mAdapterShi = new BaseAdapter() {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (mListShi != null && position >= 0 && mListShi.size() > position) {
                ItemHolder holder;
                if (view == null) {
                    holder = new ItemHolder();
                    view = LayoutInflater.from(ActivityRegister.this).inflate(R.layout.area_hangye_item, null);
                    ViewUtils.inject(holder, view);
                    view.setTag(holder);
                } else {
                    holder = (ItemHolder) view.getTag();
                }
                if (position == mShiIndex) {
                    holder.title.setSelected(true);
                } else {
                    holder.title.setSelected(false);
                }
                holder.title.setText(mListShi.get(position).getTitle());
            }
            return view;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return mListShi == null ? 0 : mListShi.size();
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Hides the keyboard first for every click, so an opening panel or the prompt is not
            // covered by it.
            hideInputMethod();
            switch (v.getId()) {
                case R.id.commit: {
                    // Pressing commit again during a request only brings back the progress dialog
                    // if the user has dismissed it.
                    if (mIsRegistering) {
                        if (mDialogProgress == null) {
                            mDialogProgress = DialogProgress.create(ActivityRegister.this, "", true, true, null);
                        }
                        if (!mDialogProgress.isShowing()) {
                            mDialogProgress.show();
                        }
                    } else {
                        // Cleared so that a message from an earlier attempt does not remain after
                        // a new one.
                        mTextPrompt.setText("");
                        String pwd1 = mEditPwd1.getText().toString().trim();
                        String pwd2 = mEditPwd2.getText().toString().trim();
                        String username = mEditUserName.getText().toString().trim();
                        // Every value is required: the intent's mobile number, both passwords, the
                        // user name, and all three chosen ids.
                        if (TextUtils.isEmpty(mMobile)
                                || TextUtils.isEmpty(pwd1)
                                || TextUtils.isEmpty(pwd2)
                                || TextUtils.isEmpty(username)
                                || -1 == mShengId
                                || -1 == mShiId
                                || -1 == mHangyeId) {
                            mTextPrompt.setText(R.string.brarefen_user_error_input_null);
                        } else {
                            // The checks run in order, and only the first failure is shown.
                            // Example: "abc12" and "abc13" give the not-equal prompt; "abc12" in
                            // both fields passes equality but is shorter than 6, so the too-short
                            // prompt appears.
                            if (mMobile.length() < 11) {
                                mTextPrompt.setText(R.string.brarefen_user_error_mobile_short);
                            } else if (!pwd1.equals(pwd2)) {
                                mTextPrompt.setText(R.string.brarefen_user_pwd_not_equal);
                            } else if (pwd1.length() < 6) {
                                mTextPrompt.setText(R.string.brarefen_user_error_pwd_short);
                            } else {
                                if (mDialogProgress == null) {
                                    mDialogProgress = DialogProgress.create(ActivityRegister.this, "", true, true, null);
                                }
                                if (!mDialogProgress.isShowing()) {
                                    mDialogProgress.show();
                                }
                                // Creates a new UserTask for each attempt, with mListener as its
                                // completion callback.
                                mTask = new UserTask(mListener);
                                // register request
                                mTask.type = 2;
                                // The flag is set and the controls are disabled before execute, so
                                // nothing can be edited while the request is in flight.
                                mIsRegistering = true;
                                setEnable(false);
                                mPwd = pwd1;
                                mUserName = username;
                                mTask.mobile = mMobile;
                                mTask.password = mPwd;
                                mTask.name = mUserName;
                                mTask.smscode = mSmsCode;
                                // The ids are sent as decimal strings; for example, an id of 12
                                // becomes "12".
                                mTask.hangye = "" + mHangyeId;
                                mTask.sheng = "" + mShengId;
                                mTask.shi = "" + mShiId;
                                mTask.execute("");
                            }
                        }
                    }
                    break;
                }
                // The area header opens the area panel when it is GONE and closes it when it is
                // VISIBLE, and it always closes the hangye panel so at most one panel is open.
                case R.id.area_line: {
                    setAreaListVisible(mListAreaParent.getVisibility() == View.GONE);
                    setHangyeListVisible(false);
                    break;
                }
                // Mirrors the area case: the hangye header toggles its own panel and always closes
                // the area panel.
                case R.id.hangye_line: {
                    setHangyeListVisible(mListHangyeParent.getVisibility() == View.GONE);
                    setAreaListVisible(false);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    };

    /**
     * Receives the task's Response. If the screen has already exited, it does nothing.
     */
    private UserAsyncTaskDoneListener mListener = new UserAsyncTaskDoneListener() {
        @Override
        public void done(Response resp) {
            if (mRunning) {
                // The dialog exists here because the commit path creates it before starting the
                // task.
                if (mDialogProgress.isShowing()) {
                    mDialogProgress.dismiss();
                }
                // This is the default prompt, kept when resp is null or when the status code
                // matches no case below.
                int resid = R.string.brarefen_user_login_fail;
                if (resp != null) {
                    // Maps each status code to a prompt string. The literal codes 1 and 32 are
                    // handled like the named ones.
                    switch (resp.statusCode) {
                        case Response.ERROR_NET: {
                            resid = R.string.brarefen_user_error_net;
                            break;
                        }
                        case Response.ERROR_UNKNOWN: {
                            resid = R.string.brarefen_user_error_unknown;
                            break;
                        }
                        case 1: {
                            resid = R.string.brarefen_user_error_phonetime;
                            break;
                        }
                        case Response.REGISTER_MOBILE_USED: {
                            resid = R.string.brarefen_user_register_fail_used;
                            break;
                        }
                        // On success, resid is set to -1 so no prompt is shown. The method saves
                        // the mobile, name and three ids to Parameter as strings, signs in with
                        // the submitted mobile and password, opens ActivityMain with a slide
                        // transition, notifies the application of the user change, and exits.
                        case Response.REGISTER_SUCCESS: {
                            resid = -1;
                            SWToast.getToast().toast(R.string.brarefen_user_register_success, Toast.LENGTH_SHORT);
                            Parameter.setMobile(mMobile);
                            Parameter.setName(mUserName);
                            Parameter.setHangye(String.valueOf(mHangyeId));
                            Parameter.setSheng(String.valueOf(mShengId));
                            Parameter.setShi(String.valueOf(mShiId));
                            UserManager.getManager().signIn(mMobile, mPwd);
                            startActivity(new Intent(ActivityRegister.this, ActivityMain.class));
                            overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
                            ((MyApplication) getApplication()).userChange();
                            exit();
                            break;
                        }
                        case Response.REGISTER_FAIL: {
                            resid = R.string.brarefen_user_register_fail;
                            break;
                        }
                        case 32: {
                            resid = R.string.brarefen_user_register_fail_used;
                            break;
                        }
                        case Response.REGISTER_SMS_ERROR: {
                            resid = R.string.brarefen_user_register_fail_sms;
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
                if (-1 != resid) {
                    mTextPrompt.setText(resid);
                }
                // Runs after every result, success included, clearing the request flag and
                // unlocking the controls.
                mIsRegistering = false;
                setEnable(true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        // Both extras must be present. Otherwise onCreate logs and exits before view injection, so
        // no view fields are touched on that path.
        mSmsCode = getIntent().getStringExtra(SMSCODE);
        mMobile = getIntent().getStringExtra(MOBILE);
        if (TextUtils.isEmpty(mSmsCode) || TextUtils.isEmpty(mMobile)) {
            Log.e(TAG, "params error, smscode = " + mSmsCode + ", mMobile = " + mMobile);
            exit();
        } else {
            // Injection fills the annotated view fields and must run before any of them is used.
            ViewUtils.inject(this);
            mEditMobile.setText(mMobile);
            mEditMobile.setEnabled(false);
            // Links each editable field with its container view and the shared focus listener.
            mEditUserName.setViewParent(mParentUserName);
            mEditPwd1.setViewParent(mParentPwd1);
            mEditPwd2.setViewParent(mParentPwd2);
            mEditUserName.setFocusListener(mFocusListener);
            mEditPwd1.setFocusListener(mFocusListener);
            mEditPwd2.setFocusListener(mFocusListener);
            mEditList.add(mEditUserName);
            mEditList.add(mEditPwd1);
            mEditList.add(mEditPwd2);
            mBtnCommit.setOnClickListener(mOnClickListener);
            mLineArea.setOnClickListener(mOnClickListener);
            mLineHangye.setOnClickListener(mOnClickListener);
            mFocusAll.setFocusable(true);
            mFocusAll.setFocusableInTouchMode(true);
            // Returns false so the touch still goes on to normal handling after the keyboard is
            // hidden.
            mFocusAll.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            hideInputMethod();
                            break;
                        }
                        case MotionEvent.ACTION_MOVE:
                        case MotionEvent.ACTION_UP: {
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    return false;
                }
            });
            mListHangye.setAdapter(mAdapterHangye);
            // Records the tapped hangye row's id and index, moves the highlight, and closes the
            // panel, which writes the header text through setHangyeText.
            mListHangye.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (mHangyeResult != null && mHangyeResult.list != null
                            && position >= 0 && mHangyeResult.list.size() > position) {
                        mHangyeId = mHangyeResult.list.get(position).getId();
                        mHangyeIndex = position;
                        mAdapterHangye.notifyDataSetChanged();
                        setHangyeListVisible(false);
                    }
                }
            });
            // If no hangye entries are cached yet, a listener waits for them. It replaces
            // mHangyeResult only with a non-empty result, and it unregisters itself on its first
            // callback while the screen is running.
            mHangyeResult = HangyeManager.get();
            if (mHangyeResult == null || mHangyeResult.list == null || mHangyeResult.list.size() == 0) {
                mHangyeDoneListener = new HangyeDoneListener() {
                    @Override
                    public void done(HangyeResult result) {
                        if (mRunning) {
                            if (result != null && result.list != null && result.list.size() > 0) {
                                mHangyeResult = result;
                                mAdapterHangye.notifyDataSetChanged();
                            }
                            HangyeManager.removeListener(mHangyeDoneListener);
                        }
                    }
                };
                HangyeManager.addListener(mHangyeDoneListener);
            } else {
                mAdapterHangye.notifyDataSetChanged();
            }
            // Connects the embedded list to the outer scroll view it sits inside.
            mListHangye.setParentScrollView(mScrollView);
            // area
            mAreaResult = AreaManager.get();
            // initArea returns false when no area entries are available yet. A listener then
            // rebuilds the lists once a non-empty result arrives and unregisters itself afterward.
            if (!initArea()) {
                mAreaDoneListener = new AreaDoneListener() {
                    @Override
                    public void done(AreaResult result) {
                        if (mRunning) {
                            if (result != null && result.list != null && result.list.size() > 0) {
                                mAreaResult = result;
                                initArea();
                            }
                            AreaManager.removeListener(mAreaDoneListener);
                        }
                    }
                };
                AreaManager.addListener(mAreaDoneListener);
            }
            mListAreaSheng.setAdapter(mAdapterSheng);
            // Tapping a sheng row sets the header to that sheng's title right away, records its id
            // and index, resets mShiIndex to 0, and rebuilds the shi list for the new sheng. The
            // panel stays open so a shi can be chosen. mShiId changes only on a shi click or when
            // the panel closes.
            mListAreaSheng.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (mListSheng != null && position >= 0 && mListSheng.size() > position) {
                        mTextArea.setText(mListSheng.get(position).getTitle());
                        mShengId = mListSheng.get(position).getId();
                        mShengIndex = position;
                        mAdapterSheng.notifyDataSetChanged();
                        mShiIndex = 0;
                        mListShi = AreaManager.parseShiList(mAreaResult == null ? null : mAreaResult.list, mShengId);
                        mAdapterShi.notifyDataSetChanged();
                    }
                }
            });
            mListAreaSheng.setParentScrollView(mScrollView);
            mListAreaShi.setAdapter(mAdapterShi);
            // Tapping a shi row records its id and index, then closes the area panel, which
            // rewrites the header with both titles.
            mListAreaShi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (mListShi != null && position >= 0 && mListShi.size() > position) {
                        mShiId = mListShi.get(position).getId();
                        mShiIndex = position;
                        mAdapterShi.notifyDataSetChanged();
                        setAreaListVisible(false);
                    }
                }
            });
            mListAreaShi.setParentScrollView(mScrollView);
        }
    }

    /**
     * Reads the row at mHangyeIndex into both mHangyeId and the header text. Closing the panel
     * without tapping a row therefore still selects the highlighted row, which is index 0 at
     * first. If there is no data, the text is emptied and the id is left unchanged.
     */
    private void setHangyeText() {
        if (mHangyeResult != null && mHangyeResult.list != null
                && mHangyeIndex >= 0 && mHangyeIndex < mHangyeResult.list.size()) {
            mHangyeId = mHangyeResult.list.get(mHangyeIndex).getId();
            mTextHangye.setText(mHangyeResult.list.get(mHangyeIndex).getTitle());
        } else {
            mTextHangye.setText("");
        }
    }

    /**
     * Builds the header from the highlighted rows and refreshes both ids along the way. Example:
     * sheng row 0 titled "A" and shi row 1 titled "B" give "A、B". If the shi index is out of
     * range, only "A" is shown and mShiId keeps its old value.
     */
    private void setAreaText() {
        String value = "";
        if (mShengIndex >= 0 && mListSheng != null && mShengIndex < mListSheng.size()) {
            value += mListSheng.get(mShengIndex).getTitle();
            mShengId = mListSheng.get(mShengIndex).getId();
            if (mShiIndex >= 0 && mListShi != null && mShiIndex < mListShi.size()) {
                value += "、" + mListShi.get(mShiIndex).getTitle();
                mShiId = mListShi.get(mShiIndex).getId();
            }
        }
        mTextArea.setText(value);
    }

    /**
     * Returns true only when the area result has at least one entry. In that case it parses the
     * sheng list, selects index 0 and its id (when that list is non-empty), derives the matching
     * shi list, resets the shi index, and refreshes both adapters. mShiId is set later, by
     * setAreaText or a shi click.
     */
    private boolean initArea() {
        boolean ret = false;
        if (mAreaResult != null && mAreaResult.list != null && mAreaResult.list.size() > 0) {
            ret = true;
            mListSheng = AreaManager.parseShengList(mAreaResult.list);
            mShengIndex = 0;
            if (mListSheng != null && mShengIndex < mListSheng.size()) {
                mShengId = mListSheng.get(mShengIndex).getId();
            }
            mListShi = AreaManager.parseShiList(mAreaResult.list, mShengId);
            mShiIndex = 0;
            mAdapterSheng.notifyDataSetChanged();
            mAdapterShi.notifyDataSetChanged();
        }
        return ret;
    }

    /**
     * Acts only when the visibility actually changes, so a repeated close does not rerun
     * setHangyeText. Opening and closing also swap the container background and the row arrow
     * drawables.
     */
    private void setHangyeListVisible(boolean visible) {
        if (visible) {
            if (mListHangyeParent.getVisibility() == View.GONE) {
                mListHangyeParent.setVisibility(View.VISIBLE);
                mParentHangye.setBackgroundResource(R.drawable.bg_edit_focus);
                mRowHangye.setBackgroundResource(R.drawable.row_to_close);
            }
        } else {
            if (mListHangyeParent.getVisibility() == View.VISIBLE) {
                mListHangyeParent.setVisibility(View.GONE);
                mParentHangye.setBackgroundResource(R.drawable.bg_edit_unfocus);
                mRowHangye.setBackgroundResource(R.drawable.row_to_open);
                setHangyeText();
            }
        }
    }

    /**
     * Follows the same rules as setHangyeListVisible, but closing writes the header through
     * setAreaText.
     */
    private void setAreaListVisible(boolean visible) {
        if (visible) {
            if (mListAreaParent.getVisibility() == View.GONE) {
                mListAreaParent.setVisibility(View.VISIBLE);
                mParentArea.setBackgroundResource(R.drawable.bg_edit_focus);
                mRowArea.setBackgroundResource(R.drawable.row_to_close);
            }
        } else {
            if (mListAreaParent.getVisibility() == View.VISIBLE) {
                mListAreaParent.setVisibility(View.GONE);
                mParentArea.setBackgroundResource(R.drawable.bg_edit_unfocus);
                mRowArea.setBackgroundResource(R.drawable.row_to_open);
                setAreaText();
            }
        }
    }

    /**
     * The mobile field is never re-enabled here; it stays disabled from onCreate onward.
     */
    private void setEnable(boolean enable) {
        mEditUserName.setEnabled(enable);
        mEditPwd1.setEnabled(enable);
        mEditPwd2.setEnabled(enable);
        mParentArea.setEnabled(enable);
        mParentHangye.setEnabled(enable);
    }

    /**
     * Clears focus from whichever listed field has it, then hides the keyboard using that field's
     * window token.
     */
    private void hideInputMethod() {
        for (EditTextWithFocus v : mEditList) {
            if (v != null && v.hasFocus()) {
                v.clearFocus();
                hideInputMethod(v);
            }
        }
    }

    /**
     * HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
     */
    private void hideInputMethod(View view) {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Clears mRunning before finish, so callbacks that arrive afterward are ignored.
     */
    private void exit() {
        mRunning = false;
        finish();
    }

    /**
     * The back key goes through exit rather than the default handling, so mRunning is cleared
     * first.
     */
    @Override
    public void onBackPressed() {
        exit();
    }

    @Override
    protected void onDestroy() {
        // Cleared here too, because the activity can be destroyed without ever calling exit.
        mRunning = false;
        // a list that has not arrived yet no longer reaches this screen
        HangyeManager.removeListener(mHangyeDoneListener);
        AreaManager.removeListener(mAreaDoneListener);
        super.onDestroy();
    }

}
