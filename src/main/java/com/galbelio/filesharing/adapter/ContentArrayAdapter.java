/*
 * Adapts the item list to grid cells and enforces the download-selection limits. getView binds the
 * title, the thumbnail (through the ImageLoader) and the state mark, and wires a tap to toggle.
 * toggle checks the limits in order, changes the Item's state in place, redraws and notifies the
 * handler. The checked count and size are recomputed from the list on each call, so they always
 * follow the items' current states.
 */
package com.galbelio.filesharing.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbelio.filesharing.Item;
import com.galbelio.filesharing.R;
import com.galbelio.filesharing.Utils;
import com.galbelio.filesharing.util.ExToast;

import java.util.List;

/**
 * The grid's cells. A tap toggles an item between unchecked (1) and checked (2) and posts message
 * 37; a long press posts message 42 with the position. Taps that would break a limit are refused
 * with toast 4 (count), 5 (file size) or 6 (free space).
 */
public class ContentArrayAdapter extends ArrayAdapter<Item> {

	public static final int MAX_CHECKED_COUNT = 100;
	// The largest file that FAT32 storage can hold.
	public static final long MAX_FILE_SIZE = 0xFFFFFFFFL;

	private final int mResource;
	private final boolean mCheckable;
	private final Handler mHandler;
	private final ExToast mExToast;

	/**
	 * One loader per adapter; its memory cache lives as long as this object.
	 */
	public ImageLoader mImageLoader = new ImageLoader();

	public ContentArrayAdapter(Context context, int resource, List<Item> items, boolean checkable, Handler handler, ExToast exToast) {
		super(context, resource, items);
		mResource = resource;
		mCheckable = checkable;
		mHandler = handler;
		mExToast = exToast;
	}

	public int getCheckedItemCount() {
		int count = 0;
		for (int i = 0; i < getCount(); i++) {
			if (getItem(i).getItemState() == 2) {
				count++;
			}
		}
		return count;
	}

	public long getCheckedItemSize() {
		long size = 0;
		for (int i = 0; i < getCount(); i++) {
			if (getItem(i).getItemState() == 2) {
				// The size is parsed as a long, so a non-numeric size string throws
				// NumberFormatException here.
				size += Long.parseLong(getItem(i).getSize());
			}
		}
		return size;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Views are recycled, so every field below is set again, including clearing the mark for
		// state 1.
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(mResource, parent, false);
		}
		final Item item = getItem(position);

		((TextView) view.findViewById(R.id.textView1)).setText(item.getTitle());
		// load tags the ImageView with the URL, so a late thumbnail for an item this cell no
		// longer shows is dropped.
		mImageLoader.load(item.getThumbRes(), (ImageView) view.findViewById(R.id.ml_thumbnail));

		ImageView mark = (ImageView) view.findViewById(R.id.ml_custom_checkbox);
		if (item.getItemState() == 2) {
			mark.setImageResource(R.drawable.ml_check_push);
		} else if (item.getItemState() == 3) {
			mark.setImageResource(R.drawable.ml_downloaded);
		} else {
			mark.setImageDrawable(null);
		}

		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toggle(item);
			}
		});
		view.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				// The position is captured at each bind, so a recycled view reports the position
				// it was last bound to.
				mHandler.sendMessage(mHandler.obtainMessage(42, Integer.valueOf(position)));
				return true;
			}
		});
		return view;
	}

	private void toggle(Item item) {
		if (!mCheckable) {
			return;
		}
		// State 3 (saved) falls to the last branch, so a saved item can't be checked again and
		// nothing is posted.
		if (item.getItemState() == 2) {
			item.setItemState(1);
		} else if (item.getItemState() == 1) {
			long size = Long.parseLong(item.getSize());
			// The limits are checked in this order: count, then single file size, then free space.
			// With 100 items already checked, toast 4 shows even for a tiny file.
			if (getCheckedItemCount() >= MAX_CHECKED_COUNT) {
				mExToast.show(4);
				return;
			} else if (size > MAX_FILE_SIZE) {
				mExToast.show(5);
				return;
			} else if (getCheckedItemSize() + size > Utils.getAvailableSpace(Utils.getDefaultStorage())) {
				mExToast.show(6);
				return;
			}
			item.setItemState(2);
		} else {
			return;
		}
		// Reached only after a real state change.
		notifyDataSetChanged();
		mHandler.sendEmptyMessage(37);
	}
}
