/*
 * Binds a list of Promo records to list_item_promo rows. Each row shows the promo's name, short
 * description and store names, and loads its image from the promo's complete URL with Glide. Where
 * the Facebook share dialog can show photo content, the row's share button gets a photo post of
 * that same URL, captioned with the name. The list and the nearby flag are read at each getView,
 * so callers change them and then call notifyDataSetChanged for the rows to follow.
 */
package com.belrerel.wendys.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareButton;
import com.facebook.share.widget.ShareDialog;
import com.belrerel.wendys.R;
import com.belrerel.wendys.db.entity.Promo;
import com.belrerel.wendys.utility.StringHelper;

import java.util.List;

public class PromoAdapter extends BaseAdapter {

	private Context context;
	private List<Promo> list;
	private boolean isNearBy = false;
	private ShareDialog shareDialog;

	
	
	public PromoAdapter(Context context, List<Promo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Promo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids come from the Promo record itself, not from the row position.
		return getItem(position).getId();
	}

	/**
	 * Only swaps the reference and sends no change notice, so rows keep the old data until
	 * notifyDataSetChanged is called.
	 */
	public void setList(List<Promo> list) {
		this.list = list;
	}
	
	public void setIsNearby(boolean isNearBy) {
		this.isNearBy = isNearBy;
	}
	
	public void setShareDialog(ShareDialog dialog) {
		this.shareDialog = dialog;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated only when the list offers no recycled row; a recycled row is rebound below.
			convertView = inflater.inflate(R.layout.list_item_promo, null);
		}
		TextView mLabel = (TextView) convertView
				.findViewById(R.id.list_item_promo_label);
		TextView mDescription = (TextView) convertView
				.findViewById(R.id.list_item_promo_description);
		TextView mStores = (TextView) convertView
				.findViewById(R.id.list_item_promo_stores);
		final ImageView mImage = (ImageView) convertView
				.findViewById(R.id.list_item_promo_image);
		ShareButton shareButton = (ShareButton) convertView.findViewById(R.id.list_item_promo_share);
		
		final Promo promo = getItem(position);

		mLabel.setText(promo.getName());
		mDescription.setText(promo.getShortDescription());
		mStores.setText("Stores Available: " + promo.getStoreNames());
		
		// The image load and share content are only set when a file name is present. A recycled
		// row without one drops the previous promo's load, bitmap and share content.
		if (StringHelper.isNotEmpty(promo.getImageFileName())) {
			// Decoded as a bitmap, with the transformed result kept in the disk cache; dontAnimate
			// stops a fade when a recycled row gets a new image.
			Glide.with(context).load(promo.getCompleteImageUrl())
					.asBitmap()
					.diskCacheStrategy(DiskCacheStrategy.RESULT)
					.dontAnimate()
					.into(new BitmapImageViewTarget(mImage) {
						// Overridden so the bitmap goes straight into the row's image view.
						@Override
						public void onResourceReady(Bitmap bitmap,
								GlideAnimation<? super Bitmap> glideAnimation) {
							mImage.setImageBitmap(bitmap);
						}
					});
			
			// canShow is false when the share dialog can't show photo content, and then the button
			// gets no new content here.
			if (ShareDialog.canShow(SharePhotoContent.class)) {
				SharePhoto photo = new SharePhoto.Builder()
		        .setImageUrl(Uri.parse(promo.getCompleteImageUrl()))
		        .setCaption(promo.getName())
		        .build();
				SharePhotoContent content = new SharePhotoContent.Builder()
		        .addPhoto(photo)
		        .build();
				 shareButton.setShareContent(content);
	        }
		} else {
			Glide.clear(mImage);
			shareButton.setShareContent(null);
		}
		
		// Set on every bind, since a recycled row may carry the other state.
		mStores.setVisibility(isNearBy ? View.VISIBLE : View.GONE);

		return convertView;
	}
	
	

}
