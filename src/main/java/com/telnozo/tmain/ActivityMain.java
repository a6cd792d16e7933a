/*
 * Runs the app's main screen: a left sliding drawer whose entries come from a server-fetched
 * MenuBean list, and a content area that shows one fragment per column. Drawer clicks,
 * bottom-navigation clicks, intents carrying a menu id and event-bus messages all end in setMenu.
 * setMenu either starts a separate activity for web, mall or radio columns, or hides the current
 * fragment and shows a cached or newly created one. Fragments are tracked in a list and a map
 * keyed by column id, and checkFragments trims them once there are more than six. getMenu rebuilds
 * the drawer from MenuTask results, logs a stored user back in, and starts initUrl, which saves
 * server-supplied feature addresses into Parameter. onCreate also binds an upgrade service and
 * registers a connectivity receiver, and onDestroy undoes both.
 */
package com.telnozo.tmain;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.base.upgrade.UpgradeAction;
import com.base.upgrade.UpgradeService;
import com.base.util.BitmapHelp;
import com.base.util.SWToast;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.brarefen.news.view.DrawerView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.telnozo.cms.column.ColumnBean;
import com.telnozo.cms.menu.MenuAsyncTaskDoneListener;
import com.telnozo.cms.menu.MenuBean;
import com.telnozo.cms.menu.MenuTask;
import com.telnozo.quanzhou.R;
import com.telnozo.sdk.fuyao.UserManager;
import com.telnozo.sdk.fuyao.UserUtil;
import com.telnozo.sdk.param.Parameter;
import com.telnozo.tmain.fragment.FragmentAlive;
import com.telnozo.tmain.fragment.FragmentAnchor;
import com.telnozo.tmain.fragment.FragmentBase;
import com.telnozo.tmain.fragment.FragmentCity;
import com.telnozo.tmain.fragment.FragmentHome;
import com.telnozo.tmain.fragment.FragmentLive;
import com.telnozo.tmain.fragment.FragmentPersonal;
import com.telnozo.tmain.fragment.FragmentUnsupport;
import com.telnozo.tmain.fragment.FragmentVod;
import com.telnozo.tmain.fragment.FragmentYao;
import com.telnozo.view.audio.ActivityRadio;
import com.telnozo.view.fuyao.EventAction;
import com.telnozo.view.fuyao.UserInfo;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityMain extends FragmentActivity {
	private static final String TAG = "ActivityMain";

	/**
	 * Intent extra read by onNewIntent. The values -9992, -9991 and -9993 select the three
	 * bottom-navigation columns; any other value is matched against a MenuBean cid in the drawer.
	 */
	public static final String MENU_ID = "menuid";

	private PullToRefreshScrollView mPullRefreshScrollView;

	/** 启动标志 */
	private boolean mRunning = false;

	/** left navi */
	protected SlidingMenu mSlidingMenu;

	/** back press */
	private long mLastBackUtcMs = 0;

	/** 主页面fragment */
	private static final int MAX_FRAGMENT = 6;
	/**
	 * Fragments in creation order, oldest first, so checkFragments evicts index 0. The map below
	 * holds the same fragments keyed by ColumnBean id, and setMenu's containsKey test on it
	 * decides between reuse and creation, so both must be changed together.
	 */
	private ArrayList<FragmentBase> mFragmentList = new ArrayList<FragmentBase>();
	private HashMap<Integer, FragmentBase> mFragmentMap = new HashMap<Integer, FragmentBase>();

	/** 获取侧边栏menu标志 */
	private boolean mGettingMenu = false;

	/** 侧边栏menu数据 */
	private ArrayList<ImageView> mMenuImgList = new ArrayList<ImageView>();
	/**
	 * Clickable drawer views, each tagged with its index into mMenuBeanList. getMenu replaces
	 * these lists together so the tags stay valid for the current list.
	 */
	private ArrayList<View> mMenuViewList = new ArrayList<View>();
	private ArrayList<MenuBean> mMenuBeanList = new ArrayList<MenuBean>();

	/**
	 * The fragment currently shown. It receives activity results, key events and drawer-open
	 * callbacks. mMenuIdLast holds the id of the last column that setMenu switched to and starts
	 * at -1; setMenu ignores a request for that same id.
	 */
	private FragmentBase mFragmentLast = null;
	private int mMenuIdLast = -1;
	/**
	 * Caps the decoded size of drawer icons; the size is set in onCreate.
	 */
	private BitmapDisplayConfig mMenuDefaultDisplayConfig = new BitmapDisplayConfig();

	/**
	 * 更新服务
	 */
	private ServiceConnection mServiceConnection = null;
	private UpgradeService mUpgradeService = null;

	/**
	 * network broadcast receiver
	 */
	public BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean noConnectivity = intent.getBooleanExtra(
					ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

			if (noConnectivity) {
				Log.i(TAG, "network change, no connectivity");
			} else {
				Log.i(TAG, "network change, has connectivity");

				if (mMenuBeanList == null || mMenuBeanList.size() == 0) {
					getMenu();
				}
			}
		}
	};

	/** number of yao click */
	private int mClickTimes = 0;
	private long mClickUtcMs = 0;

	/**
	 * Handles drawer entries: single rows have id column1, and two-column rows have halves with
	 * ids left and right. Each carries an Integer tag, set in getMenu, that indexes mMenuBeanList.
	 * On a valid index it switches the column, closes the drawer and leaves only the clicked view
	 * selected.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			/** menu click */
			case R.id.column1:
			case R.id.left:
			case R.id.right: {
				// The range check means a tag outside the current list is ignored instead of
				// throwing.
				int index = (Integer) v.getTag();

				if (index >= 0 && mMenuBeanList != null
						&& index < mMenuBeanList.size()) {
					/** set to center fragment */
					setMenu(MenuBean.convert(mMenuBeanList.get(index)));

					mSlidingMenu.showContent();

					for (View view : mMenuViewList) {
						view.setSelected(false);
					}

					v.setSelected(true);
				}
				break;
			}
			default:
				break;
			}

			// 检测和清理fragment
			checkFragments();
		}
	};

	/**
	 * Passed to every fragment. It maps the three bottom-navigation ids to the built-in columns
	 * 10, 11 and 12, which have ids -9992, -9991 and -9993. Drawer selection is cleared first
	 * because these columns have no drawer entry; an unknown id only clears the selection.
	 */
	private BottomClickListener mBottomClickListener = new BottomClickListener() {
		@Override
		public void click(int id) {
			/** cancel left menu selected */
			for (View view : mMenuViewList) {
				view.setSelected(false);
			}

			switch (id) {
			case R.id.navi_home2:
				setMenu(getColumnBeanByMenu(10));
				break;
			case R.id.navi_yaodb2:
				setMenu(getColumnBeanByMenu(11));
				break;
			case R.id.navi_city2:
				setMenu(getColumnBeanByMenu(12));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Only FragmentHome receives this listener; it lets that fragment switch the activity to any
	 * column.
	 */
	private MenuSetListener mMenuSetListener = new MenuSetListener() {
		@Override
		public void setMenuOther(ColumnBean columnBean) {
			setMenu(columnBean);
		}
	};

	/**
	 * Given to fragments so their own buttons can open the drawer; it does nothing when the drawer
	 * is already open.
	 */
	private SlidingMenuClickListener mSlidingMenuClickListener = new SlidingMenuClickListener() {
		@Override
		public void click() {
			if (!mSlidingMenu.isMenuShowing()) {
				mSlidingMenu.showMenu();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		initSystemBar();

		// A restored activity is not rebuilt here. onStartApkSelf relaunches the launcher entry
		// and exits the application, so the EventBus registration, receiver and service below
		// happen only on a fresh start.
		if (savedInstanceState != null) {
			onStartApkSelf();
			return;
		} else {
			EventBus.getDefault().register(this);
		}

		PushAgent.getInstance(this).onAppStart();
		PushAgent.getInstance(this).enable();
		// Logs the push registration id 10 seconds later on the toast helper's handler, giving
		// registration time to finish.
		SWToast.getToast().getHandler().postDelayed(new Runnable() {

			@Override
			public void run() {
				Log.i(TAG, "device_token = "
						+ PushAgent.getInstance(getApplicationContext())
								.getRegistrationId());
			}
		}, 10000);

		setContentView(R.layout.main);
		((MyApplication) getApplication()).addActivity(this);

		mRunning = true;

		// Multiplies the pixel size by density again and rounds. For example, 48 px at density 2.0
		// gives (int)(96.5) = 96 as both maximum width and maximum height.
		int max = (int) (getResources().getDimensionPixelSize(
				R.dimen.navi_imgwidth) * getResources().getDisplayMetrics().density + 0.5f);
		mMenuDefaultDisplayConfig.setBitmapMaxSize(new BitmapSize(max, max));

		getSupportFragmentManager().beginTransaction().disallowAddToBackStack()
				.commitAllowingStateLoss();

		// initView creates mSlidingMenu and the pull-to-refresh view, and starts the first menu
		// fetch. It must run before the click listeners or getMenu touch those fields. The call
		// after it shows the home column, id -9992, by default.
		initView();

		/** display default view */
		setMenu(getColumnBeanByMenu(10));

		initUpgrade();

		try {
			registerReceiver(mReceiver, new IntentFilter(
					ConnectivityManager.CONNECTIVITY_ACTION));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// -100 marks a missing extra, and nothing happens in that case.
		int cid = intent.getIntExtra(MENU_ID, -100);
		Log.i(TAG, "onNewIntent = " + cid);
		if (-100 != cid && null != mMenuViewList) {
			switch (cid) {
			case -9992:
				mBottomClickListener.click(R.id.navi_home2);
				break;
			case -9991:
				mBottomClickListener.click(R.id.navi_yaodb2);
				break;
			case -9993:
				mBottomClickListener.click(R.id.navi_city2);
				break;

			// For any other id, the first drawer view whose bean cid matches is clicked, so the
			// switch goes through mOnClickListener, including drawer closing and selection. With
			// no match nothing changes. Both halves of a two-column row are in the list and are
			// checked separately.
			default:
				if (null != mMenuViewList) {
					for (View v : mMenuViewList) {
						int index = (Integer) v.getTag();
						if (index >= 0 && mMenuBeanList != null
								&& index < mMenuBeanList.size()) {
							if (cid == mMenuBeanList.get(index).cid) {
								v.performClick();
								break;
							}
						}

					}
				}
				break;
			}
		}
		super.onNewIntent(intent);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void initSystemBar() {
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			SystemBarTintManager mTintManager = new SystemBarTintManager(this);
			mTintManager.setStatusBarTintEnabled(true);
			mTintManager.setStatusBarTintResource(R.color.fushi_bg_red);
		}
	}

	@Override
	protected void onResume() {
		// Compares the last column id, not the menu enum, with 600, and forwards onResume to the
		// shown fragment only in that case.
		if (mMenuIdLast == 600 && mFragmentLast != null) {
			mFragmentLast.onResume();
		}
		MobclickAgent.onPageStart(getClass().getName());
		MobclickAgent.onResume(this); // 统计时长
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(getClass().getName());
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The shown fragment sees the result before the activity's own handling.
		if (mFragmentLast != null)
			mFragmentLast.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Finds the launcher activities declared in this package, starts the first one and finishes
	 * this activity. exit on the application runs afterwards whether or not a launcher entry was
	 * found.
	 */
	private void onStartApkSelf() {
		Log.e(TAG, "onStartApkSelf()!!!");
		ResolveInfo ri = null;
		PackageManager pm = getPackageManager();
		Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		resolveIntent.setPackage(getPackageName());
		List<ResolveInfo> apps = pm.queryIntentActivities(resolveIntent, 0);
		if (apps != null && apps.size() > 0) {
			ri = apps.get(0);
		}
		if (ri != null) {
			String packageName = ri.activityInfo.packageName;
			String className = ri.activityInfo.name;
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			ComponentName cn = new ComponentName(packageName, className);
			intent.setComponent(cn);
			startActivity(intent);
			finish();
		} else {
			Log.w(TAG, "onStartApkSelf, ri == null");
		}
		((MyApplication) getApplication()).exit();
	}

	private void initUpgrade() {
		// upgrade service
		Intent intent = new Intent(this, UpgradeService.class);
		// The query string is appended directly after getUpgradeUrl(), so that address must
		// already end where "id=" can follow.
		UpgradeAction upgradeAction = new UpgradeAction(1001,
				Parameter.getUpgradeUrl() + "id=" + Parameter.getTerminalId()
						+ "&mac=" + Parameter.getMac() + "&hard_ver="
						+ Parameter.getHardVer() + "&soft_ver="
						+ Parameter.getSoftVer(), false, false, 0);
		intent.putExtra("UpgradeAction", upgradeAction);

		// mUpgradeService is set only after the bind connects, so it can still be null when
		// exitUpgradeService runs; that method handles both states.
		mServiceConnection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mUpgradeService = ((UpgradeService.UpgradeBinder) service)
						.getService();
			}
		};

		bindService(intent, mServiceConnection, BIND_AUTO_CREATE);
	}

	/**
	 * Evicts at most one fragment per call: the oldest, once the list holds seven or more. It is
	 * removed from the map, so selecting its column again creates a new instance. It is detached
	 * from the fragment manager rather than removed. For example, after home plus six drawer
	 * columns, the seventh click evicts the home fragment created in onCreate.
	 */
	private void checkFragments() {
		if (mFragmentList.size() > MAX_FRAGMENT) {
			FragmentBase fg = mFragmentList.get(0);
			mFragmentList.remove(0);

			if (fg.columnBean != null) {
				mFragmentMap.remove(fg.columnBean.getId());
			}

			getSupportFragmentManager().beginTransaction().detach(fg)
					.commitAllowingStateLoss();
		}
	}

	private ColumnBean getHotNewsColumnBean() {
		for (MenuBean cb : mMenuBeanList) {
			if ("热点新闻".equals(cb.title)) {
				return MenuBean.convert(cb);
			}
		}

		for (MenuBean cb : mMenuBeanList) {
			if (cb.title != null && cb.title.contains("新闻")) {
				return MenuBean.convert(cb);
			}
		}

		return null;
	}

	@SuppressWarnings("unused")
	private void checkCity() {
		if (mFragmentLast instanceof FragmentCity) {
			FragmentCity fg = (FragmentCity) mFragmentLast;

			ColumnBean cb = getHotNewsColumnBean();

			if (cb != null) {
				if (fg.getContentColumnBean() == null
						|| cb.getId() != fg.getContentColumnBean().getId()) {
					cb.setListEnum(1);
					cb.setMenuEnum(300);
					fg.setContentColumnBean(cb);
				}
			}
		}
	}

	/**
	 * Central column switch. A null bean or the id already shown does nothing. Enums 800, 1000,
	 * 700 and 110 start another activity and return before mMenuIdLast changes, so the same column
	 * can be launched again while the current fragment stays visible. Every other enum hides the
	 * current fragment and then reuses or creates the target fragment.
	 */
	private void setMenu(final ColumnBean columnBean) {
		if (columnBean != null && mMenuIdLast != columnBean.getId()) {
			try {
				if (columnBean.getMenuEnum() == 800) {
					Intent intent = new Intent(this, ActivityWebDetail.class);
					intent.putExtra("title", columnBean.getTitle());
					intent.putExtra("url", columnBean.getUrl());
					startActivity(intent);
					// 覆盖动画，从右向左滑动
					overridePendingTransition(R.animator.slide_in_right,
							R.animator.slide_out_left);
					return;
				}

				if (columnBean.getMenuEnum() == 1000) {
					// 正常的返回，不隐藏fragment
					startActivity(new Intent(this, ActivityMall.class)
							.putExtra("url", columnBean.getUrl()).putExtra(
									"ismarket", false));
					// 覆盖动画，从右向左滑动
					overridePendingTransition(R.animator.slide_in_right,
							R.animator.slide_out_left);
					return;
				}

				if (columnBean.getMenuEnum() == 700) {
					// 正常的返回，不隐藏fragment
					startActivity(new Intent(this, ActivityMall.class)
							.putExtra("url", columnBean.getUrl())
							.putExtra("ismarket", true));
					// 覆盖动画，从右向左滑动
					overridePendingTransition(R.animator.slide_in_right,
							R.animator.slide_out_left);
					return;
				}

				if (columnBean.getMenuEnum() == 110) {
					Intent intent = new Intent(this, ActivityRadio.class);
					intent.putExtra("param_columnbean", columnBean);
					startActivity(intent);
					overridePendingTransition(R.anim.fragment_slide_right_enter,
							R.anim.fragment_slide_left_exit);
					return;
				}

				// 隐藏previous fg
				if (mFragmentLast != null) {
					// An exception anywhere in this try block, including a failed startActivity,
					// is swallowed, and flow continues to the fragment lookup below.
					getSupportFragmentManager()
							.beginTransaction()
							.hide(mFragmentLast)
							.commitAllowingStateLoss();
				}
			} catch (Exception e) {
			}

			boolean isReady = false;
			if (mFragmentMap.containsKey(columnBean.getId())) {
				isReady = true;
			}

			// 查找fragment
			if (isReady) {
				FragmentBase fg = null;

				FragmentTransaction ft = getSupportFragmentManager()
						.beginTransaction();

				// 从集合中查找之前显示过的fragment
				for (final FragmentBase tempFragment : mFragmentList) {
					if (tempFragment.columnBean.getId() == columnBean.getId()) {
						fg = tempFragment;
						break;
					}
				}

				// 准备要显示的fg
				if (fg != null) {
					mFragmentLast = fg;
				}

				// 添加到界面中
				if (!mFragmentLast.isAdded()) {
					ft.add(R.id.viewcontainer, mFragmentLast);
				}

				ft.show(mFragmentLast).commitAllowingStateLoss();
			} else // fragment没有显示过
			{
				FragmentUnsupport fu = null;
				FragmentVod fv = null;
				FragmentLive fl = null;
				FragmentHome fh = null;
				FragmentAlive fa = null;
				FragmentPersonal fp = null;
				FragmentCity fc = null;
				FragmentYao fy = null;
				FragmentAnchor fanc = null;

				// 显示新的fragment
				FragmentTransaction ft = null;

				// 创建具体的fragment和加入集合
				switch (columnBean.getMenuEnum()) {
				// 首页
				case 10:
					fh = new FragmentHome(mSlidingMenuClickListener,
							mBottomClickListener, mMenuSetListener, columnBean);
					mFragmentList.add(fh);
					mFragmentMap.put(columnBean.getId(), fh);

					ft = getSupportFragmentManager().beginTransaction();
					ft.add(R.id.viewcontainer, fh);
					ft.show(fh).commitAllowingStateLoss();

					mFragmentLast = fh;
					break;
				// 摇一摇
				case 11:
					fy = new FragmentYao(mSlidingMenuClickListener,
							mBottomClickListener, columnBean);
					mFragmentList.add(fy);
					mFragmentMap.put(columnBean.getId(), fy);

					ft = getSupportFragmentManager().beginTransaction();
					ft.add(R.id.viewcontainer, fy);
					ft.show(fy).commitAllowingStateLoss();

					mFragmentLast = fy;
					break;
				// 光镐城市
				case 12:
					// FragmentCity also receives a second ColumnBean whose id comes from the
					// "live" address stored by initUrl. An empty value, or one that fails to parse
					// such as "abc", falls back to 10000.
					int liveID;
					ColumnBean temp = new ColumnBean();
					try {
						if (TextUtils.isEmpty(Parameter.getUriLiveId())) {
							liveID = 10000;
						} else {
							liveID = Integer.parseInt(Parameter.getUriLiveId());
						}

					} catch (Exception e) {
						e.printStackTrace();
						liveID = 10000;
					}
					temp.setId(liveID);

					temp.setTitle(getString(R.string.navi_guangdb2));
					temp.setMenuEnum(12);

					fc = new FragmentCity(mSlidingMenuClickListener,
							mBottomClickListener, columnBean, temp);
					mFragmentList.add(fc);
					mFragmentMap.put(columnBean.getId(), fc);

					ft = getSupportFragmentManager().beginTransaction();
					ft.add(R.id.viewcontainer, fc);
					ft.show(fc).commitAllowingStateLoss();
					mFragmentLast = fc;

					break;
				// 未知的fragment
				case -1:
					fu = new FragmentUnsupport(mSlidingMenuClickListener,
							mBottomClickListener, columnBean);
					mFragmentList.add(fu);
					mFragmentMap.put(columnBean.getId(), fu);

					ft = getSupportFragmentManager().beginTransaction();
					ft.add(R.id.viewcontainer, fu);
					ft.show(fu).commitAllowingStateLoss();

					mFragmentLast = fu;
					break;
				// 点播
				case 200:
					fv = new FragmentVod(mSlidingMenuClickListener,
							mBottomClickListener, columnBean);
					mFragmentList.add(fv);
					mFragmentMap.put(columnBean.getId(), fv);

					ft = getSupportFragmentManager().beginTransaction();
					ft.add(R.id.viewcontainer, fv);
					ft.show(fv).commitAllowingStateLoss();

					mFragmentLast = fv;
					break;
				// 直播
				case 100:
					fl = new FragmentLive(mSlidingMenuClickListener,
							mBottomClickListener, columnBean);
					mFragmentList.add(fl);
					mFragmentMap.put(columnBean.getId(), fl);

					ft = getSupportFragmentManager().beginTransaction();
					ft.add(R.id.viewcontainer, fl);
					ft.show(fl).commitAllowingStateLoss();

					mFragmentLast = fl;
					break;
				// 活动
				case 300:
				case 400:
				case 500:
				case 810:
					fa = new FragmentAlive(mSlidingMenuClickListener,
							mBottomClickListener, columnBean);
					mFragmentList.add(fa);
					mFragmentMap.put(columnBean.getId(), fa);

					ft = getSupportFragmentManager().beginTransaction();
					ft.add(R.id.viewcontainer, fa);
					ft.show(fa).commitAllowingStateLoss();

					mFragmentLast = fa;
					break;
				// 个人中心
				case 600:
					fp = new FragmentPersonal(mSlidingMenuClickListener,
							mBottomClickListener, columnBean);
					mFragmentList.add(fp);
					mFragmentMap.put(columnBean.getId(), fp);

					ft = getSupportFragmentManager().beginTransaction();
					ft.add(R.id.viewcontainer, fp);
					ft.show(fp).commitAllowingStateLoss();

					mFragmentLast = fp;
					break;
				// anchor
				case 900:
					fanc = new FragmentAnchor(mSlidingMenuClickListener,
							mBottomClickListener, columnBean);
					mFragmentList.add(fanc);
					mFragmentMap.put(columnBean.getId(), fanc);

					ft = getSupportFragmentManager().beginTransaction();
					ft.add(R.id.viewcontainer, fanc);
					ft.show(fanc).commitAllowingStateLoss();

					mFragmentLast = fanc;

					break;
				default:
					break;
				}
			}

			// Reached for cached fragments and for every new one. An unknown menu enum also
			// reaches it, after the previous fragment was hidden and with no fragment shown.
			mMenuIdLast = columnBean.getId();
		}
	}

	private void showLast() {
		if (mFragmentLast != null) {
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();

			if (!mFragmentLast.isAdded()) {
				ft.add(R.id.viewcontainer, mFragmentLast);
			}

			ft.show(mFragmentLast).commitAllowingStateLoss();
		}
	}

	/**
	 * The shown fragment gets the key first, and a true result consumes it. Otherwise Back closes
	 * an open drawer, or else needs two presses within 2000 ms to exit. Example: a press at t=0
	 * shows the toast; a press at 1500 exits; a press at 2500 shows the toast again and restarts
	 * the window. Other keys go to the framework.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isNeedExit = false;

		// 由子fragment获取按键事件
		boolean ret = false;
		if (mFragmentLast != null) {
			ret = mFragmentLast.onKeyDown(keyCode);
		}

		if (ret) {
			isNeedExit = true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mSlidingMenu.isMenuShowing()) {
				mSlidingMenu.showContent();
			} else {
				// mLastBackUtcMs starts at 0, so the first Back press always shows the prompt.
				if (System.currentTimeMillis() - mLastBackUtcMs > 2000) {
					mLastBackUtcMs = System.currentTimeMillis();
					SWToast.getToast().toast(R.string.brarefen_exit_prompt, Toast.LENGTH_SHORT);
				} else {
					// stop upgrade service
					exitUpgradeService();

					((MyApplication) getApplication()).exit();
				}
			}

			isNeedExit = true;
			ret = true;
		}

		if (!isNeedExit) {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	/**
	 * Unbinds whether or not the service has connected. Both are cleared afterwards, so a second
	 * call (onDestroy after the double back press) does nothing.
	 */
	private void exitUpgradeService() {
		try {
			if (mUpgradeService != null) {
				mUpgradeService.exit();
			}
			if (mServiceConnection != null) {
				unbindService(mServiceConnection);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mUpgradeService = null;
		mServiceConnection = null;
	}

	/**
	 * The upgrade service is stopped and unbound before super.onDestroy. Unregistering is wrapped
	 * because the restored-state path in onCreate returns before the receiver is registered, and
	 * unregistering an unknown receiver throws.
	 */
	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy");

		mRunning = false;
		exitUpgradeService();

		try {
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
		}

		((MyApplication) getApplication()).removeActivity(this);
		super.onDestroy();

		EventBus.getDefault().unregister(this);
	}

	/**
	 * 初始化界面
	 */
	protected void initView() {
		// left navi
		mSlidingMenu = new DrawerView(this).initSlidingMenu();
		// Tapping the app name in the drawer closes it and returns to the home column.
		mSlidingMenu.getMenu().findViewById(R.id.app_name)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mSlidingMenu.showContent();
						setMenu(getColumnBeanByMenu(10));
					}
				});
		mSlidingMenu.setMode(SlidingMenu.LEFT);
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		// One fifth of the screen width stays visible beside the open drawer; for example, 216 px
		// on a 1080 px-wide screen.
		mSlidingMenu.setBehindOffset(getResources().getDisplayMetrics().widthPixels / 5);
		// Each time the drawer finishes opening, the shown fragment is notified.
		mSlidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			@Override
			public void onOpened() {
				checkMenuImg();

				if (mFragmentLast != null) {
					mFragmentLast.onOpenMenu();
				}
			}
		});

		mPullRefreshScrollView = (PullToRefreshScrollView) mSlidingMenu
				.getMenu().findViewById(R.id.pfs_menus);
		// Must follow the assignment above, because getMenu calls onRefreshComplete on
		// mPullRefreshScrollView.
		getMenu();

		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				getMenu();
			}
		});

	}

	/**
	 * mGettingMenu keeps only one MenuTask in flight. A pull while a fetch runs just ends the
	 * refresh indicator. Each fetch runs MenuTask on a new cached thread pool with the argument
	 * true.
	 */
	private void getMenu() {
		if (mGettingMenu) {
			mPullRefreshScrollView.onRefreshComplete();
		} else {
			mGettingMenu = true;

			new MenuTask(new MenuAsyncTaskDoneListener() {
				@Override
				public void done(ArrayList<MenuBean> menusList) {
					// A null or empty result leaves the previous drawer and mMenuBeanList
					// untouched. Because the list then stays empty, the connectivity receiver can
					// retry later.
					if (menusList != null && menusList.size() > 0) {
						final LinearLayout parent = (LinearLayout) mSlidingMenu
								.getMenu().findViewById(R.id.menu);
						parent.removeAllViews();

						// The bean list, image list and view list are replaced together, so every
						// tag set below indexes into the new list.
						mMenuBeanList = menusList;
						mMenuImgList.clear();
						mMenuViewList.clear();

						int height = getResources().getDimensionPixelSize(
								R.dimen.navi_height);
						// Half a density-independent pixel, rounded: density 2.0 gives (int)(1.5)
						// = 1, and density 3.0 gives 2.
						int height_divider = (int) (0.5f + 0.5f
								* getResources().getDisplayMetrics().density);

						for (int i = 0; i < menusList.size(); i++) {
							ColumnBean columnBean = MenuBean
									.convert(menusList.get(i));

							// 商城菜单处理
							switch (columnBean.getMenuEnum()) {
							case 10:
								break;
							case 11:
								break;
							case 12:
								break;
							case 100:
								break;
							case 200:
								break;
							case 300:
								break;
							case 400:
								break;
							case 500:
								break;
							case 600:
								break;
							case 810:
								break;
							case 900:
								break;
							case 1000:
								break;
							case 700:
								if (columnBean.getId() == 30) {
									Parameter.setUriMall(
											true,
											columnBean.getUrl());
								}
								break;
							default:
								break;
							}

							View view = null;
							// An entry with position 1 or 2 shares a row with the next entry when
							// that entry also has position 1 or 2; anything else gets a full-width
							// row. For positions [0, 1, 2, 1], index 0 is single, 1 and 2 share a
							// row, and 3 is single because no entry follows it.
							if ((columnBean.getPosition() == 1 || columnBean
									.getPosition() == 2)
									&& i + 1 < menusList.size()
									&& (menusList.get(i + 1).position == 1 || menusList
											.get(i + 1).position == 2)) {
								view = LayoutInflater.from(
										getApplicationContext()).inflate(
										R.layout.column2, null);

								View left = view.findViewById(R.id.left);
								TextView text1 = (TextView) view
										.findViewById(R.id.text1);
								ImageView img1 = (ImageView) view
										.findViewById(R.id.img1);

								View right = view.findViewById(R.id.right);
								TextView text2 = (TextView) view
										.findViewById(R.id.text2);
								ImageView img2 = (ImageView) view
										.findViewById(R.id.img2);

								// Advancing i here makes the loop's own increment skip the
								// partner; leftIndex and rightIndex keep both original indices for
								// the click tags.
								i++;
								int leftIndex = i - 1;
								int rightIndex = i;
								ColumnBean _columnBean = null;
								ColumnBean _columnBean2 = null;
								if (columnBean.getPosition() == 1) {
									_columnBean2 = MenuBean.convert(menusList
											.get(i));
									// 商城菜单处理
									switch (_columnBean2.getMenuEnum()) {
									case 10:
										break;
									case 11:
										break;
									case 12:
										break;
									case 100:
										break;
									case 200:
										break;
									case 300:
										break;
									case 400:
										break;
									case 500:
										break;
									case 600:
										break;
									case 810:
										break;
									case 900:
										break;
									case 1000:
										break;
									case 700:
										if (_columnBean2.getId() == 30) {
											Parameter.setUriMall(
													true,
													_columnBean2
															.getUrl());
										}
										break;
									default:
										break;
									}
								} else {
									_columnBean2 = MenuBean.convert(menusList
											.get(i));
									// 商城菜单处理
									switch (_columnBean2.getMenuEnum()) {
									case 10:
										break;
									case 11:
										break;
									case 12:
										break;
									case 100:
										break;
									case 200:
										break;
									case 300:
										break;
									case 400:
										break;
									case 500:
										break;
									case 600:
										break;
									case 810:
										break;
									case 900:
										break;
									case 1000:
										break;
									case 700:
										if (_columnBean2.getId() == 30) {
											Parameter.setUriMall(
													true,
													_columnBean2
															.getUrl());
										}
										break;
									default:
										break;
									}
									// 右侧位置的栏目放到右边
									_columnBean = columnBean;
									columnBean = _columnBean2;
									_columnBean2 = _columnBean;
									leftIndex = i;
									rightIndex = i - 1;
								}

								text1.setText(columnBean.getTitle());
								BitmapHelp
										.getBitmapUtils(getApplicationContext())
										.display(img1, columnBean.getIcon(),
												mMenuDefaultDisplayConfig);

								left.setTag(leftIndex);
								left.setOnClickListener(mOnClickListener);

								text2.setText(_columnBean2.getTitle());
								BitmapHelp
										.getBitmapUtils(getApplicationContext())
										.display(img2, _columnBean2.getIcon(),
												mMenuDefaultDisplayConfig);

								right.setTag(rightIndex);
								right.setOnClickListener(mOnClickListener);

								// 壁纸
								img1.setTag(R.id.ad_img, columnBean.getPic());
								img2.setTag(R.id.ad_img, _columnBean2.getPic());

								mMenuImgList.add(img1);
								mMenuImgList.add(img2);

								mMenuViewList.add(left);
								mMenuViewList.add(right);
							} else {
								view = LayoutInflater.from(
										getApplicationContext()).inflate(
										R.layout.column1, null);

								TextView text = (TextView) view
										.findViewById(R.id.text);
								ImageView img = (ImageView) view
										.findViewById(R.id.img);

								text.setText(columnBean.getTitle());
								BitmapHelp
										.getBitmapUtils(getApplicationContext())
										.display(img, columnBean.getIcon(),
												mMenuDefaultDisplayConfig);
								// mOnClickListener acts only on ids column1, left and right, so
								// the root of the column1 layout must carry the column1 id for
								// this row to switch columns.
								view.setTag(i);
								view.setOnClickListener(mOnClickListener);

								// 壁纸
								img.setTag(R.id.ad_img, columnBean.getPic());

								mMenuImgList.add(img);

								mMenuViewList.add(view);
							}

							parent.addView(view, new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT, height));

							// A divider goes between rows but not after the last one. For a
							// two-column row, i has already moved to the partner, so the check
							// uses the partner's index.
							if (i + 1 < menusList.size()) {
								View viewDiv = LayoutInflater.from(
										getApplicationContext()).inflate(
										R.layout.column_divider, null);

								parent.addView(
										viewDiv,
										new LinearLayout.LayoutParams(
												LinearLayout.LayoutParams.MATCH_PARENT,
												height_divider));
							}
						}

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								parent.invalidate();
							}
						});

						// 登录
						final UserInfo userinfo = UserManager.getManager()
								.getUserInfo();
						// A stored user with a non-empty number is logged in again on a background
						// thread. A non-null result replaces the stored user info on the UI
						// thread.
						if (userinfo != null && !TextUtils.isEmpty(userinfo.mpno)) {
							ExecutorService executorPool = Executors
									.newCachedThreadPool();
							executorPool.execute(new Runnable() {
								@Override
								public void run() {
									final UserInfo info = UserUtil.login(userinfo.mpno,
											userinfo.password, "", "", "");
									if (info != null) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												UserManager.getManager()
														.updateUserInfo(info);
											}
										});
									}
								}
							});
						}

						// These run only after a non-empty menu load, so every successful refresh
						// fetches the server addresses again.
						initUrl();
						MyApplication
								.checkUmengMsg(getApplicationContext());
					}

					// Runs for empty results as well, so the refresh indicator always stops and
					// later fetches are allowed.
					mPullRefreshScrollView.onRefreshComplete();

					mGettingMenu = false;
				}
			}).executeOnExecutor(Executors.newCachedThreadPool(), true);
		}
	}

	/**
	 * 从平台获取各功能的配置地址并保存
	 */
	private void initUrl() {
		// Fetches the init-config address on its own thread with 10-second connect and read
		// timeouts, and parses the body only on HTTP 200. Body lines are joined without
		// separators. With code 1, each list entry whose key and val are both non-empty is matched
		// to a Parameter setter, ignoring case; unmatched keys are ignored.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpClient client = null;
				try {
					String url = Parameter.getUriInitConfig();
					Log.i(TAG, "initUrl() url = " + url);
					BasicHttpParams httpParameters = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters,
							10 * 1000);
					HttpConnectionParams.setSoTimeout(httpParameters,
							10 * 1000);
					client = new DefaultHttpClient(
							httpParameters);
					HttpGet httpGet = new HttpGet(url);
					HttpResponse response = client.execute(httpGet);
					Log.i(TAG,
							"initUrl() StatusCode = "
									+ response.getStatusLine()
											.getStatusCode());
					if (response.getStatusLine().getStatusCode() == 200) {
						InputStream inputStream = response.getEntity()
								.getContent();
						BufferedReader br = new BufferedReader(
								new InputStreamReader(inputStream,
										"utf-8"));
						StringBuffer sbResult = new StringBuffer();
						String temp = null;
						while ((temp = br.readLine()) != null) {
							sbResult.append(temp);
						}
						inputStream.close();
						String jsonResult = sbResult.toString();
						Log.d(TAG, "initUrl() jsonResult = "
								+ jsonResult);
						if (jsonResult != null) {
							JSONObject jo = new JSONObject(jsonResult);
							int code = jo.optInt("code");
							if (code == 1) {
								JSONArray ja = jo.optJSONArray("list");
								if (ja != null) {
									for (int i = 0; i < ja.length(); i++) {
										JSONObject joo = ja
												.optJSONObject(i);
										if (joo != null) {
											String key = joo.optString("key");
											String val = joo.optString("val");
											if (!TextUtils.isEmpty(key)
													&& !TextUtils
															.isEmpty(val)) {
												// Example:
												// {"code":1,"list":[{"key":"Live","val":"123"}]}
												// stores "123" as the live id, which setMenu later
												// parses for a newly created FragmentCity.
												if ("shopright"
														.equalsIgnoreCase(key)) {
													Parameter
															.setUriMall(
																	false,
																	val);
												} else if ("shopcart"
														.equalsIgnoreCase(key)) {
													Parameter
															.setUriShoppingCar(
																	false,
																	val);
												} else if ("discount"
														.equalsIgnoreCase(key)) {
													Parameter
															.setUriMyDaijinquan(
																	false,
																	val);
												} else if ("mycoin"
														.equalsIgnoreCase(key)) {
													Parameter
															.setUriMyFuBi(
																	false,
																	val);
												} else if ("coindesc"
														.equalsIgnoreCase(key)) {
													Parameter
															.setUriFuBiDes(
																	false,
																	val);
												} else if ("feedback"
														.equalsIgnoreCase(key)) {
													Parameter
															.setUriFeedback(
																	false,
																	val);
												} else if ("about"
														.equalsIgnoreCase(key)) {
													Parameter
															.setUriAbout(
																	false,
																	val);
												} else if ("agreement"
														.equalsIgnoreCase(key)) {
												} else if ("live".equalsIgnoreCase(key)) {
													// 光镐城市接口对接
													Parameter
															.setUriLiveId(
																	false,
																	val);
												} else if ("myorder"
														.equalsIgnoreCase(key)) {
													// 订单列表
													Parameter
															.setUriMyOrder(
																	false,
																	val);
												} else if ("welfare"
														.equalsIgnoreCase(key)) {
													// 光镐城市-物业
													Parameter
															.setUriWelfare(
																	false,
																	val);
												} else if ("qrcode"
														.equalsIgnoreCase(key)) {
													// 扫码
													Parameter
															.setUriQrcode(
																	false,
																	val);
												} else if ("myqna"
														.equalsIgnoreCase(key)) {
													// 问答
													Parameter
															.setUriMyqna(
																	false,
																	val);
												} else if ("vodabout"
														.equalsIgnoreCase(key)) {
													// 点播关于我们
													Parameter
															.setUriVodabout(
																	false,
																	val);
												} else if ("myvod"
														.equalsIgnoreCase(key)) {
													// 点播我的影院
													Parameter
															.setUriMyvod(
																	false,
																	val);
												} else if ("myfeedback"
														.equalsIgnoreCase(key)) {
													// 投诉记录
													Parameter
															.setMyfeedback(
																	false,
																	val);
												} else if ("uploadpic"
														.equalsIgnoreCase(key)) {
													// 图片上传接口
													Parameter
															.setUploadpic(
																	false,
																	val);
												} else if ("uploadvideo"
														.equalsIgnoreCase(key)) {
													// 视频上传接口
													Parameter
															.setUploadvideo(
																	false,
																	val);
												} else if ("uploadagreement"
														.equalsIgnoreCase(key)) {
													// 上传终端协议页面
													Parameter
															.setUploadagreement(
																	false,
																	val);
												} else if ("shareicon"
														.equalsIgnoreCase(key)) {
													// 分享icon
													Parameter
															.setUriShareIcon(
																	false,
																	val);
												} else if ("broadcastshare"
														.equalsIgnoreCase(key)) {
													// 广播分享
													Parameter
															.setUriRadioShare(
																	false,
																	val);
												}
											}
										}
									}
								}
							}
							
							// Saving happens whenever the body parses as a JSON object, even when
							// code is not 1. A parse failure or I/O error jumps to the catch and
							// skips it.
							Parameter.save();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// also closes the connection of a body that failed to read or parse
					if (client != null) {
						client.getConnectionManager().shutdown();
					}
				}
			}
		}, "initUrl").start();
	}

	private void checkMenuImg() {
	}

	/**
	 * Builds a new bean carrying only the menu enum and a fixed id: 10 gives -9992, 11 gives -9991
	 * and 12 gives -9993. These are the same ids onNewIntent accepts. Because setMenu looks
	 * fragments up by id, repeated calls reuse the cached fragment. Any other value returns null,
	 * which setMenu ignores.
	 */
	private ColumnBean getColumnBeanByMenu(int menu) {
		int id = -1;
		switch (menu) {
		case 10:
			id = -9992;
			break;
		case 11:
			id = -9991;
			break;
		case 12:
			id = -9993;
		default:
			break;
		}

		ColumnBean columnBean = null;

		if (id != -1) {
			columnBean = new ColumnBean();
			columnBean.setMenuEnum(menu);
			columnBean.setId(id);
		}

		return columnBean;
	}

	/**
	 * EventBus calls this on the main thread for posted EventAction objects. A tag matching the
	 * shake-jump message, ignoring case, switches to the built-in column 11.
	 */
	public void onEventMainThread(EventAction actiontag) {
		if ("e_message_radio_jump_shake"
				.equalsIgnoreCase(actiontag.getMessageTag())) {
			setMenu(getColumnBeanByMenu(11));
		}
	}

}
