/*
 * Lists categories as rows showing a name, a price list and an image. A tap on a row's add-to-cart
 * view is passed to the owning CategoryItemFragment through openItemInfo. The price text comes
 * from a database query made through CategoryItemDAO each time a row is bound. Images load through
 * Glide, with a thumbnail request shown first.
 */
package com.belrerel.wendys.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belrerel.wendys.R;
import com.belrerel.wendys.db.dao.CategoryItemDAO;
import com.belrerel.wendys.db.entity.Category;
import com.belrerel.wendys.db.entity.CategoryItem;
import com.belrerel.wendys.fragment.CategoryItemFragment;
import com.belrerel.wendys.utility.StringHelper;

import java.util.List;

public class CategoryItemAdapter extends BaseAdapter {

	private List<Category> categoryList;
	private Context context;
	private FragmentManager fragmentManager;
	private CategoryItemFragment mFragment;
	
	private CategoryItemDAO categoryItemDAO;
	
	public CategoryItemAdapter(Context context, FragmentManager fragmentManager, CategoryItemFragment fragment, List<Category> list) {
		this.context = context;
		this.categoryList = list;
		this.mFragment = fragment;
		this.fragmentManager = fragmentManager;
		
		this.categoryItemDAO = new CategoryItemDAO(context);
	}
	
	public void setList(List<Category> list) {
		// Clears and refills the list object given at construction instead of swapping the
		// reference, so the caller's list changes too. The caller must then call
		// notifyDataSetChanged to redraw.
		this.categoryList.clear();
		this.categoryList.addAll(list);
	}
	
	@Override
	public int getCount() {
		return categoryList.size();
	}
	
	@Override
	public Category getItem(int position) {
		return categoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_item_categoryitem, null);
		}
		
		TextView mName = (TextView) convertView.findViewById(R.id.list_item_categoryitem_name);
		TextView mPrice = (TextView) convertView.findViewById(R.id.list_item_categoryitem_price);
		ImageView mImage = (ImageView) convertView.findViewById(R.id.list_item_categoryitem_image);
		View mAddToCart = convertView.findViewById(R.id.list_item_categoryitem_addtocart);
		
		final Category category = getItem(position);
		
		mName.setText(category.getName());
		mPrice.setText(getItemPrice(category));
		
		mAddToCart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mFragment.openItemInfo(category);
			}
		});
		
		// Without a file name, a recycled row's earlier load is cleared and no image shows.
		if (StringHelper.isNotEmpty(category.getImageFileName())) {
			// The thumbnail request runs alongside the full image and is shown until the full
			// image arrives. The disk cache keeps the transformed result.
			Glide.with(context)
			.load(category.getCompleteImageUrl())
			.diskCacheStrategy(DiskCacheStrategy.RESULT)
			.placeholder(R.drawable.loading)
			.error(R.drawable.ic_launcher)
			.crossFade()
			.thumbnail(Glide.with(context).load(category.getImageThumbnailUrl())).into(mImage);			
		} else {
			Glide.clear(mImage);
			mImage.setImageDrawable(null);
		}
		
		return convertView;
	}
	
	private String getItemPrice(Category category) {
		// Fetches every item whose category_id matches and writes one line per item: the item name
		// with the category name removed, then " - ", the peso sign and the formatted price. For
		// example, category "Frosty" with item "Frosty Small" gives " Small - ₱ " followed by the
		// price, with a leading space.
		List <CategoryItem> priceList = categoryItemDAO.findAllByFields(true, "category_id=" + category.getId());
		StringBuilder sb = new StringBuilder("");
		for(CategoryItem item : priceList) {
			sb.append( item.getName().replace(category.getName(), "") ).append(" - ").append( "\u20B1 " + StringHelper.getPriceFormat(item.getPrice()) ).append("\n");
		}
		// Drops the trailing newline. When the category has no items, the price text is empty.
		return priceList.size() > 0 ? sb.substring(0, sb.lastIndexOf("\n")) : "";
	}
}
