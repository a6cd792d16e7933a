/*
 * Collects the fields for publishing or scheduling a live item: title, description, location, a
 * public flag, a series column picked from a grid or typed as a custom one, and for scheduling a
 * start time. The host activity, when it implements IPushlishLiveListener, supplies the publish
 * type (1 schedule, 2 publish), which sets the time row, title and checks, and receives the
 * validated result through setMediaSectionType, setAddStr, setTrailerBean and jump. An optional
 * "weBean" argument prefills the form and is updated in place on submit. The column list loads in
 * the background on resume and gets a custom entry appended last, which restoreSection and
 * preparedNext rely on.
 */
package com.telnozo.tmain.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.util.SWToast;
import com.telnozo.cms.media.MediaSectionType;
import com.telnozo.cms.media.MediaUtil;
import com.telnozo.cms.media.WeLiveBean;
import com.telnozo.quanzhou.R;
import com.telnozo.sdk.fuyao.AppUtil;
import com.telnozo.sdk.util.AlertUtils;
import com.telnozo.sdk.util.IOnDateTimeListener;
import com.telnozo.tmain.interfaces.IPushlishLiveListener;
import com.telnozo.view.fuyao.ProgressHUD;
import com.telnozo.weilive.MediaSectionAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 发布视频Fragment
 * 
 */
public class FragmentPublishInfo extends FragmentBase implements View.OnClickListener{
	/**
	 * Set in onAttach only when the activity implements the interface; each use checks it for
	 * null, so without it the form neither sets its type-based layout nor submits.
	 */
	IPushlishLiveListener pushlishLiveListener;
	
	private EditText prepareTagEt;//新添字段
	private EditText prepareThemeEt;//主题
	private TextView prepareNextBtn;//下一步

	/**
	 * The adapter is handed this list; after each load its last element is the custom column
	 * entry.
	 */
	public List<MediaSectionType> mediaSectionTypes = new ArrayList<MediaSectionType>();

	/**
	 * Kept so the inflated form and its typed content survive later onCreateView calls.
	 */
	View v;
	private WeLiveBean weLiveBean;

	

	/**
	 * Zero means no time picked; a scheduled submit rejects zero and any time not after now.
	 */
	private long startTimeUtcMs = 0;//实际上添加时间戳
	private CheckBox ck_isShow;//添加共享字段的选择判断
	private EditText et_desc;//添加描述输入框
	private LinearLayout ll_tag_edit;//添加系列栏目输入限制的框
	private GridView gv_sections;//添加系列栏目的表格
	public MediaSectionAdapter sectionAdapter;//这个是系列栏目的选择adapter
	private TextView tv_publish_time;//显示发布时间
	private EditText et_position;//显示地点

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if(activity instanceof IPushlishLiveListener){
			pushlishLiveListener = (IPushlishLiveListener) activity;
		}
		
		
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if(bundle != null){
			weLiveBean = (WeLiveBean) bundle.getSerializable("weBean");
		}else {
			weLiveBean = null;
		}
	}

	/** inflate布局 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (v == null) {
			// The inflated view must be detached from any old parent before it is returned,
			// because Android rejects adding a view that already has a parent.
			v = inflater.inflate(R.layout.layout_fragment_publish_info, container, false);
			initTitle(v);
			/*初始化页面组件*/
			initViews(v);
		}
		ViewGroup parent = (ViewGroup) v.getParent();
		if (parent != null) {
			parent.removeView(v);
		}
		return v;
	}
	/*初始化页面组件*/
	private void initViews(View rootView) {
		prepareTagEt = (EditText) rootView.findViewById(R.id.prepareTagEt);
		prepareThemeEt = (EditText) rootView.findViewById(R.id.prepareThemeEt);
		prepareNextBtn = (TextView) rootView.findViewById(R.id.prepareNextBtn);
		et_desc = (EditText) rootView.findViewById(R.id.et_desc);
		prepareNextBtn.setOnClickListener(this);
		ck_isShow= (CheckBox)rootView.findViewById(R.id.ck_isShow);
		
		LinearLayout ll_choose_time = (LinearLayout)rootView.findViewById(R.id.ll_choose_time);
		ll_choose_time.setOnClickListener(this);
		tv_publish_time = (TextView)rootView.findViewById(R.id.tv_publish_time);//选择时间显示文本
		ll_tag_edit = (LinearLayout)rootView.findViewById(R.id.ll_tag_edit);//自定义栏目输入区域
		
		gv_sections = (GridView)rootView.findViewById(R.id.gv_sections);//系列栏目的表格
		// The callbacks toggle the custom input row, and that row's visibility is what
		// preparedNext uses to decide whether the typed name or the checked grid entry applies.
		gv_sections.setAdapter(sectionAdapter = new MediaSectionAdapter(getActivity(), mediaSectionTypes,
				new MediaSectionAdapter.IOnSectionChooseListener() {
					@Override
					public void unPressCustonSection() {
						ll_tag_edit.setVisibility(View.GONE);//隐藏自定义栏目
					}
					@Override
					public void pressCustomSection() {
						prepareTagEt.setText("");//按下自定义栏目以后将内容制空
						ll_tag_edit.setVisibility(View.VISIBLE);//显示自定义栏目输入文本框
					}
				}));
		
		et_position = (EditText) rootView.findViewById(R.id.et_position);//添加位置
		
		// Any type other than 1 or 2 leaves the time row as the layout defines it.
		if (pushlishLiveListener != null) {
			switch (pushlishLiveListener.getPublishType()) {
			case 1:// 预约
				ll_choose_time.setVisibility(View.VISIBLE);
				break;
			case 2:// 发布
				ll_choose_time.setVisibility(View.GONE);
				break;
			}
		}
	}
	/*初始化顶部栏*/
	private void initTitle(View view) {
		TextView textView = (TextView) view.findViewById(R.id.back);
		textView.setText(getString(R.string.st_text52));
		textView.setCompoundDrawables(null, null, null, null);//设置textview不显示图片
		textView.setOnClickListener(new View.OnClickListener() {// back

					@Override
					public void onClick(View v) {
						if (pushlishLiveListener != null) {
							pushlishLiveListener.backPrecious(1);
						}
					}
				});
		
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(getString(R.string.st_text42));//修改字段页面title
		
		TextView tv_right_text1 = (TextView) view.findViewById(R.id.tv_right_text1);
		tv_right_text1.setVisibility(View.VISIBLE);
		tv_right_text1.setText(getString(R.string.st_text45));
		tv_right_text1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (pushlishLiveListener != null) {
							switch (pushlishLiveListener.getPublishType()) {
							// 选择时间立即执行还是暂缓执行
							case 1:// 预约
								// Example: with no time picked the value is 0 and a toast is
								// shown; a picked time one minute in the past fails the next
								// check.
								if(startTimeUtcMs == 0){
									SWToast.getToast().toast(R.string.weilive_notice_null_time, true);
									return;//没有选择时间
								}
								if(startTimeUtcMs <= System.currentTimeMillis()){
									SWToast.getToast().toast(R.string.weilive_notice_time_error, true);
									return;//选择时间小于系统时间
								}
								preparedNext();
								break;
							case 2:// 发布
								preparedNext();
								break;
							}
						}
					}
				});
		if (pushlishLiveListener != null) {
			switch (pushlishLiveListener.getPublishType()) {
			// 选择时间立即执行还是暂缓执行
			case 1:// 预约
				title.setText(getString(R.string.st_text41));
				break;
			case 2:// 发布
				title.setText(getString(R.string.st_text42));
				break;
			}
		}
		
		//标题颜色
		View up_line = view.findViewById(R.id.up_line);
		changeSubTitleColor(up_line);
	}

	/*列表消息判断*/
	protected void preparedNext() {
		
		
		// Checks run column first, then title; each failure shows a toast and returns before
		// anything is written.
		String title = prepareThemeEt.getText().toString();//获取标题内容
		String isShow;
		if (ck_isShow.isChecked()) {
			isShow = "1";
		}else {//如果公开，那么value为“1”;反之为“0”
			isShow = "0";
		}
		MediaSectionType sectionType;//创建section实例
		/*如果是自定义系列栏目*/
		if (ll_tag_edit.getVisibility() == View.VISIBLE) {
			String sectionText = prepareTagEt.getText().toString();
			// A custom name must be 2 to 8 characters: "ab" passes, "a" or a nine-character name
			// fails.
			if (TextUtils.isEmpty(sectionText)||sectionText.length()<2 ||8 < sectionText.length()) {
				SWToast.getToast().toast(R.string.st_text48, Toast.LENGTH_SHORT);
			return;

		}
			// The custom entry is the last list element, and its name is overwritten with the
			// typed text.
			sectionType = mediaSectionTypes.get(mediaSectionTypes.size()-1);
			sectionType.name = prepareTagEt.getText().toString();
		}
		else {
			String sectionText;
			// With nothing checked the name becomes empty, which then fails the length check
			// below.
			if (sectionAdapter.getCheckedSection() == null) {
				sectionText = "";
			}else {
				sectionText = sectionAdapter.getCheckedSection().name;
			}
			if (TextUtils.isEmpty(sectionText)||sectionText.length()<2 ||8 < sectionText.length()) {
				SWToast.getToast().toast(R.string.st_text49, Toast.LENGTH_SHORT);
				return;
			}
			sectionType = sectionAdapter.getCheckedSection();
		}
		// The title must be 1 to 10 characters.
		if (TextUtils.isEmpty(title)||10 < title.length()) {
			SWToast.getToast().toast(R.string.st_text50, Toast.LENGTH_SHORT);
			return;
		}
		
		AppUtil.colseKeyboard(getActivity(), prepareThemeEt);
		AppUtil.colseKeyboard(getActivity(), et_desc);

		sectionType.desc = et_desc.getText().toString();
		sectionType.subject = prepareThemeEt.getText().toString();
		// Stays 0 when no time was picked, as in publish mode where the time row is hidden.
		sectionType.publishTime = startTimeUtcMs;
		sectionType.isShow = isShow;
		
		
		if (weLiveBean == null) {
			// An empty id is used when there is no existing item.
			sectionType._id = "";
		}else {
			sectionType._id = weLiveBean._id;
		}
		//执行弹出其他的子界面
		if (pushlishLiveListener != null) {
			pushlishLiveListener.setMediaSectionType(sectionType);
			pushlishLiveListener.setAddStr(et_position.getText().toString());
			
			// An existing item is changed in place with the form values before it is handed over;
			// otherwise null is passed.
			if(weLiveBean != null){
				weLiveBean.title = prepareThemeEt.getText().toString();
				weLiveBean.desc = et_desc.getText().toString();
				weLiveBean.columns_name = sectionType.name;
				weLiveBean.location_address = et_position.getText().toString();
				weLiveBean.show = isShow;
				pushlishLiveListener.setTrailerBean(weLiveBean);
			}else {
				pushlishLiveListener.setTrailerBean(null);;
			}
			Bundle bundle = new Bundle();
			bundle.putSerializable("sectionType", sectionType);
			// The chosen column travels to the next step under the key "sectionType".
			pushlishLiveListener.jump(1, bundle);
		}
		
	
	}

	/*Fragment生命线*///如果一旦出现fragment，执行更新数据,如果之前没有获取，就获取一下数据
	@Override
	public void onResume() {
		super.onResume();
		// One entry or fewer means the server list never arrived (only the custom entry, or
		// nothing), so each resume in that state starts a new load.
		if (mediaSectionTypes == null||mediaSectionTypes.size()<=1) {	
			new SectionTask(){}.execute();
		}
		// Runs before the load finishes, so restoreSection here sees the old list; onPostExecute
		// calls it again once data arrives.
		fillData();//填充数据
	}

	/*填充数据*/
	private void fillData(){
		if (pushlishLiveListener != null) {
			// Values kept by the host are filled in first; an existing item's title then replaces
			// them.
			et_position.setText(pushlishLiveListener.getAddrStr());
			if(pushlishLiveListener.getMediaSectionType() != null){
				prepareThemeEt.setText(pushlishLiveListener.getMediaSectionType().subject);
			}
		}
		if(weLiveBean != null){
			prepareThemeEt.setText(weLiveBean.title);
			et_desc.setText(weLiveBean.desc);
			// The item's address is used only when it has a non-empty latitude.
			if(weLiveBean.location_lat != null && !"".equals(weLiveBean.location_lat)){
				et_position.setText(weLiveBean.location_address);
			}
			restoreSection();
		}
	}
	/*恢复系列栏目  错误需初始化了才有的*/
	private void restoreSection(){
		if(weLiveBean != null && weLiveBean.columns_name != null && !"".equals(weLiveBean.columns_name)){
			if(mediaSectionTypes.size() > 0){
				// Defaults to the custom entry: for a list [A, B, custom] and a stored name "C" no
				// match is found, index 2 is checked, and "C" goes into the custom text box.
				int checkIndex = mediaSectionTypes.size() - 1;
				for(int i = 0;i < mediaSectionTypes.size() ;i++){
					if(weLiveBean.columns_name.equals(mediaSectionTypes.get(i).name)){
						checkIndex = i;
						break;
					}
				}
				if(checkIndex == mediaSectionTypes.size() - 1){//自定义选项
					sectionAdapter.setCheckPosition(checkIndex);
					prepareTagEt.setText(weLiveBean.columns_name);
					ll_tag_edit.setVisibility(View.VISIBLE);
				}else {
					sectionAdapter.setCheckPosition(checkIndex);
					prepareTagEt.setText("");
					ll_tag_edit.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/** 获取section的返回数据 */
	private class SectionTask extends AsyncTask<Void, Void, List<MediaSectionType>> {
		private ProgressHUD progressHud;

		@Override
		protected List<MediaSectionType> doInBackground(Void... params) {
			return MediaUtil.getMediaSectionTypes();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressHud = ProgressHUD.show(getActivity(), "", true, true, null);
		}

		/** 有数据返回进行相应的处理 */
		@Override
		protected void onPostExecute(List<MediaSectionType> sectionTypes) {
			super.onPostExecute(sectionTypes);
			if (progressHud != null)
				progressHud.dismiss();

			// Stops when the fragment is no longer added, since getString below needs an attached
			// context.
			if (!isAdded()) {
				return;
			}

			// Refills the same list instance the field and adapter share instead of replacing it.
			mediaSectionTypes.clear();
			if (sectionTypes != null && sectionTypes.size() > 0)
				mediaSectionTypes.addAll(sectionTypes);

			// 末尾追加自定义栏目选项
			MediaSectionType mediaSectionType = new MediaSectionType();
			mediaSectionType.name = getString(R.string.st_text3);
			mediaSectionType.type = MediaSectionType.TYPE_CUSTOM;
			mediaSectionTypes.add(mediaSectionType);

			sectionAdapter.setData(mediaSectionTypes);
			
			// Re-applies the existing item's column now that the grid has entries.
			restoreSection();
		}
	}

	/** 打开侧边栏时被调用 */
	@Override
	public void onOpenMenu() {

	}


	public void setPosition(String str)
	{
		// Needs onCreateView to have run, since et_position is assigned there.
		et_position.setText(str);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_choose_time://选择预约时间
			//此处是选择预约时间,所选时间实际上就是开启时间
			AlertUtils.showDateTimeDialog1(getActivity(),getString(R.string.st_text62), new IOnDateTimeListener() {
				
				@Override
				public void onDateTimeClick(long dateTimeMs) {	
					// A time 90 days or more ahead is rejected with a toast and not stored.
					if(isliveTimeInThreeMonth(dateTimeMs)){
						Toast.makeText(getActivity(), getString(R.string.st_text100), Toast.LENGTH_SHORT).show();
					}else {
						startTimeUtcMs = dateTimeMs;
				    	// Shown in the device's default time zone.
				    	tv_publish_time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(dateTimeMs));
					}
				}
			});
			break;

		default:
			break;
		}
		
		
	}
    /**
     * 预约时间不能超过当前日期3个月
     * @param dateTimeMs 所选时间（毫秒）
     * @return 超过3个月返回true
     */
    protected boolean isliveTimeInThreeMonth(long dateTimeMs) {
    	// Past times give a negative difference and so return false.
    	long diffTime = dateTimeMs - System.currentTimeMillis();
    	// 3*30*24*60*60 = 7,776,000 fits in an int, and the long 1000L makes the product
    	// 7,776,000,000 ms (90 days) a long.
    	long maxTime = 3*30*24*60*60*1000L;
		if(diffTime>=maxTime){
			return true;
		}else {
			return false;
		}
	}

}
