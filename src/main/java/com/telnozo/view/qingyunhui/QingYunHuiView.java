/*
 * Inflates the QingYunHui layout once, in the constructor. It shows the column title when one is
 * given and wires the drawer button to the menu listener. Callers take the inflated root from
 * getMainView.
 */
package com.telnozo.view.qingyunhui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.telnozo.cms.column.ColumnBean;
import com.telnozo.quanzhou.R;
import com.telnozo.tmain.SlidingMenuClickListener;

/**
 * The "QingYunHui" page: a title bar with the column's title and the drawer button, and the
 * bottom bar that FragmentQingYunHui binds. Its lifecycle calls have nothing to do.
 */
public class QingYunHuiView {
	private View mMainView = null;

	public QingYunHuiView(Context context, final SlidingMenuClickListener listener, ColumnBean columnBean) {
		mMainView = LayoutInflater.from(context).inflate(R.layout.qingyunhui, null);
		TextView title = (TextView) mMainView.findViewById(R.id.tv_qingyunhui_title);
		// With no column, or a column without a title, the layout's own title text stays.
		if (columnBean != null && columnBean.getTitle() != null) {
			title.setText(columnBean.getTitle());
		}
		mMainView.findViewById(R.id.drawer_change_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null listener makes the drawer button do nothing.
				if (listener != null) {
					listener.click();
				}
			}
		});
	}

	public View getMainView() {
		return mMainView;
	}

	public void onDestroy() {
	}

	public void onStop() {
	}

	public void onResume() {
	}

	public void onKeyDown(int keyCode) {
	}
}
