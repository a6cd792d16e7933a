/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib): a drawer that keeps a menu view
 * behind the content view. Showing the menu moves the content aside so that only the behind offset of it stays
 * on screen; a tap on that strip, or a drag back, closes it. When closed, a sideways drag from the edge (touch mode
 * margin) or from anywhere (full screen) opens it. attachToActivity moves an activity's content into the drawer.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    /** the menu is on the left of the content */
    public static final int LEFT = 0;
    /** the menu is on the right of the content */
    public static final int RIGHT = 1;

    /** a drag from the content's edge opens the menu */
    public static final int TOUCHMODE_MARGIN = 0;
    /** a drag from anywhere on the content opens the menu */
    public static final int TOUCHMODE_FULLSCREEN = 1;
    /** the menu opens only from code */
    public static final int TOUCHMODE_NONE = 2;

    /** attachToActivity: the drawer takes the place of the activity's content view */
    public static final int SLIDING_CONTENT = 1;

    public interface OnOpenedListener {
        void onOpened();
    }

    private final FrameLayout mBehind;
    private final FrameLayout mAbove;
    private View mMenu;
    private int mMode = LEFT;
    private int mTouchMode = TOUCHMODE_MARGIN;
    private int mBehindOffset;
    private boolean mMenuShowing;
    private OnOpenedListener mOnOpenedListener;

    private final int mTouchSlop;
    private final int mMarginWidth;
    private float mDownX;
    private float mDownY;
    private boolean mDragging;
    private boolean mDownOnOpenContent;

    public SlidingMenu(Context context) {
        super(context);
        mBehind = new FrameLayout(context);
        mAbove = new FrameLayout(context);
        addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mBehind.setVisibility(View.INVISIBLE);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMarginWidth = (int) (48 * context.getResources().getDisplayMetrics().density);
    }

    /** Moves the activity's content views into this drawer and puts the drawer in their place. */
    public void attachToActivity(Activity activity, int slideStyle) {
        // Any other style throws in this stub. The SlidingMenu library also accepts
        // SLIDING_WINDOW, which attaches the drawer to the window's decor view instead of the
        // content view.
        if (slideStyle != SLIDING_CONTENT) {
            throw new IllegalArgumentException("only SLIDING_CONTENT is supported");
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            mAbove.addView(child);
        }
        content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutRes) {
        setMenu(LayoutInflater.from(getContext()).inflate(layoutRes, mBehind, false));
    }

    public void setMenu(View view) {
        mBehind.removeAllViews();
        mMenu = view;
        mBehind.addView(view);
    }

    public View getMenu() {
        return mMenu;
    }

    public void setMode(int mode) {
        // LEFT_RIGHT, which puts a menu on each side, is refused here with
        // IllegalArgumentException. The library accepts it and throws IllegalStateException only
        // for other values.
        if (mode != LEFT && mode != RIGHT) {
            throw new IllegalArgumentException("mode must be LEFT or RIGHT");
        }
        mMode = mode;
        updateBehind();
        if (mMenuShowing) {
            setContentOffset(openOffset());
        }
    }

    public void setTouchModeAbove(int touchMode) {
        // This stub stores the value unchecked. The library throws IllegalStateException for
        // anything other than the three TOUCHMODE constants.
        mTouchMode = touchMode;
    }

    /** How much of the content (px) stays visible while the menu shows. */
    public void setBehindOffset(int offset) {
        mBehindOffset = offset;
        updateBehind();
        if (mMenuShowing) {
            setContentOffset(openOffset());
        }
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        mOnOpenedListener = listener;
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    public void showMenu() {
        mBehind.setVisibility(View.VISIBLE);
        // Here the content jumps to its open place at once, and onOpened runs before showMenu
        // returns. The library's showMenu() slides the content with an animation and calls
        // onOpened only when the slide ends.
        setContentOffset(openOffset());
        if (!mMenuShowing) {
            mMenuShowing = true;
            if (mOnOpenedListener != null) {
                mOnOpenedListener.onOpened();
            }
        }
    }

    public void showContent() {
        mMenuShowing = false;
        setContentOffset(0);
        mBehind.setVisibility(View.INVISIBLE);
    }

    /** The menu fills the width except the behind offset on the content's side. */
    private void updateBehind() {
        LayoutParams lp = (LayoutParams) mBehind.getLayoutParams();
        lp.leftMargin = mMode == RIGHT ? mBehindOffset : 0;
        lp.rightMargin = mMode == LEFT ? mBehindOffset : 0;
        mBehind.setLayoutParams(lp);
    }

    /** The content's x shift when open: positive for a left menu, negative for a right one. */
    private int openOffset() {
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int shift = Math.max(0, width - mBehindOffset);
        return mMode == LEFT ? shift : -shift;
    }

    private void setContentOffset(float x) {
        mAbove.setTranslationX(x);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mMenuShowing) {
            setContentOffset(openOffset());
        }
    }

    // ---- touch: a drag opens or closes, a tap on the visible content strip closes ----

    private boolean isOnOpenContent(float x) {
        float left = mAbove.getLeft() + mAbove.getTranslationX();
        return x >= left && x < left + mAbove.getWidth();
    }

    private boolean canStartOpening(float x) {
        if (mTouchMode == TOUCHMODE_FULLSCREEN) {
            return true;
        }
        if (mTouchMode == TOUCHMODE_MARGIN) {
            return mMode == LEFT ? x <= mMarginWidth : x >= getWidth() - mMarginWidth;
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = ev.getX();
            mDownY = ev.getY();
            mDragging = false;
            mDownOnOpenContent = mMenuShowing && isOnOpenContent(ev.getX());
            // while open, the content strip takes no touches of its own: a tap there closes the menu
            return mDownOnOpenContent;
        case MotionEvent.ACTION_MOVE:
            if (!mDragging && startsDrag(ev)) {
                mDragging = true;
            }
            return mDragging;
        default:
            return false;
        }
    }

    private boolean startsDrag(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        if (Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(dy)) {
            return false;
        }
        boolean towardsOpen = mMode == LEFT ? dx > 0 : dx < 0;
        if (mMenuShowing) {
            return !towardsOpen && mDownOnOpenContent;
        }
        return towardsOpen && canStartOpening(mDownX);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int open = openOffset();
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // reached only when no child took the touch
            return mDownOnOpenContent || (!mMenuShowing && canStartOpening(ev.getX()));
        case MotionEvent.ACTION_MOVE:
            if (!mDragging && startsDrag(ev)) {
                mDragging = true;
            }
            if (mDragging) {
                mBehind.setVisibility(View.VISIBLE);
                float x = (mMenuShowing ? open : 0) + ev.getX() - mDownX;
                setContentOffset(open > 0 ? Math.max(0, Math.min(open, x)) : Math.min(0, Math.max(open, x)));
            }
            return mDragging || mDownOnOpenContent;
        case MotionEvent.ACTION_UP:
            if (mDragging) {
                // settles on whichever side the content was dragged past half way to
                if (Math.abs(mAbove.getTranslationX()) > Math.abs(open) / 2f) {
                    showMenu();
                } else {
                    showContent();
                }
            } else if (mDownOnOpenContent) {
                showContent();
            }
            mDragging = false;
            return true;
        case MotionEvent.ACTION_CANCEL:
            if (mDragging) {
                if (mMenuShowing) {
                    showMenu();
                } else {
                    showContent();
                }
            }
            mDragging = false;
            return true;
        default:
            return mDragging;
        }
    }
}
