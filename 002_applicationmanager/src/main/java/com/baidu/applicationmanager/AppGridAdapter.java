/*
 * Feeds one page of AppInfo entries into a grid of cells, each showing an app's icon and label.
 * AppListFragment.rebuildPages() hands each page its slice through updateItems(), which replaces
 * the whole backing list and asks the grid to redraw. getView() reuses recycled cells through an
 * AppViewHolder kept in the cell's tag, so the icon and title views are looked up only once per
 * inflated cell.
 */
package com.baidu.applicationmanager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.applicationmanager.model.AppInfo;

import java.util.ArrayList;

class AppGridAdapter extends BaseAdapter {
	final AppListFragment fragment;

	AppGridAdapter(AppListFragment fragment) {
		super();
		this.fragment = fragment;
	}

	/**
	 * The adapter keeps its own list: updateItems() copies the entries in and never keeps the
	 * caller's list.
	 */
	private ArrayList items = new ArrayList();

	/**
	 * The list is cleared before adding, so an empty newItems leaves the grid with no cells.
	 */
	public void updateItems(ArrayList newItems) {
		items.clear();
		items.addAll(newItems);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position within this page only, not an index into the fragment's full
		// appList.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppViewHolder holder = null;

		// A new cell and holder are built only when the grid has no cell to recycle; otherwise the
		// holder stored by setTag() is read back.
		if (convertView == null) {
			holder = new AppViewHolder(fragment);

			convertView = View.inflate(fragment.getActivity(), R.layout.app_item_view,
					null);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.title = (TextView) convertView.findViewById(R.id.title);

			convertView.setTag(holder);

		} else {
			holder = (AppViewHolder) convertView.getTag();
		}

		// The cast relies on rebuildPages() supplying only AppInfo entries.
		AppInfo app = (AppInfo) items.get(position);

		holder.icon.setImageDrawable(app.getIcon());
		holder.title.setText(app.getLabel());

		return convertView;
	}
}
