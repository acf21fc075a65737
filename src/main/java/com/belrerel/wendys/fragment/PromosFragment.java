/*
 * Shows promos from the local database under an image slider header, and lets the user switch
 * between all valid promos and those at stores within 600 meters of the current location.
 * onCreateView loads promos and stores from the DAOs, wires the list, radio group and swipe
 * container to this fragment, and starts GetSliderImagesTask, which fetches slider items and then
 * fills the header pager. The nearby tab runs GetNearbyPromosTask, whose result is kept in
 * nearbyPromos for later switches. A swipe refresh runs GetAllPromos, which reloads promos and
 * redraws whichever tab is selected. The slider's auto-advance timer starts in onResume and stops
 * in onPause.
 */
package com.belrerel.wendys.fragment;

import android.app.ProgressDialog;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.share.ShareApi;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.widget.ShareDialog;
import com.belrerel.wendys.MainActivity;
import com.belrerel.wendys.R;
import com.belrerel.wendys.adapter.ImageSliderAdapter;
import com.belrerel.wendys.adapter.PromoAdapter;
import com.belrerel.wendys.db.dao.CategoryItemDAO;
import com.belrerel.wendys.db.dao.PromoDAO;
import com.belrerel.wendys.db.dao.StoreDAO;
import com.belrerel.wendys.db.entity.CategoryItem;
import com.belrerel.wendys.db.entity.Promo;
import com.belrerel.wendys.db.entity.Store;
import com.belrerel.wendys.enums.RequestMethod;
import com.belrerel.wendys.model.PromoSliderItemsRestClient;
import com.belrerel.wendys.model.PromosRestClient;
import com.belrerel.wendys.utility.StringHelper;
import com.belrerel.wendys.view.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class PromosFragment extends GPSFragment implements
	RadioGroup.OnCheckedChangeListener, SwipeRefreshLayout.OnRefreshListener {
	private static final String EXTRA_CONTENT = "EXTRA_CONTENT";
	
	/**
	 * Puts the given text in the arguments under EXTRA_CONTENT, in a bundle sized for that one
	 * entry.
	 */
	public static final PromosFragment newInstance(String extraContent) {
		PromosFragment fragment = new PromosFragment();
		Bundle bundle = new Bundle(1);
		bundle.putString(EXTRA_CONTENT, extraContent);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	public ImageSliderAdapter sliderAdapter;
	private ListView mListView;
	private PromoAdapter adapter;
	private SwipeRefreshLayout mSwipeContainer;
	private RadioGroup mRadioGroup;
	private ProgressBar mProgressBar;
	private ViewPager mPager;
	private CirclePageIndicator mIndicator;
	/**
	 * Backs the all tab: promos with valid=1 at first, then every promo in the database after a
	 * swipe refresh.
	 */
	private List<Promo> promosList;
	/**
	 * Set by GetNearbyPromosTask and reused on later switches to the nearby tab unless it is null
	 * or empty.
	 */
	private List<Promo> nearbyPromos;
	private PromoDAO promoDAO;
	private StoreDAO storeDAO;
	private CategoryItemDAO categoryItemDAO;
	/**
	 * Loaded once in onCreateView; GetNearbyPromosTask measures the distance to each of these
	 * stores.
	 */
	private List<Store> storesList;
	private CallbackManager mCallbackManager;
    private ShareDialog shareDialog;
	private GPSTracker gpsTracker;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
		((MainActivity) getActivity()).showMenu(true);
		((MainActivity) getActivity()).changeNavigatorToBackHome(true);
		
		final View rootView = inflater.inflate(R.layout.fragment_promos, container, false);
		// Inflated without a parent because it becomes the list's header, not part of rootView.
		final View headerView = inflater.inflate(R.layout.fragment_promos_header, null, false);
		promoDAO = new PromoDAO(getActivity());
		storeDAO = new StoreDAO(getActivity());
		categoryItemDAO = new CategoryItemDAO(getActivity());
		// The DAO takes a raw SQL condition, so only rows with valid=1 are shown until a refresh.
		promosList = promoDAO.findAllByFields(true, "valid=1");
		storesList = storeDAO.findAll();
		adapter = new PromoAdapter(getActivity(), promosList);
		mProgressBar = (ProgressBar) headerView.findViewById(R.id.fragment_promos_progress);
		mPager = (ViewPager) headerView.findViewById(R.id.fragment_promos_pager);
		mIndicator = (CirclePageIndicator) headerView.findViewById(R.id.fragment_promos_indicator);
		mSwipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.fragment_promos_swipe_container);		
		mListView = (ListView) rootView.findViewById(R.id.fragment_promos_list);
		mRadioGroup = (RadioGroup) rootView.findViewById(R.id.fragment_promo_radio_group);
		
		// The header is added before setAdapter, which older Android versions require for ListView
		// headers.
		mListView.addHeaderView(headerView);
		mListView.setAdapter(adapter);		
		mRadioGroup.setOnCheckedChangeListener(this);
		mSwipeContainer.setOnRefreshListener(this);
		gpsTracker = new GPSTracker(getActivity());
		
		// The header keeps its progress bar until this task's onPostExecute shows the pager.
		new GetSliderImagesTask().execute();
		return rootView;
	}
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK is initialized before the callback manager is created from it.
		FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        mCallbackManager = CallbackManager.Factory.create();
	}
	
	 public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
	        super.onViewCreated(view, savedInstanceState);
	        SharePhoto photo = new SharePhoto.Builder()
	        		.setImageUrl(Uri.parse("http://cdn.example/images/loginLogo.png"))
	           		.build();
	        
	        System.out.println("\n\n\n\n*********************************************");
	        ShareOpenGraphObject object = new ShareOpenGraphObject.Builder()
            .putString("og:type", "books.book")
            .putString("og:title", "A Game of Thrones")
            .putString("og:description", "In the frozen wastes to the north of Winterfell, sinister and supernatural forces are mustering.")

            .putString("books:isbn", "0-553-57340-3")
            .build();
	        
	        ShareOpenGraphAction action = new ShareOpenGraphAction.Builder().setActionType("books.reads").putObject("book", object)
	        	    .putPhoto("image", photo).build();

	 
	        ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
	        		.setPreviewPropertyName("TEST")

	        		.setAction(action)
	        		.build();
	                ShareApi.share(content, null);
	    }

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
			case R.id.fragment_promo_radio_all: 
				adapter.setIsNearby(false);
				adapter.setList(promosList);
				break;
			case R.id.fragment_promo_radio_nearby: 
				// An empty cached result counts as missing, so a search that found nothing runs
				// again on the next switch; the task then sets the list itself.
				if (nearbyPromos == null || nearbyPromos.isEmpty()) {
					new GetNearbyPromosTask().execute();
					break;
				} else {				
					adapter.setList(nearbyPromos);
					adapter.setIsNearby(true);
				}
				break;
		}
		// Runs on every switch, even when the nearby task has only just started and the adapter
		// still holds the previous list.
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Builds a slider fragment for each ';'-separated image url of the given CategoryItem.
	 */
	private List<Fragment> getSliderFragments(CategoryItem imageSliderItem) {
		List<Fragment> fragment = new ArrayList<Fragment>();
		if (imageSliderItem != null && StringHelper.isNotEmpty(imageSliderItem.getImageUrl())) {
			// For example "a.png;b.png" gives two fragments; a null item or an empty url gives an
			// empty list.
			String[] imageUrls = imageSliderItem.getImageUrl().split(";");
			for (String imageUrl: imageUrls) {
				fragment.add(ImageSliderFragment.newInstance(imageUrl));
			}
		}
		return fragment;
	}
	
	/**
	 * Joins the names of the given stores that appear in the promo's branch ids. For example,
	 * matches A and B build "A, B, ", which is cut at the last comma to "A, B"; splitting that
	 * gives 2 parts, so it becomes "A & B". Three matches stay as "A, B, C".
	 */
	private String getStoreNames(Promo promo, List<Store> nearbyStores) {
		StringBuilder sb = new StringBuilder("");
		for (Store store: nearbyStores) {
			String branchId = promo.getBranchIds();
			// Branch ids are stored as ';'-terminated entries, so a store is matched by its id
			// followed by ';'.
			if (branchId.contains(store.getId() + ";")) {
				sb.append(store.getName() + ", ");
			}
		}
		String str = sb.substring(0, sb.lastIndexOf(","));
		if (str.split(",").length == 2) {
			str = str.replace(",", " &");
		}
		
		return str;
	}
	
	/**
	 * Finds stores within 600 meters in the background, then on the UI thread loads the promos of
	 * those stores and shows them with their store names.
	 */
	class GetNearbyPromosTask extends AsyncTask<Void, Void, List<Store>> {
		private ProgressDialog dialog;
		// Kept from the start, since getActivity() is null once the screen was left.
		private MainActivity activity;
				
		@Override
		protected void onPreExecute() {
			activity = (MainActivity) getActivity();
			dialog = ProgressDialog.show(activity, null, "Getting nearby promos...");
		}
		
		@Override
		protected List<Store> doInBackground(Void... params) {
			List<Store> nearbyStores = new ArrayList<Store>();
			
			// If no location source is available, null is returned so onPostExecute can tell this
			// apart from finding no stores.
			if (gpsTracker.canGetLocation()) {
				// Waits up to ten one-second steps, asking the activity for a fix after each step
				// and stopping once one is held.
				for (int i=0; i<10; i++) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (currentLocation != null) {
						break;
					}					
					currentLocation = activity.getLocation();				
				}		
				
				// Falls back to the GPS tracker, then asks the activity once more, before giving
				// up on the store search.
				if (currentLocation == null) {
					currentLocation = gpsTracker.getLocation();
				}
				if (currentLocation == null) {
					System.out.println("set location by main activity");
					currentLocation = activity.getLocation();
				}
				
				if (currentLocation != null) {
					for (Store storemodel : storesList) {
						if (StringHelper.isNotEmpty(storemodel.getLatitude()) && StringHelper.isNotEmpty(storemodel.getLongitude())) {
							float[] distance = new float[1];
							// Store coordinates are stored as strings and parsed here; stores
							// without both coordinates are skipped.
							Location.distanceBetween(currentLocation.getLatitude(), currentLocation.getLongitude(), Double.parseDouble(storemodel.getLatitude()), Double.parseDouble(storemodel.getLongitude()), distance);
							// distanceBetween reports meters, so stores up to 600 meters away
							// count as nearby.
							if (distance[0] <= 600.0F) {
								nearbyStores.add(storemodel);
							}
						}
					}		
				}
				return nearbyStores;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(List<Store> result) {
			
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			
			// Null means no location source was available; the user is told and the list is
			// cleared.
			if (result == null) {
				Toast.makeText(getActivity(), "Cannot retrieve your location. Please enable cellular data or GPS in the Settings.", 
										  Toast.LENGTH_LONG).show();	
				adapter.setList(new ArrayList<Promo>());
			} else {	
				if (!result.isEmpty()) {
					String stores = ""; //List of branch ids, separated by OR
					for (Store store: result) {							
						stores += "branch_ids like '%; "+store.getId()+";%' OR ";
					}
					// Two stores with ids 5 and 7 give "branch_ids like '%; 5;%' OR branch_ids
					// like '%; 7;%' OR "; cutting at the last "OR " leaves a condition the DAO can
					// use.
					stores = stores.substring(0, stores.lastIndexOf("OR "));
					nearbyPromos = promoDAO.findAllByFields(true, stores);
					for (Promo promo: nearbyPromos) {
						promo.setName(promo.getName());
						promo.setStoreNames(getStoreNames(promo, result));						
					}
					adapter.setList(nearbyPromos);						
				} else {
					adapter.setList(new ArrayList<Promo>());
				}
			}
			
			// Set in every case, so the adapter shows the nearby layout even for an empty list.
			adapter.setIsNearby(true);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Runs the swipe refresh: updates promos through the REST client, reloads them from the
	 * database, then redraws the selected tab.
	 */
	class GetAllPromos extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected Void doInBackground(Void... params) {
			System.out.println("HERE HERE HERE");
			try {
				// A failed request is only logged, so the promos already in the database are still
				// loaded and shown.
				new PromosRestClient(getActivity()).execute(RequestMethod.POST);					
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Unlike the first load, this reads every promo with no valid=1 condition.
			promosList = promoDAO.findAll();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			mSwipeContainer.setRefreshing(false);
			// After a refresh the list follows the selected tab. Nearby results are looked up
			// again, because they come from the newly loaded promos, unless the screen was left.
			if (mRadioGroup.getCheckedRadioButtonId() == R.id.fragment_promo_radio_all) {
				adapter.setList(promosList);			
				adapter.notifyDataSetChanged();
			} else if (isAdded()) {
				new GetNearbyPromosTask().execute();
			}
		}
	}
	
	class GetSliderImagesTask extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				new PromoSliderItemsRestClient(getActivity()).execute(RequestMethod.POST);					
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// The slider images belong to one category item with a fixed id, read after the REST
			// client has run.
			CategoryItem imageSliderItem = categoryItemDAO.find(56893);
			// The pager and indicator are set up only if the slider item exists and the screen is
			// still shown. The progress bar is hidden and the pager shown either way.
			if (imageSliderItem != null && isAdded()) {
				// The child fragment manager is used because the slider pages are fragments nested
				// inside this one.
				sliderAdapter = new ImageSliderAdapter(getChildFragmentManager(), getSliderFragments(imageSliderItem));
				sliderAdapter.setList(getSliderFragments(imageSliderItem));
				mPager.setAdapter(sliderAdapter);
				mIndicator.setHandler(new Handler());
	            mIndicator.setViewPager(mPager);
	            mIndicator.startTimer();
			}
			mProgressBar.setVisibility(View.GONE);
			mPager.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onRefresh() {
		new GetAllPromos().execute();
	}
	
	@Override
	public void onResume() {
		// The indicator is null until onCreateView runs; its timer only begins once the slider is
		// set up.
		if (mIndicator != null) {
			mIndicator.startTimer();
		}
		super.onResume();
	}
	
	@Override
	public void onPause() {
		// Stops the auto-advance while the fragment is paused; onResume starts it again.
		if (mIndicator != null) {
			mIndicator.stopTimer();
		}
		super.onPause();
	}
}
