/*
 * Binds Category entries to grid cells, reusing a recycled cell when the grid passes one and
 * loading each picture with Glide. setList only swaps the list reference, and getCount, getItem
 * and getItemId all read whichever list is current, by position.
 */
package com.belrerel.wendys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belrerel.wendys.R;
import com.belrerel.wendys.db.entity.Category;
import com.belrerel.wendys.utility.StringHelper;

import java.util.List;

/**
 * Cells of the menu grid: a top-level category's image and name. The item id is the position in
 * the list, which CategoryFragment uses as the index of the category to open.
 */
public class MenuCategoryAdapter extends BaseAdapter {

	private Context context;
	private List<Category> list;

	public MenuCategoryAdapter(Context context, List<Category> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Callers call notifyDataSetChanged afterwards.
	 */
	public void setList(List<Category> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Category getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A cell is inflated only when none is recycled; a reused cell still holds the previous
		// category's text and image, so both are set again below.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.grid_item_menu_category, null);
		}

		TextView mName = (TextView) convertView.findViewById(R.id.grid_item_menu_category_name);
		ImageView mImage = (ImageView) convertView.findViewById(R.id.grid_item_menu_category_image);

		Category category = getItem(position);
		mName.setText(category.getName());

		// With an image file name, the full image loads with the thumbnail URL as a quick first
		// picture, the loading drawable in the meantime and the launcher icon on error; the disk
		// cache keeps the resized result.
		if (StringHelper.isNotEmpty(category.getImageFileName())) {
			Glide.with(context)
			.load(category.getCompleteImageUrl())
			.diskCacheStrategy(DiskCacheStrategy.RESULT)
			.placeholder(R.drawable.loading)
			.error(R.drawable.ic_launcher)
			.crossFade()
			.thumbnail(Glide.with(context).load(category.getImageThumbnailUrl())).into(mImage);
		} else {
			// Clearing cancels any Glide load still pending for a recycled cell, which could
			// otherwise finish after the launcher icon is set and show another category's picture.
			Glide.clear(mImage);
			mImage.setImageResource(R.drawable.ic_launcher);
		}

		return convertView;
	}
}
