/*
 * Shows combo items in a grid, each cell with an image and a quantity label. Quantities are read
 * from and written to itemMap, keyed by item id, which the caller passes in and therefore shares.
 * Plus raises an item's count by one; minus lowers it unless the label compares equal to "0". Both
 * update the label and the map, then call notifyDataSetChanged, so every cell rebinds from the
 * map. Images load through Glide with a thumbnail request.
 */
package com.belrerel.wendys.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belrerel.wendys.R;
import com.belrerel.wendys.container.ComboCategoryItemContainer;
import com.belrerel.wendys.db.entity.CategoryItem;
import com.belrerel.wendys.utility.StringHelper;

import java.util.List;

public class ComboCategoryItemAdapter extends BaseAdapter {
	private Context context;
	private List<ComboCategoryItemContainer> list;
	private ImageView mImage;
	private TextView mQuantity;
	private View mPlus, mMinus;
	private boolean showLabel = true;
	private CustomButtonListener customListener;
	private SparseIntArray itemMap;
	/**
	 * itemMap holds each item's count by item id; the listener, type and showLabel are stored but
	 * not read in the code shown here.
	 */
	private int type = 0;

	public ComboCategoryItemAdapter(Context context,
			List<ComboCategoryItemContainer> list,
			CustomButtonListener listener, int type,
			SparseIntArray itemMap, boolean showLabel) {
		System.out.println("inside here items are " + list.size());
		this.context = context;
		this.list = list;
		this.showLabel = showLabel;
		this.itemMap = itemMap;
		this.customListener = listener;
		this.type = type;
	}

	public void setList(List<ComboCategoryItemContainer> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ComboCategoryItemContainer getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getItem().getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with the parent and false gives the cell the grid's layout params without
			// attaching it. The white background is set only once, on newly inflated cells.
			convertView = inflater.inflate(R.layout.grid_item_combo, parent,
					false);
			convertView.setBackgroundColor(Color.WHITE);
		}

		final TextView mQuantity = (TextView) convertView
				.findViewById(R.id.grid_item_combo_label);

		mImage = (ImageView) convertView
				.findViewById(R.id.grid_item_combo_image);
		mPlus = convertView.findViewById(R.id.grid_item_combo_plus);
		mMinus = convertView.findViewById(R.id.grid_item_combo_minus);

		final ComboCategoryItemContainer data = getItem(position);
		final CategoryItem item = data.getItem();

		// SparseIntArray.get returns 0 for an id not yet in the map, so a new item starts at 0.
		mQuantity.setText(String.valueOf(itemMap.get(item.getId())));

		// When there is no file name, a recycled cell's earlier load is cleared and no image shows.
		if (StringHelper.isNotEmpty(item.getImageFileName())) {
			Glide.with(context).load(item.getCompleteImageUrl())
					.diskCacheStrategy(DiskCacheStrategy.RESULT)
					.placeholder(R.drawable.loading)
					.error(R.drawable.ic_launcher).crossFade()
					.thumbnail(Glide.with(context).load(item.getImageThumbnailUrl()))
					.into(mImage);
		} else {
			Glide.clear(mImage);
			mImage.setImageDrawable(null);
		}

		mPlus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("on cilck plus");

				// Assumes the label holds an integer and throws NumberFormatException otherwise.
				// The new value is kept in itemMap, which the next bind reads.
				mQuantity.setText(String.valueOf(Integer.parseInt(mQuantity
						.getText().toString()) + 1));
				// The map is updated from its own value rather than from the label, so the map
				// stays the source that the next bind shows; for example, a stored 2 becomes 3.
				itemMap.put(item.getId(), itemMap.get(item.getId()) + 1);

				notifyDataSetChanged();
			}
		});

		mMinus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("on cilck minus");

				// The decrement is skipped when the label's text compares equal to the string "0".
				if (!mQuantity.getText().equals("0")) {

					mQuantity.setText(String.valueOf(Integer
							.parseInt(mQuantity.getText().toString()) - 1));
					itemMap.put(item.getId(), itemMap.get(item.getId()) - 1);
					notifyDataSetChanged();
				}
			}
		});

		return convertView;
	}

	/**
	 * Callback contract for a tap and a long tap on a cell button, carrying the position, item id,
	 * container, type and button id, plus a release event.
	 */
	public interface CustomButtonListener {
		void onButtonClickListner(int position, int itemId,
				ComboCategoryItemContainer container, int type, int buttonId);

		void onButtonLongClickListner(int position, int itemId,
				ComboCategoryItemContainer container, int type, int buttonId);

		void onRelease();
	}

	class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {

		@Override
		public boolean onPreDraw() {
			return true;
		}

	}

}
