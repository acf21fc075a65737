/*
 * Lists stores read from the local database, showing the five nearest by default, and lets the
 * user switch to the 24-hour, breakfast or delivery subsets or filter by typed text. onCreateView
 * loads the rows and starts LocateStoresTask. That task works out distances in the background,
 * builds the subsets, then creates the adapter and selects the nearby option. A swipe runs
 * GetAllStoresTask, which requests fresh data, rereads the rows and runs LocateStoresTask again.
 * Tapping a store opens it in GoogleMapActivity.
 */
package com.belrerel.wendys.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.Toast;

import com.belrerel.wendys.GoogleMapActivity;
import com.belrerel.wendys.MainActivity;
import com.belrerel.wendys.R;
import com.belrerel.wendys.adapter.StoreAdapter;
import com.belrerel.wendys.comparator.NearestStoreComparator;
import com.belrerel.wendys.db.dao.StoreDAO;
import com.belrerel.wendys.db.entity.Store;
import com.belrerel.wendys.enums.RequestMethod;
import com.belrerel.wendys.model.StoresRestClient;
import com.belrerel.wendys.utility.StringHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StoreFragment extends GPSFragment implements AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, SwipeRefreshLayout.OnRefreshListener {

	private TableRow mSearchBar;
	private SwipeRefreshLayout mSwipeContainer;
	private RadioGroup mStoreRadio; 
	private ListView mListView;
	private EditText mSearchField;
	/**
	 * Null until the first LocateStoresTask finishes; the click, radio and search handlers all go
	 * through it.
	 */
	private StoreAdapter adapter;
	private StoreDAO storeDAO;
	/**
	 * Stores as last read from StoreDAO; the three category lists are rebuilt from it on each
	 * locate run.
	 */
	private List<Store> allStoreList;
	private List<Store> open24HrsStoresList;
	private List<Store> breakfastStoresList;
	private List<Store> deliveryStoresList;
	/**
	 * Starts empty so the adapter has a list even when the locate run returns nothing; later it
	 * becomes a view of at most the first five sorted stores.
	 */
	private List<Store> nearbyStoreList;
	private TextWatcher textWatcher;
	private GPSTracker gpsTracker;
	
	public static final StoreFragment newInstance() {
		return new StoreFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((MainActivity) getActivity()).showMenu(true);
		((MainActivity) getActivity()).changeNavigatorToBackHome(true);
		View rootView = inflater.inflate(R.layout.fragment_store, container,
				false);
		
		storeDAO = new StoreDAO(getActivity());
		allStoreList = storeDAO.findAll();
		nearbyStoreList = new ArrayList<Store>();
		
		// ini rootview
		mSwipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.fragment_store_swipe_container);
		mStoreRadio = (RadioGroup) rootView.findViewById(R.id.fragment_store_radio_group);
		mListView = (ListView) rootView.findViewById(R.id.fragment_store_list);
		mSearchBar = (TableRow) rootView.findViewById(R.id.fragment_store_search_bar);
		mSearchField = (EditText) rootView.findViewById(R.id.fragment_store_search_text);
		
		mSwipeContainer.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);
		mStoreRadio.setOnCheckedChangeListener(this);
		gpsTracker = new GPSTracker(getActivity());
		
		textWatcher = new StoreTextWatcher();
		
		// The adapter and the search listener are attached only when this task finishes.
		new LocateStoresTask().execute();
		
		return rootView;
	}
	
	private void refreshList() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		Store store = adapter.getItem(position);
		Intent i = new Intent(getActivity(), GoogleMapActivity.class);
		i.putExtra("EXTRA_STORE", store);
		startActivity(i);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.fragment_store_radio_24:
			adapter.setList(open24HrsStoresList);
			break;
		case R.id.fragment_store_radio_breakfast:
			adapter.setList(breakfastStoresList);
			break;
		case R.id.fragment_store_radio_delivery:
			adapter.setList(deliveryStoresList);
			break;
		case R.id.fragment_store_radio_nearby:
			adapter.setList(nearbyStoreList);
			break;
		default:
			break;
		}
		
		refreshList();
		
		// Choosing nearby clears the search text, with the watcher detached meanwhile so the
		// clearing does not run a filter on the list just set; the other options keep the typed
		// text.
		if (R.id.fragment_store_radio_nearby == checkedId) {
			mSearchField.removeTextChangedListener(textWatcher);
			mSearchField.setText("");
			mSearchField.addTextChangedListener(textWatcher);
		}
	}

	@Override
	public void onRefresh() {
		new GetAllStoresTask().execute();
	}
	
	class LocateStoresTask extends AsyncTask<Void, Void, List<Store>> {
		
		private ProgressDialog dialog;
		// Kept from the start, since getActivity() is null once the screen was left.
		private MainActivity activity;
		
		@Override
		protected void onPreExecute() {
			activity = (MainActivity) getActivity();
			dialog = ProgressDialog.show(activity, null, "Locating Stores...");
		}

		@Override
		protected List<Store> doInBackground(Void... params) {
			List<Store> storesCopy = new ArrayList<Store>();
			// New list objects on each run, so lists handed to the adapter earlier keep their old
			// contents.
			open24HrsStoresList = new ArrayList<Store>();;
			breakfastStoresList = new ArrayList<Store>();
			deliveryStoresList = new ArrayList<Store>();
			// When this is false, there is no wait and currentLocation is not changed here.
			if (gpsTracker.canGetLocation()) {
				// wait up to ten seconds for a location fix
				for (int i=0; i<10; i++) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					if(currentLocation != null) {
						break;
					}
				}
			
				// Fallbacks in order: the tracker's own location, then the one held by
				// MainActivity.
				if (currentLocation == null) {
					currentLocation = gpsTracker.getLocation();
				}
				
				if (currentLocation == null) {
					System.out.println("set location by main activity");
					currentLocation = activity.getLocation();
				}
			}
			
			// The category lists do not depend on the location, so they are built also when
			// location services are off.
			for (Store store : allStoreList) {
				// A store with an empty coordinate gets no new distance, and with no location no
				// store does.
				if (StringHelper.isNotEmpty(store.getLatitude()) && StringHelper.isNotEmpty(store.getLongitude())) {
					if (currentLocation != null) {
						float[] results = new float[1];
						// distanceBetween writes the straight-line distance in metres into
						// results[0]; two points about 1 km apart give roughly 1000.
						Location.distanceBetween(currentLocation.getLatitude(), currentLocation.getLongitude(), 
								Double.parseDouble(store.getLatitude()), Double.parseDouble(store.getLongitude()), results);
						store.setDistance(results[0]);
					}
				}
				if (store.getOpen24hrs() == 1) {
					open24HrsStoresList.add(store);
				}
				if (store.getBreakfast() == 1) {
					breakfastStoresList.add(store);
				}
				if (store.getDelivery() == 1) {
					deliveryStoresList.add(store);
				}
			}
			
			if (gpsTracker.canGetLocation()) {
				storesCopy.addAll(allStoreList);
				// Sorted on a copy, so allStoreList keeps its order. When location is unavailable
				// the empty result leaves nearbyStoreList unchanged.
				Collections.sort(storesCopy, new NearestStoreComparator());
			}
			return storesCopy;
		}
		
		@Override
		protected void onPostExecute(List<Store> result) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			if (!result.isEmpty()) {
				// Keeps at most five: 12 sorted stores give the first 5 and 3 give all 3, while an
				// empty result keeps the previous list.
				nearbyStoreList = result.subList(0, Math.min(5, result.size()));	
			} 
			if (currentLocation == null) {
				Toast.makeText(activity, "Cannot retrieve your location. Please enable cellular data or GPS in the Settings.", Toast.LENGTH_LONG).show();
			}
			// The adapter must exist before the radio check below, since onCheckedChanged uses it.
			// If nearby is already checked, the check fires no event, but the new adapter already
			// holds nearbyStoreList.
			adapter = new StoreAdapter(getActivity(), nearbyStoreList);
			mListView.setAdapter(adapter);
			mStoreRadio.check(R.id.fragment_store_radio_nearby);
			mSearchField.addTextChangedListener(textWatcher);
		}
	}
	
	class StoreTextWatcher implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Each change refilters the adapter with the whole current text.
			adapter.getFilter().filter(s.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {			
		}
		
	}
	
	class GetAllStoresTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// A failed request is only logged, and the database is reread either way, so the
				// list falls back to the stored rows.
				new StoresRestClient(getActivity()).execute(RequestMethod.POST);
            } catch (Exception e) {
                    e.printStackTrace();
            }
			allStoreList = storeDAO.findAll();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Shows the nearby option with its previous list while the locate run recomputes it.
			mStoreRadio.check(R.id.fragment_store_radio_nearby);
			mSwipeContainer.setRefreshing(false);
			// A screen left during the download has no activity to locate stores for.
			if (isAdded()) {
				new LocateStoresTask().execute();
			}
		}
		
	}
	
}
