/*
 * Builds a panel for picking an episode (serial number) of a media item. The constructor inflates
 * the layout and, when the provider has a non-empty serialList, fills a horizontal strip with page
 * labels of PAGESIZE entries each. For meta 2, a grid shows the numbers of the chosen page, which
 * setCurList rebuilds into mListSerilGrid; otherwise a list shows serialList entries offset by the
 * page index. Clicking a number other than the current one stores it in mSerial and sends message
 * 18 to the outer handler with the number in arg1. Both adapters read mSerial to paint the current
 * entry yellow, and notifyDataChanged refreshes whichever adapter the meta selects.
 */
package com.base.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.base.widget.HorizontalListView;
import com.base.widget.HorizontalListViewAdapter;
import com.telnozo.quanzhou.R;
import com.telnozo.sdk.media.MediaBean;
import com.telnozo.sdk.util.Tools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户选集业务类
 *
 */
public class SerialSelectView {
	private static final String 	TAG = SerialSelectView.class.getSimpleName();
	
	private DetailProvider 			mDetailProvider = null;
	
	private MediaBean 				mBean = null;
	/**
	 * Serial currently marked as playing; a click never stores -1 here, because -1 means no valid
	 * number was found.
	 */
	private int 					mSerial = 0;
	
	private View 					mMainView = null;
	private Handler					mHandlerOut = null;

	private HorizontalListView 		mHorizontalListView= null;
	private ListView 				mListView= null;
	private GridView 				mGridView= null;
	
	private HorizontalListViewAdapter 	mAdapterHorizontal = null;
	/**
	 * Index of the selected page in the strip; the list adapter and the click handler add
	 * mIndexHozitontal * PAGESIZE to their page-relative positions to reach serialList.
	 */
	private int 						mIndexHozitontal = 0;
	
	/**
	 * Serial numbers of the current grid page, kept as strings and rebuilt by setCurList.
	 */
	private ArrayList<String> 			mListSerilGrid = new ArrayList<String>();
	/**
	 * Entries per page: 45 entries give the pages 1-20, 21-40 and 41-45.
	 */
	private static final int 			PAGESIZE = 20;
	
	/**
	 * Shared by the grid and the list: resolves the clicked row to a serial, then warns, ignores a
	 * repeat of the current serial, or asks the outer handler to play it.
	 */
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			int serial = -1;
			if (mDetailProvider !=null && mDetailProvider.serialList != null) {
				// the grid shows mListSerilGrid, the numbers of its page; the list shows serialList
				List<String> shown = parent == mGridView ? mListSerilGrid : mDetailProvider.serialList;
				// List positions are relative to the page, so with mIndexHozitontal 2, position 3
				// maps to serialList index 43; grid positions already index mListSerilGrid.
				int pos = parent == mGridView ? position : position + mIndexHozitontal * PAGESIZE;
				if (pos < shown.size())
					try { serial = Integer.parseInt(shown.get(pos)); } catch (Exception e) { }
			} 
			
			// Still -1 when provider data is absent, pos is past the end, or the entry is not
			// numeric.
			if (serial == -1) {
				Toast.makeText(mMainView.getContext(), R.string.no_serial_2play, Toast.LENGTH_LONG).show();
				Log.i(TAG, "onItemClick, serial == -1");
			} else if (serial == mSerial) {
				Log.i(TAG, "onItemClick, serial == mSerial = " + mSerial);
			} else {
				// do play task
				Message msg = Message.obtain();
				msg.what = 18;
				mSerial = serial;
				msg.arg1 = mSerial;
				mHandlerOut.sendMessage(msg);
				dismiss();
			}
			// Repaints in every case, so after a successful pick the new mSerial turns yellow and
			// the old one turns white.
			notifyDataChanged();
		}
	};
	// Adapter 
	private BaseAdapter mAdapterSerialList = new BaseAdapter() {
		@Override
		public int getCount() {
			// A full page when serialList reaches the end of the current page, else the remainder:
			// with 45 entries, pages 0 and 1 give 20, and page 2 gives 45 % 20 = 5.
			return mDetailProvider != null && mDetailProvider.serialList != null 																	
					? ( mDetailProvider.serialList.size() >= (mIndexHozitontal + 1) * PAGESIZE ? PAGESIZE : mDetailProvider.serialList.size() % PAGESIZE ) : 0;
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder holder = null;
			// Inflates and injects a row only once, then reuses the holder cached in the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mMainView.getContext()).inflate(
						R.layout.player_serial_group_item, null);
				holder = new ItemHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			
			// Falls back to serial 1 and an empty title; if the title lookup in urlBeanList (read
			// at the same index as serialList) throws, the already parsed serial is kept.
			int serial = 1;
			String title = "";
			if (mDetailProvider !=null && mDetailProvider.serialList != null) {
				int pos = position + mIndexHozitontal * PAGESIZE;
				if (pos < mDetailProvider.serialList.size()) {
					try { 
						serial = Integer.parseInt(mDetailProvider.serialList.get(pos));
						title = mDetailProvider.urlBeanList.get(pos).getTitle();
					} catch (Exception e) { }
				}
			}
			holder.textView.setText(serial + "  " + Tools.parseNull(title));
			if (serial == mSerial)
				holder.textView.setTextColor(Color.YELLOW);
			else
				holder.textView.setTextColor(Color.WHITE);
			return convertView;
		}
	};
	// Adapter
	private BaseAdapter mAdapterSerialGrid = new BaseAdapter() {
		@Override
		public int getCount() {
			return mListSerilGrid.size();
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mMainView.getContext()).inflate(
						R.layout.player_serial_item, null);
				holder = new ItemHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			
			// Same fallback to 1 when the entry is missing or not numeric.
			int serial = 1;
			if (position < mListSerilGrid.size())
				try { serial = Integer.parseInt(mListSerilGrid.get(position)); } catch(Exception e) { }
			holder.textView.setText("" + serial);
			
			if (serial == mSerial)
				holder.textView.setTextColor(Color.YELLOW);
			else
				holder.textView.setTextColor(Color.WHITE);
			return convertView;
		}
	};
	
	/**
	 * ViewUtils.inject fills textView from R.id.text in the inflated row.
	 */
	private class ItemHolder {
		@ViewInject(R.id.text)
		TextView 	textView = null;
	}
	
	/**
	 * Views are always inflated, but adapters and listeners are only attached when bean is set and
	 * serialList is non-empty, so without data the panel stays blank.
	 */
	public SerialSelectView(Context context, Handler handler, MediaBean bean, DetailProvider detailProvider, int serial) {
		mHandlerOut = handler;
		mBean = bean;
		mDetailProvider = detailProvider;
		mSerial = serial;
		
		mMainView = LayoutInflater.from(context).inflate(R.layout.player_serial_select, null);
		mHorizontalListView = (HorizontalListView) mMainView.findViewById(R.id.player_serial_horizontal_listview);
		mListView = (ListView) mMainView.findViewById(R.id.player_serial_listview);
		mGridView = (GridView) mMainView.findViewById(R.id.player_serial_gridview);
		
		boolean hasData = false;
		if (mBean != null && mDetailProvider != null && mDetailProvider.serialList != null && mDetailProvider.serialList.size() > 0) {
			hasData = true;
		}
		
		if (hasData) {
			mAdapterHorizontal = new HorizontalListViewAdapter(context,
					R.layout.player_serial_horizontal_item, R.id.horizontal_column_item_text,
					R.drawable.player_serial_thumbnail_bg, R.drawable.player_serial_thumbnail_bg, Color.YELLOW, Color.WHITE);
			mHorizontalListView.setAdapter(mAdapterHorizontal);
			
			ArrayList<String> list = new ArrayList<String>();
			// For meta 2, labels come from the numeric value of the last entry, not the list size:
			// a last entry of "45" gives "1 - 20", "21 - 40", "41 - 45", while "40" gives exactly
			// two labels. Integer.valueOf throws if that entry is not numeric.
			if (mBean.getMeta() == 2) {
				int size = Integer.valueOf(mDetailProvider.serialList.get(mDetailProvider.serialList.size() - 1));
				int i = size / PAGESIZE;
				for (int j = 0; j < i; j++) {
					list.add((j * PAGESIZE + 1) + " - " + ((j + 1) * PAGESIZE));
				}
				if (size % PAGESIZE != 0) {
					list.add((i * PAGESIZE + 1) + " - " + mDetailProvider.serialList.get(mDetailProvider.serialList.size() - 1));
				}
			} else {
				// Otherwise pages are cut by list position and labelled with each slice's first
				// and last entry: 25 entries give serialList[0] - serialList[19] and
				// serialList[20] - serialList[24].
				for (int j = 0; j <= (mDetailProvider.serialList.size()- 1)/ PAGESIZE; j++) {
					list.add("" + mDetailProvider.serialList.get(j * PAGESIZE + 0)
							+ " - " + mDetailProvider.serialList.get(mDetailProvider.serialList.size() > (j + 1) * PAGESIZE ? (j + 1) * PAGESIZE - 1 : mDetailProvider.serialList.size() - 1));
				}
			}
			
			mAdapterHorizontal.setList(list);
			mIndexHozitontal = 0;
			mHorizontalListView.setSelection(mIndexHozitontal);
			
			mHorizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The stored page index shifts the list adapter's positions, so
					// notifyDataChanged below shows the new page.
					mIndexHozitontal = position;
					mHorizontalListView.setSelection(mIndexHozitontal);
					mAdapterHorizontal.setSelected(view, mIndexHozitontal);
					mAdapterHorizontal.notifyDataSetChanged();
					
					// only the grid (meta 2) is filled by setCurList; it needs a numeric last entry
					if (mBean.getMeta() == 2)
						setCurList(position);
					notifyDataChanged();
				}
			});
			
			if (mBean.getMeta() == 2) {
				mGridView.setOnItemClickListener(mOnItemClickListener);
				setCurList(0);
				mGridView.setAdapter(mAdapterSerialGrid);
			} else {
				mListView.setOnItemClickListener(mOnItemClickListener);
				mListView.setAdapter(mAdapterSerialList);
			}
		}
	}

	/**
	 * Collects the numbers from index*PAGESIZE+1 up to max that actually occur in serialList, so
	 * gaps are skipped. The last page stops at the value of the last entry: with last entry "45",
	 * index 2 yields 41..45. Requires mAdapterHorizontal to be set, which only the constructor's
	 * meta 2 path guarantees; an index past the page count leaves the grid empty.
	 */
	private void setCurList(int index) {
		mListSerilGrid.clear();
		if (index < mAdapterHorizontal.getCount()) {
			int max;
			if (index == mAdapterHorizontal.getCount() - 1)
				max = Integer.valueOf(mDetailProvider.serialList.get(mDetailProvider.serialList.size() - 1));
			else
				max = (index + 1) * PAGESIZE;
			for (int i = index * PAGESIZE + 1; i <= max; i++ ) {
				if (mDetailProvider.serialList.contains("" + i))
					mListSerilGrid.add("" + i);
			}
		}
	}
	
	public View getMainView() {
		return mMainView;
	}
	
	/**
	 * Lets the caller move the highlight when playback changes elsewhere; no message is sent.
	 */
	public void setSerial(int serial) {
		this.mSerial = serial;
		notifyDataChanged();
	}
	
	public int getSerial() {
		return mSerial;
	}
	
	public void show() {
		
	}
	
	public void dismiss() {
		
	}
	
	/**
	 * Picks the adapter by the same meta test used at construction; does nothing without a bean.
	 */
	private void notifyDataChanged() {
		if (mBean != null) {
			if (mBean.getMeta() == 2)
				mAdapterSerialGrid.notifyDataSetChanged();
			else
				mAdapterSerialList.notifyDataSetChanged();
		}
	}
}
