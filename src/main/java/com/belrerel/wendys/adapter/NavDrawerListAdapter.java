/*
 * Adapts the drawer's NavDrawerItem list to rows of one title each, inflating a row only when no
 * recycled one is given. Count, item and id all come straight from the shared list, and the
 * position serves as the id.
 */
package com.belrerel.wendys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrerel.wendys.R;
import com.belrerel.wendys.db.dao.MemberDAO;
import com.belrerel.wendys.model.NavDrawerItem;

import java.util.List;

/**
 * Rows of the menu drawer, one title each. The list is held by reference: MainActivity refills it
 * in place when the login state changes and then calls notifyDataSetChanged.
 */
public class NavDrawerListAdapter extends BaseAdapter {

	private Context context;
	private List<NavDrawerItem> navDrawerItems;

	public NavDrawerListAdapter(Context context, List<NavDrawerItem> navDrawerItems, MemberDAO memberDAO) {
		this.context = context;
		this.navDrawerItems = navDrawerItems;
	}

	@Override
	public int getCount() {
		return navDrawerItems.size();
	}

	@Override
	public NavDrawerItem getItem(int position) {
		return navDrawerItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is and only its title view is rewritten, so a reused row
		// shows the new item's title.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_item_nav_drawer, null);
		}

		TextView mTitle = (TextView) convertView.findViewById(R.id.list_item_nav_drawer_title);
		mTitle.setText(getItem(position).getTitle());

		return convertView;
	}
}
