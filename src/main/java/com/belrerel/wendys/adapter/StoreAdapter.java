/*
 * Lists stores with name, address and a metre or kilometre distance, and filters them by address
 * text. Two lists are kept: list is the source, and suggestions is what getCount, getItem and
 * getView read. The constructor and setList copy the source into suggestions, and the filter
 * replaces suggestions with the matching stores when it publishes. Tapping a row's map view asks
 * the Google Maps app for driving navigation to the store's coordinates and falls back to its
 * store listing.
 */
package com.belrerel.wendys.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.wendys.R;
import com.belrerel.wendys.db.entity.Store;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class StoreAdapter extends BaseAdapter implements Filterable {

	public static final String GOOGLEMAPS_GOOGLEPLAY_URI = "market://details?id=com.google.android.apps.maps";
	public static final String GOOGLE_MAPS_PACKAGE = "com.google.android.apps.maps";

	public static final String WAZE_GOOGLEPLAY_URI = "market://details?id=com.waze";

	private Context context;
	private List<Store> list;
	private List<Store> suggestions;

	/**
	 * Used for kilometres only, giving one digit after the point.
	 */
	private DecimalFormat oneDecimal = new DecimalFormat("0.0");

	/**
	 * Rewritten for each row in getView, so it holds only the last bound row's distance.
	 */
	private int meters = 0;

	public StoreAdapter(Context context, List<Store> list) {
		this.context = context;
		this.list = list;
		// A separate list from the source, so filtering and setList can change what is shown
		// without touching the caller's list.
		this.suggestions = new ArrayList<Store>();
		this.suggestions.addAll(this.list);
	}

	@Override
	public int getCount() {
		return suggestions.size();
	}

	@Override
	public Store getItem(int position) {
		return suggestions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getId();
	}

	/**
	 * Refills the shown list in place, dropping any filter result, and sends no change notice.
	 */
	public void setList(List<Store> list) {
		this.list = list;
		this.suggestions.clear();
		this.suggestions.addAll(list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_item_store, null);
		}
		TextView mName = (TextView) convertView
				.findViewById(R.id.list_item_store_name);
		TextView mAddress = (TextView) convertView
				.findViewById(R.id.list_item_store_address);
		TextView mDistance = (TextView) convertView
				.findViewById(R.id.list_item_store_distance);

		View mGoogleMaps = (View) convertView
				.findViewById(R.id.list_item_store_googlemaps);

		final Store store = getItem(position);

		mName.setText(store.getName());
		mAddress.setText(store.getAddress());
		// The distance is cut to whole metres. At 850 m metricVal stays 0 and the text is "850 m";
		// at 1530 m metricVal becomes 1.53 and the text is "1.5 km".
		meters = (int) store.getDistance();
		String metric = "m";
		double metricVal = 0.0d;
		if (meters >= 1000) {
			metricVal = meters / 1000.0D;
			metric = "km";
		}
		if (metricVal > 0.0d) {
			mDistance.setText(oneDecimal.format(metricVal) + " " + metric);
		} else {
			mDistance.setText(meters + " " + metric);
		}

		mGoogleMaps.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If no Google Maps app can handle the navigation intent, startActivity throws.
				// The catch then opens the Maps store listing, or says that no app can open it.
				try {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri
							.parse("google.navigation:q=" + store.getLatitude()
									+ "," + store.getLongitude() + "&mode=d"));
					i.setPackage(GOOGLE_MAPS_PACKAGE);
					context.startActivity(i);
				} catch (Exception e) {
					// open in Play Store
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(GOOGLEMAPS_GOOGLEPLAY_URI));
					try {
						context.startActivity(intent);
					} catch (ActivityNotFoundException e1) {
						Toast.makeText(context, "No app can open the navigation.", Toast.LENGTH_LONG).show();
					}
				}
			}
		});

		return convertView;
	}

	Filter mFilter = new Filter() {

		@Override
		public String convertResultToString(Object resultValue) {
			// A picked result turns into the store's address as its text.
			return ((Store) resultValue).getAddress();
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults filterResults;
			if (constraint != null) {
				// A new list, so the list the adapter is showing is only replaced in publishResults,
				// on the UI thread.
				List<Store> suggestions = new ArrayList<Store>();

				String filterString = constraint.toString().toLowerCase();

				for (Store data : list) {
					if (data.getAddress().toLowerCase()
							.contains(filterString)) {
						suggestions.add(data);
					}
				}

				filterResults = new FilterResults();
				filterResults.values = suggestions;
				filterResults.count = suggestions.size();
			} else {
				filterResults = new FilterResults();
				// A copy, so that setList, which clears the shown list, leaves the source as it is.
				filterResults.values = new ArrayList<Store>(list);
				filterResults.count = list.size();
			}
			return filterResults;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Swapped and notified even when nothing matched, so an empty result empties the list.
			suggestions = (List<Store>) results.values;
			notifyDataSetChanged();
		}

	};

	@Override
	public Filter getFilter() {
		return mFilter;
	}

}
