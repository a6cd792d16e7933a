/*
 * Drives a swipeable banner of up to six image slides inside a supplied layout, with a caption and
 * a circle page indicator. A caller hands media items, titles and image URLs to setImageUriList,
 * which inflates one page holder per URL and resets the pager to page 0. The pager adapter then
 * requests each page's image when the page is instantiated, and the load callback maps the URL
 * back to a page index to show or hide that page's progress bar. Selecting a page updates the
 * caption, and tapping a slide opens a screen chosen by the media item's type. One lock object
 * guards the lists these paths share.
 */
package com.telnozo.tmain;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.base.util.BitmapHelp;
import com.base.viewpagerindicator.CirclePageIndicator;
import com.base.viewpagerindicator.PageIndicator;
import com.base.widget.ViewPagerInListView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.telnozo.cms.media.MediaBean;
import com.telnozo.quanzhou.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class ImageSlide 
{
    private static final String TAG = "ImageSlide";
    /**
     * Pages come only from mPagerAdapter, and the view groups passed to addViewGroup are forwarded
     * to it as well.
     */
    private ViewPagerInListView mViewPager = null;
    // page view holders
    private ArrayList<ItemHolder> mViewPagerList = new ArrayList<ItemHolder>();
    // image urls
    private ArrayList<String> mImageUriList = new ArrayList<String>();
    // titles
    private ArrayList<String> mTitleList = new ArrayList<String>();
    // media items
    private ArrayList<MediaBean> mMediaList = new ArrayList<MediaBean>();
    /**
     * Lock taken by the list swap, the list clear, caption updates, progress toggling, URL lookup
     * and the adapter's count and instantiate calls, so a list replacement cannot interleave with
     * those reads.
     */
    private Object mSyncObj = new Object();
    /**
     * The default 480x276 is replaced in the constructor by the screen width and width*35/64, e.g.
     * 1080 px wide gives 37800/64 = 590 px high after integer division.
     */
    private int mWidth = 480;
    private int mHeight = 276;
    /**
     * Shared by every image load: the max size caps decoded bitmaps at the slide area, and the
     * same drawable is shown while loading and on failure.
     */
    private BitmapDisplayConfig mDisplayConfig = null;
    private SlidingMenu mSlidingMenu = null;
    private TextView mViewText = null;
    private View mMainView = null;
    
    /**
     * Mirrors the groups registered with the pager through addViewGroup and removeViewGroup.
     */
    private List<ViewGroup> mViewGroupList = new ArrayList<ViewGroup>();

    /**
     * The passed view must contain the imageslide, viewpager, text and indicator ids. The slide
     * size is computed before the adapter is set, so the display config and layout params already
     * hold it.
     */
    public ImageSlide(View view) 
    {
        mMainView = view.findViewById(R.id.imageslide);
        
        mViewPager = (ViewPagerInListView)view.findViewById(R.id.viewpager);
        mViewText = (TextView)view.findViewById(R.id.text);
        // slide height keeps a 64:35 ratio to the screen width
        mWidth = mViewPager.getContext().getResources().getDisplayMetrics().widthPixels;
        mHeight = mWidth*35/64;
        mDisplayConfig = new BitmapDisplayConfig();
        mDisplayConfig.setBitmapMaxSize(new BitmapSize(mWidth, mHeight)); 
        mDisplayConfig.setLoadingDrawable(mMainView.getResources().getDrawable(R.drawable.home_default));
        mDisplayConfig.setLoadFailedDrawable(mMainView.getResources().getDrawable(R.drawable.home_default));
        
        // When params are null the size is not applied here; initSize performs the same assignment
        // once they exist.
        if(mViewPager.getLayoutParams() != null)
        {
            mViewPager.getLayoutParams().height = mHeight;
            mViewPager.getLayoutParams().width = mWidth;
        }
        // The adapter counts mViewPagerList, which is empty until setImageUriList runs, so the
        // pager starts with zero pages.
        mViewPager.setAdapter(mPagerAdapter);   
        // The caption listener is attached through the indicator after the indicator is bound to
        // the pager.
        PageIndicator indicator = (CirclePageIndicator)view.findViewById(R.id.indicator);
        indicator.setViewPager(mViewPager);
        indicator.setOnPageChangeListener(mOnPageChangeListener);
     }
    
    /**
     * A null group is ignored. The same group added twice is stored twice, because ArrayList.add
     * does not check for duplicates.
     */
    public void addViewGroup(ViewGroup groupView)
    {
        if(null != groupView)
        {
            mViewGroupList.add(groupView);
            if(null != mViewPager)
            {
                mViewPager.addViewGroup(groupView);  
            }
        } 
    }
    
    /**
     * ArrayList.remove drops only the first matching entry.
     */
    public void removeViewGroup(ViewGroup groupView)
    {        
        if(null != groupView)
        {
            mViewGroupList.remove(groupView);
            if(null != mViewPager)
            {
                mViewPager.removeViewGroup(groupView);  
            }
        } 
    }
    
    public void initSize()
    {
        if(mViewPager.getLayoutParams() != null)
        {
            mViewPager.getLayoutParams().height = mHeight;
            mViewPager.getLayoutParams().width = mWidth;
        }
    }
    
    public View getMainView()
    {
        return mMainView;
    }
    
    /**
     * An out-of-range position leaves the caption unchanged. For example, with 6 pages and 4
     * titles, pages 4 and 5 keep the previous text. The title list can be null because
     * setImageUriList stores it as given.
     */
    private void setText(int position)
    {
        if(mViewText != null && mTitleList != null)
        {
            synchronized (mSyncObj) 
            {
                if(position >= 0 && position < mTitleList.size())
                {
                    mViewText.setText(mTitleList.get(position));
                }
            }
        }
    }
    
    public void setSlidingMenu(SlidingMenu slidingMenu)
    {
        mSlidingMenu = slidingMenu;
    }
    
    // at most 6 slides are shown
    public void  setImageUriList(ArrayList<MediaBean> mediaList,ArrayList<String> titleList,ArrayList<String> imageUriList) 
    {
        // A null URL list changes nothing. The media and title lists are stored without checks,
        // and all three are read by the same page index, so they are expected to line up.
        if(null != imageUriList)
        {
            synchronized (mSyncObj) 
            {
                mMediaList = mediaList;
                mTitleList = titleList;
                mImageUriList = imageUriList;
                
                mViewPagerList.clear();
                
                LayoutInflater inflater = LayoutInflater.from(mViewPager.getContext());
                // For example, 9 URLs give pages 0 to 5, while URL lookups in the callback still
                // search all 9 entries.
                for(int i=0; i<mImageUriList.size() && i<6; i++)
                {
                    ItemHolder holder = new ItemHolder();
                    // The page is inflated without a parent, and ViewUtils.inject fills the
                    // holder's annotated fields from it by id.
                    ViewUtils.inject(holder, inflater.inflate(R.layout.image_slide_fragment, null));
                    // onClick reads this tag back to pick the media item for the tapped slide.
                    holder.view.setTag(i);
                    holder.view.setOnClickListener(mOnClickListener);
                    holder.view.setOnLongClickListener(mOnLongClickListener);
                    mViewPagerList.add(holder);
                }
                // Because getItemPosition returns POSITION_NONE, this makes the pager drop the old
                // pages and instantiate the new ones.
                mPagerAdapter.notifyDataSetChanged();
                // After a reset the pager, its indicator and the caption show page 0.
                mViewPager.setCurrentItem(0, false);
                setText(0);
            }
        }
    }
    
    /**
     * Empties the URL and holder lists in place but keeps titles and media. The URL list is the
     * reference passed to setImageUriList, so the caller's list is cleared too.
     */
    public void clearUriList()
    {
        synchronized (mSyncObj)
        {
            mImageUriList.clear();
            mViewPagerList.clear();
            mPagerAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Runs inside instantiateItem's lock, so each time the pager creates a page, that page's image
     * is requested again.
     */
    private void refreshImage(int position)
    {
        if(position >= 0 && position < mViewPagerList.size())
        {
            ItemHolder holder = mViewPagerList.get(position);
            BitmapHelp.getBitmapUtils(mViewPager.getContext().getApplicationContext())
                    .display(holder.imageView, mImageUriList.get(position), mDisplayConfig, mCallBack);
        }
    }
    
    private void showProgress(int position)
    {
        synchronized (mSyncObj)
        {
            if(position >= 0 && position < mViewPagerList.size())
            {
                mViewPagerList.get(position).progressBar.setVisibility(View.VISIBLE);
            }
        }
    }
    
    private void hideProgress(int position)
    {
        synchronized (mSyncObj)
        {
            if(position >= 0 && position < mViewPagerList.size())
            {
                mViewPagerList.get(position).progressBar.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Returns the first matching index, so when two pages share a URL only the first page's
     * progress bar is toggled by the callback.
     */
    private int getIndexByUri(String uri)
    {
        if(null != uri)
        {
            synchronized (mSyncObj)
            {
                for(int i=0; i<mImageUriList.size(); i++)
                {
                    if(uri.equals(mImageUriList.get(i)))
                    {
                        return i;
                    }
                }
            }
        }
        return -1;
    }
    
    /**
     * Filled by ViewUtils.inject. The root view carries R.id.main, which is the id onClick
     * switches on.
     */
    private class ItemHolder
    {   
        @ViewInject(R.id.main) View view = null;
        @ViewInject(R.id.image) ImageView imageView = null;
        @ViewInject(R.id.progress)  ProgressBar progressBar = null;
    }

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() 
    {
        public void onPageScrollStateChanged(int state) 
        {
            
        }

        public void onPageScrolled(int position, float value, int offsetPixels)
        {
                
        }

        public void onPageSelected(int position) 
        {
            setText(position);
        }
      };

    /**
     * Returning true consumes the long press, so no click follows it.
     */
    private View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener()
    {
        @Override
        public boolean onLongClick(View v) 
        {
            
            return true;
        }
        
    };
      
    private View.OnClickListener mOnClickListener = new View.OnClickListener() { 
        
        @Override
        public void onClick(View v) 
        { 
            switch(v.getId())
            {
                case R.id.main:
                {
                    // position of the clicked slide
                    int position = 0;
                    try
                    {
                        // If the tag is not an Integer, the cast exception is caught and position
                        // stays 0, opening the first media item.
                        position = (Integer)v.getTag();
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                    
                    if(position >= 0 && mMediaList != null && position < mMediaList.size())
                    {
                        Intent intent = null;
                        MediaBean bean = mMediaList.get(position);
                        // A null bean is logged and breaks out of the outer switch without
                        // starting anything.
                        if(null == bean)
                        {
                            Log.e(TAG,"bean == null");
                            break;
                        }
                        
                        // open the screen that matches the media type
                        switch(bean.getType())
                        {
                            // The article screen receives the bean under the key mediaBean, while
                            // the other three types use mediabean. An unmatched type leaves intent
                            // null and nothing opens.
                            case MediaBean.TYPE_ARTICLE:
                            {
                                intent = new Intent(v.getContext(),ActivityDetail.class);
                                intent.putExtra("mediaBean",bean); 
                            }
                            break;
                            case MediaBean.TYPE_VIDEO:
                            {
                                intent = new Intent(v.getContext(), ActivityPlayer.class);
                                intent.putExtra("mediabean", bean);
                            }
                            break;
                            case MediaBean.TYPE_PICTURES:
                            {
                                intent = new Intent(v.getContext(),ActivityImageShow.class);
                                intent.putExtra("mediabean", bean);
                            }
                            break;
                            case MediaBean.TYPE_TOPIC:
                            {
                                intent = new Intent(v.getContext(),ActivityTopic.class);
                                intent.putExtra("mediabean", bean);
                            }
                            break;
                        }
                        
                        if(null != intent)
                        {
                            v.getContext().startActivity(intent);
                            
                            Activity ac = null;
                            try
                            {
                                // When the view's context is not an Activity, the cast fails, the
                                // exception is caught and the slide transition is skipped.
                                ac = (Activity)v.getContext();
                            }
                            catch(Exception e)
                            {
                                e.printStackTrace();
                            }
                            if(null != ac)
                            {
                                ac.overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left); 
                            }
                        }
                    }
                }
                break;	
            }            
       }
    };
    
    private BitmapLoadCallBack<ImageView> mCallBack = new BitmapLoadCallBack<ImageView>() 
    {
        @Override
        public void onLoadCompleted(ImageView imageView, String uri, Bitmap bitmap, BitmapDisplayConfig displayConfig, BitmapLoadFrom loadFrom) 
        { 
            // The index is used only when uri is non-null. It stays -1 if the URL is no longer in
            // the list, for example after clearUriList.
            int index = 0;
            if(null != uri)
            {
                index = getIndexByUri(uri);
                
                if(-1 != index)
                {
                    hideProgress(index);
                }
            }
            
            // The bitmap is set on the view given to the callback, whether or not the URL still
            // maps to a page.
            imageView.setImageBitmap(bitmap);    
        }

        @Override
        public void onLoadFailed(ImageView imageView, String uri, Drawable drawable) 
        {
            int index = 0;
            if(null != uri)
            {
                index = getIndexByUri(uri);
                
                if(-1 != index)
                {
                    hideProgress(index);
                }
            }
            imageView.setImageDrawable(drawable);   
            
        }
        
        @Override
        public void onLoading(ImageView container, String uri, BitmapDisplayConfig config,
                long total, long current) 
        {
            int index = 0;
            if(null != uri)
            {
                index = getIndexByUri(uri);
                
                if(-1 != index)
                {
                    // Progress shows while bytes remain. For example, total 2000 and current 500
                    // shows the bar, and current 2000 hides it.
                    if(current < total)
                    {
                        showProgress(index);
                    }
                    else
                    {
                        hideProgress(index);
                    }
                }
            }
        }
    }; 
    
    private PagerAdapter mPagerAdapter = new PagerAdapter() 
    {
        @Override
        public boolean isViewFromObject(View view, Object object) 
        {
            // instantiateItem returns the page view itself, so identity comparison is enough.
            return view == object;
        }
        
        @Override
        public int getCount() 
        {
            synchronized (mSyncObj)
            {
                // Runs under the lock, so the count reflects a completed list swap.
                return (mViewPagerList == null) ? 0 : (mViewPagerList.size());
            }
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) 
        {
            // Only the view is detached; its holder stays in mViewPagerList and the same view is
            // added back when the page is created again.
            container.removeView((View) object);
        }
        
        @Override
        public int getItemPosition(Object object) 
        {             
                // POSITION_NONE makes every notifyDataSetChanged rebuild all pages instead of
                // keeping existing ones.
                return POSITION_NONE;
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            synchronized (mSyncObj)
            {
                refreshImage(position);
                // addView throws IllegalStateException for a child that already has a parent, so
                // an attached page view is returned without being added again.
                if(mViewPagerList.get(position).view.getParent() == null)
                {
                  container.addView(mViewPagerList.get(position).view);
                }
                
                return mViewPagerList.get(position).view;
            }
        }
    };
}
