/*
 * Inflates the city layout once in the constructor, looks up its count and unit text views, its
 * linear container and two buttons, and returns the root view from getMainView. The drawer-change
 * image passes each click straight to the SlidingMenuClickListener given at construction. The
 * lifecycle and key methods have empty bodies.
 */
package com.telnozo.view.city;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnozo.quanzhou.R;
import com.telnozo.tmain.SlidingMenuClickListener;

public class CityView {
	private static final String TAG = "CityView";
	
	private View mMainView = null;	
	private LinearLayout mLinearLayout = null;	
	private TextView mFubiCount = null;
	private TextView mFubiUnit = null;

	private Context mContext;
	private SlidingMenuClickListener mListener;
	private Button mButton;
	private ImageView mDrawerChangeBtn;

	public CityView(final Context context,
			final SlidingMenuClickListener listener) {
		this.mContext = context;
		this.mListener = listener;
		// Inflated without a parent, so the layout's root parameters only take effect once the
		// caller adds the view to a container.
		mMainView = LayoutInflater.from(context).inflate(R.layout.city, null);	
		
		// 美分
		mFubiCount = (TextView) mMainView.findViewById(R.id.fubi);
		// 美分单位
		mFubiUnit = (TextView) mMainView.findViewById(R.id.fubi_unit);
		mLinearLayout = (LinearLayout) mMainView.findViewById(R.id.linear);
		mButton = (Button) mMainView.findViewById(R.id.hotface2face);
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		// 切换分栏按钮
		mDrawerChangeBtn = (ImageView) mMainView.findViewById(R.id.drawer_change_btn);
		mDrawerChangeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.click();
			}
		});
	}

	
	public View getMainView() {
		return mMainView;
	}

	public void onDestroy() {
	};
	public void onStop() {
	};
	public void onResume() {
	}
	public void onKeyDown(int keyCode) {
	}
}
