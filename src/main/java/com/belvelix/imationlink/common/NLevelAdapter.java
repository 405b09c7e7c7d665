/*
 * Flattens a tree of NLevelItem into the rows a list shows, keeping only items whose ancestors are
 * all expanded. filterItems computes that list. The constructor runs it at once, and NLevelFilter
 * reruns it on a background task, swaps the result in and notifies the DrawerAdapterCallbacks.
 * toggle only flips an item's flag, so the rows change after the next filter.
 */
package com.belvelix.imationlink.common;

import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belvelix.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class NLevelAdapter extends BaseAdapter {

	/**
	 * Full tree. filtered holds the visible subset, and every position in this adapter indexes
	 * filtered.
	 */
	List<NLevelItem> list;
	List<NLevelItem> filtered;
	private int selectedItem;
	private DrawerAdapterCallbacks mCallback;

	public void setFiltered(ArrayList<NLevelItem> myList1) {
		LogUtils.printLog("filter", "setFilter " + myList1.size());
		filtered = myList1;
	}

	public NLevelAdapter(List<NLevelItem> list) {
		this.list = list;
		filtered = filterItems();
	}

	public List<NLevelItem> getFiltered() {
		return filtered;
	}

	public int getCount() {
		return filtered.size();
	}

	public NLevelItem getItem(int position) {
		return filtered.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Each row is the item's own view, so convertView is never returned. It is only painted white
	 * when the position equals selectedItem, which starts at 0.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if (selectedItem == position) {
			LogUtils.printLog("time", "getView " + System.currentTimeMillis());
			if (convertView != null) {
				LogUtils.printLog("NLevelAdapter", "view - null");
				convertView.setBackgroundColor(Color.WHITE);
			}
		}
		return getItem(position).getView();
	}

	public NLevelFilter getFilter() {
		return new NLevelFilter();
	}

	class NLevelFilter {

		public void filter() {
			new AsyncFilter().execute();
		}

		class AsyncFilter extends AsyncTask<Void, Void, ArrayList<NLevelItem>> {
			protected ArrayList<NLevelItem> doInBackground(Void... params) {

				LogUtils.printLog("time",
						"doInBackground " + System.currentTimeMillis());

				// The cast holds because filterItems builds an ArrayList.
				return (ArrayList<NLevelItem>) filterItems();
			}

			@Override
			protected void onPostExecute(ArrayList<NLevelItem> result) {

				LogUtils.printLog("time", "onpost " + System.currentTimeMillis());

				setFiltered(result);
				notifyDataSetChanged();
				mCallback.finishFilter();

			}
		}
	}

	public List<NLevelItem> filterItems() {

		List<NLevelItem> tempfiltered = new ArrayList<NLevelItem>();
		
		for (NLevelItem current : list) {
			
			if (current.getParent() == null) {
				tempfiltered.add(current);
			} else {
				
				// visible only when every ancestor is expanded
				NLevelItem parent = current;
				do {
					
					parent = parent.getParent();
					if (parent == null) {
						tempfiltered.add(current);
						break;
					}
				} while (parent.isExpanded());
			}
		}
		
		return tempfiltered;
	}

	public void toggle(int position) {
		LogUtils.printLog("toggle", "toggle " + position);
		filtered.get(position).toggle();
	}

	public boolean getToggleState(int position) {
		return filtered.get(position).isExpanded();
	}

	public void setSelectedItem(int position) {
		selectedItem = position;

	}
	
	public void init(DrawerAdapterCallbacks listAdapterCallbacks) {
		mCallback = listAdapterCallbacks;
	}
	
	public static interface DrawerAdapterCallbacks {
		public void finishFilter();
	}

}
