/*
 * Stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview, early API whose onMenuItemClick returns
 * void): a ListView whose rows each get a menu from the SwipeMenuCreator. A horizontal swipe left on a row slides
 * its content aside and reveals the menu buttons on the right (onSwipeStart/onSwipeEnd report the row's position);
 * a tap on a button calls onMenuItemClick(position, menu, index) and closes the row. A touch anywhere else closes
 * an open row first. The adapter given to setAdapter is wrapped so that each row view carries its menu.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private OnSwipeListener mOnSwipeListener;

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private int mTouchPosition;
    private RowLayout mTouchRow;
    private RowLayout mOpenRow;
    private float mStartOffset;
    private boolean mSwiping;
    private boolean mSwallowGesture;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mOpenRow = null;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        mOnSwipeListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = ev.getX();
            mDownY = ev.getY();
            mSwiping = false;
            mTouchPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
            View child = getChildAt(mTouchPosition - getFirstVisiblePosition());
            mTouchRow = child instanceof RowLayout ? (RowLayout) child : null;
            // a touch outside the open row's buttons only closes that row
            mSwallowGesture = mOpenRow != null
                    && (mTouchRow != mOpenRow || !mOpenRow.isOnMenu(ev.getX() - mOpenRow.getLeft()));
            if (mSwallowGesture) {
                mOpenRow.setOffset(0);
                mOpenRow = null;
                return true;
            }
            mStartOffset = mTouchRow != null ? mTouchRow.getOffset() : 0;
            break;
        case MotionEvent.ACTION_MOVE:
            if (mSwallowGesture) {
                return true;
            }
            float dx = ev.getX() - mDownX;
            if (!mSwiping && mTouchRow != null && mTouchRow.getMenuWidth() > 0
                    && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)
                    && (dx < 0 || mStartOffset < 0)) {
                mSwiping = true;
                // the list and the row's children lose this gesture (no scroll, no item click)
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
                if (mOnSwipeListener != null) {
                    mOnSwipeListener.onSwipeStart(mTouchPosition);
                }
            }
            if (mSwiping) {
                mTouchRow.setOffset(Math.max(-mTouchRow.getMenuWidth(), Math.min(0, mStartOffset + dx)));
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mSwallowGesture) {
                mSwallowGesture = false;
                return true;
            }
            if (mSwiping) {
                mSwiping = false;
                // opens when dragged past half the menu's width
                boolean open = -mTouchRow.getOffset() > mTouchRow.getMenuWidth() / 2f;
                mTouchRow.setOffset(open ? -mTouchRow.getMenuWidth() : 0);
                mOpenRow = open ? mTouchRow : null;
                if (mOnSwipeListener != null) {
                    mOnSwipeListener.onSwipeEnd(mTouchPosition);
                }
                return true;
            }
            break;
        default:
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void onMenuButtonClick(RowLayout row, int index) {
        row.setOffset(0);
        if (mOpenRow == row) {
            mOpenRow = null;
        }
        if (mOnMenuItemClickListener != null) {
            mOnMenuItemClickListener.onMenuItemClick(row.mPosition, row.mMenu, index);
        }
    }

    /** A row: the adapter's view in front, the menu buttons behind it on the right. */
    private class RowLayout extends FrameLayout {
        View mContent;
        SwipeMenu mMenu;
        LinearLayout mMenuView;
        int mMenuWidth;
        int mPosition;
        float mOffset;

        RowLayout(Context context) {
            super(context);
        }

        void setContent(View content) {
            if (mContent != null) {
                removeView(mContent);
            }
            mContent = content;
            ViewGroup.LayoutParams lp = content.getLayoutParams();
            addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT,
                    lp != null ? lp.height : LayoutParams.WRAP_CONTENT));
        }

        void setMenu(SwipeMenu menu) {
            mMenu = menu;
            mMenuView = new LinearLayout(getContext());
            mMenuView.setOrientation(LinearLayout.HORIZONTAL);
            List<SwipeMenuItem> items = menu.getMenuItems();
            mMenuWidth = 0;
            for (int i = 0; i < items.size(); i++) {
                SwipeMenuItem item = items.get(i);
                mMenuView.addView(createButton(item, i),
                        new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
                mMenuWidth += item.getWidth();
            }
            addView(mMenuView, new LayoutParams(mMenuWidth, LayoutParams.MATCH_PARENT, Gravity.END));
            setOffset(0);
        }

        /**
         * Only the background and the title are drawn here. The library's button also shows the
         * item's icon.
         */
        private View createButton(SwipeMenuItem item, final int index) {
            TextView button = new TextView(getContext());
            Drawable bg = item.getBackground();
            if (bg != null && bg.getConstantState() != null) {
                bg = bg.getConstantState().newDrawable();
            }
            button.setBackground(bg);
            button.setGravity(Gravity.CENTER);
            button.setText(item.getTitle());
            if (item.getTitleSize() > 0) {
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            }
            if (item.getTitleColor() != 0) {
                button.setTextColor(item.getTitleColor());
            }
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMenuButtonClick(RowLayout.this, index);
                }
            });
            return button;
        }

        int getMenuWidth() {
            return mMenuView == null ? 0 : mMenuWidth;
        }

        float getOffset() {
            return mOffset;
        }

        /** offset 0 = closed, -menu width = fully open */
        void setOffset(float offset) {
            mOffset = offset;
            if (mContent != null) {
                mContent.setTranslationX(offset);
            }
            if (mMenuView != null) {
                mMenuView.setTranslationX(mMenuWidth + offset);
            }
        }

        boolean isOnMenu(float x) {
            return mMenuView != null && x >= getWidth() + mOffset;
        }
    }

    /** Wraps the app's adapter: each row view is a RowLayout holding the app's view and the row's menu. */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowLayout row = convertView instanceof RowLayout ? (RowLayout) convertView : null;
            View content = mAdapter.getView(position, row != null ? row.mContent : null, parent);
            if (row == null) {
                row = new RowLayout(parent.getContext());
            }
            if (row.mContent != content) {
                row.setContent(content);
            }
            if (row.mMenu == null && mMenuCreator != null) {
                SwipeMenu menu = new SwipeMenu(getContext());
                mMenuCreator.create(menu);
                row.setMenu(menu);
            }
            row.mPosition = position;
            // a rebound row starts closed
            if (mOpenRow == row) {
                mOpenRow = null;
            }
            row.setOffset(0);
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }
    }
}
