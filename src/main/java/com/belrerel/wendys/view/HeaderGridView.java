package com.belrerel.wendys.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView with header views above its cells that scroll with them. Headers are added before
 * setAdapter. Each header takes a whole row: its first cell holds the header, stretched to the
 * grid's width, and the rest of the row is empty space of the same height. Header cells are not
 * clickable, and the ids of the cells below are those of the given adapter.
 */
public class HeaderGridView extends GridView {

	private final List<View> headers = new ArrayList<View>();
	private HeaderAdapter headerAdapter;

	public HeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addHeaderView(View view) {
		// Wrapping gives the header a parent, so one view cannot be added as two headers.
		FullWidthLayout row = new FullWidthLayout(getContext());
		row.addView(view);
		headers.add(row);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// With no headers or no adapter the grid uses the given adapter directly.
		if (headers.isEmpty() || adapter == null) {
			headerAdapter = null;
			super.setAdapter(adapter);
		} else {
			// Before the first measure the column count may be AUTO_FIT (-1) or 0; 1 is used until
			// onMeasure sets the real count.
			headerAdapter = new HeaderAdapter(adapter, Math.max(1, getNumColumns()));
			super.setAdapter(headerAdapter);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The number of columns is only known once measured; the header rows follow it.
		if (headerAdapter != null && getNumColumns() > 0) {
			// setNumColumns notifies only on a change, so a repeated measure with the same count
			// triggers no data change.
			headerAdapter.setNumColumns(getNumColumns());
		}
	}

	/**
	 * Holds a header and measures it as wide as the grid, whatever the column width.
	 */
	private class FullWidthLayout extends FrameLayout {

		FullWidthLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = HeaderGridView.this.getMeasuredWidth()
					- HeaderGridView.this.getPaddingLeft() - HeaderGridView.this.getPaddingRight();
			// Before the grid has a width, the header keeps the width it was offered.
			if (width > 0) {
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			}
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * The empty rest of a header row, as high as its header.
	 */
	private static class Filler extends View {

		private final View header;

		Filler(Context context, View header) {
			super(context);
			this.header = header;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// 0 high until the header has been measured.
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
		}
	}

	/**
	 * Puts numColumns header cells per header before the cells of the given adapter.
	 */
	private class HeaderAdapter extends BaseAdapter {

		private final ListAdapter adapter;
		private int numColumns;

		HeaderAdapter(ListAdapter adapter, int numColumns) {
			this.adapter = adapter;
			this.numColumns = numColumns;
			// Changes of the given adapter reach the grid through this one.
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		void setNumColumns(int numColumns) {
			if (this.numColumns != numColumns) {
				this.numColumns = numColumns;
				notifyDataSetChanged();
			}
		}

		private int getHeaderCellCount() {
			// E.g. 2 headers in 3 columns: 6 header cells, so the given adapter's item 0 sits at
			// grid position 6.
			return headers.size() * numColumns;
		}

		@Override
		public int getCount() {
			return getHeaderCellCount() + adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			int index = position - getHeaderCellCount();
			return index < 0 ? null : adapter.getItem(index);
		}

		@Override
		public long getItemId(int position) {
			int index = position - getHeaderCellCount();
			return index < 0 ? -1 : adapter.getItemId(index);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Header cells are disabled, so not every item is enabled.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			int index = position - getHeaderCellCount();
			return index >= 0 && adapter.isEnabled(index);
		}

		@Override
		public int getViewTypeCount() {
			// No extra view type: header cells use ITEM_VIEW_TYPE_IGNORE.
			return adapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			int index = position - getHeaderCellCount();
			// Header cells are never recycled into other cells.
			return index < 0 ? AdapterView.ITEM_VIEW_TYPE_IGNORE : adapter.getItemViewType(index);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int index = position - getHeaderCellCount();
			if (index >= 0) {
				return adapter.getView(index, convertView, parent);
			}
			// E.g. 3 columns: position 4 is in header 1's row; 4 % 3 = 1, so a Filler.
			View header = headers.get(position / numColumns);
			return position % numColumns == 0 ? header : new Filler(getContext(), header);
		}
	}
}
