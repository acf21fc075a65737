/*
 * Shows combo categories as rows, each with a name label and a SelectableImage that carries the
 * container's count. The row layout's plus and minus controls are always hidden here, so the rows
 * only display data. The view fields are reassigned on every getView call, so they always refer to
 * the row bound most recently.
 */
package com.belrerel.wendys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrerel.wendys.R;
import com.belrerel.wendys.container.ComboCategoryContainer;
import com.belrerel.wendys.db.entity.Category;
import com.belrerel.wendys.view.SelectableImage;

import java.util.List;

public class ComboCategoryAdapter extends BaseAdapter {
	private Context context;
	private List<ComboCategoryContainer> list;
	private SelectableImage mImage;
	private TextView mLabel;
	private View mPlus, mMinus;
	private boolean showLabel = true;
	
	public ComboCategoryAdapter(Context context, List<ComboCategoryContainer> list, boolean showLabel) {
		this.context = context;
		this.list = list;
		this.showLabel  = showLabel;
	}
	
	public void setList(List<ComboCategoryContainer> list) {
		// Swaps the reference without notifying, so the caller has to call notifyDataSetChanged
		// afterwards.
		this.list = list;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}
	
	@Override
	public ComboCategoryContainer getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Containers have no id of their own, so the position serves as the id.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_item_combo, null);
		}
		
		mLabel = (TextView) convertView.findViewById(R.id.list_item_combo_label);
		mImage = (SelectableImage) convertView.findViewById(R.id.list_item_combo_image);
		mPlus = convertView.findViewById(R.id.list_item_combo_plus);
		mMinus = convertView.findViewById(R.id.list_item_combo_minus);
		
		mPlus.setVisibility(View.GONE);
		mMinus.setVisibility(View.GONE);
		// The label is only ever hidden, never shown again. Recycled rows stay consistent because
		// showLabel is fixed for each adapter.
		if (!showLabel) {
			mLabel.setVisibility(View.GONE);
		}
		final ComboCategoryContainer data = getItem(position);
		
		final Category category = data.getCategory();
		mLabel.setText(category.getName());
		
		mImage.setCount(data.getCount());
		
		// When the category has no image URL, the bundled bbc drawable is shown instead of a
		// remote image.
		if (category.getImageUrl() != null) {
			mImage.setImageUrl(category.getCompleteImageUrl());
		} else {
			mImage.setImageResource(R.drawable.bbc);			
		}
		
		return convertView;
	}
}
