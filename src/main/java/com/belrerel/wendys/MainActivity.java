/*
 * Hosts the app's main screen: a navigation drawer whose rows map by index to fragments swapped
 * into one frame container, plus a top bar with back, drawer, logo and cart-count controls. On
 * creation it builds the menu from whether a member is stored locally, downloads content in
 * chained background tasks when the category, item or store tables are empty, and connects a
 * Google location client. Each location update keeps stored stores within 600 metres and shows a
 * promo dialog for matching promos unless the screen is paused. A non-empty "HOME_FLAG", from the
 * launching intent or the cart result, shows the category screen and keeps promo popups
 * suppressed.
 */
package com.belrerel.wendys;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.belrerel.wendys.adapter.NavDrawerListAdapter;
import com.belrerel.wendys.constant.Cart;
import com.belrerel.wendys.constant.DeliveryChargeRestClient;
import com.belrerel.wendys.db.dao.CategoryDAO;
import com.belrerel.wendys.db.dao.CategoryItemDAO;
import com.belrerel.wendys.db.dao.MemberDAO;
import com.belrerel.wendys.db.dao.PromoDAO;
import com.belrerel.wendys.db.dao.StoreDAO;
import com.belrerel.wendys.db.entity.Category;
import com.belrerel.wendys.db.entity.CategoryItem;
import com.belrerel.wendys.db.entity.Member;
import com.belrerel.wendys.db.entity.Promo;
import com.belrerel.wendys.db.entity.Store;
import com.belrerel.wendys.enums.RequestMethod;
import com.belrerel.wendys.fragment.CategoryFragment;
import com.belrerel.wendys.fragment.ContactUsFragment;
import com.belrerel.wendys.fragment.HomeFragment;
import com.belrerel.wendys.fragment.LoginFragment;
import com.belrerel.wendys.fragment.MessageDialogFragment;
import com.belrerel.wendys.fragment.OrderHistoryFragment;
import com.belrerel.wendys.fragment.PrivacyPolicyFragment;
import com.belrerel.wendys.fragment.ProfileFragment;
import com.belrerel.wendys.fragment.PromoDialogFragment;
import com.belrerel.wendys.fragment.RegisterFragment;
import com.belrerel.wendys.fragment.SurveyFragment;
import com.belrerel.wendys.fragment.TermsAndConditionsFragment;
import com.belrerel.wendys.model.CategoriesRestClient;
import com.belrerel.wendys.model.CategoryItemsByCategoryRestClient;
import com.belrerel.wendys.model.CategoryItemsRestClient;
import com.belrerel.wendys.model.ComboCategoriesRestClient;
import com.belrerel.wendys.model.ComboItemsRestClient;
import com.belrerel.wendys.model.NavDrawerItem;
import com.belrerel.wendys.model.PromosRestClient;
import com.belrerel.wendys.model.SliderItemsRestClient;
import com.belrerel.wendys.model.StoresRestClient;
import com.belrerel.wendys.utility.StringHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives its own Google API connection callbacks and location updates, since
 * buildGoogleApiClient and startLocationUpdates register this instance.
 */
public class MainActivity extends GCMActivity implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener {

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private View mBack, mDrawerHome, mLogo, mCart, mQrAddPoints,
			mQrAvailableRewards;
	private ProgressDialog dialog;
	private NavDrawerListAdapter adapter;
	private CategoryDAO categoryDAO;
	private CategoryItemDAO categoryItemDAO;
	private MemberDAO memberDAO;
	private StoreDAO storeDAO;
	private PromoDAO promoDAO;
	private Context context;
	private TextView mCartCount;
	/**
	 * Index 0 is a null placeholder for home; indexes match fragmentList except a trailing LOGOUT,
	 * which has no fragment.
	 */
	private List<String> navMenuTitles;
	private ArrayList<NavDrawerItem> navDrawerItems;
	private List<Fragment> fragmentList;
	/**
	 * Blocks the promo popup; set by onPause and whenever a home flag is present, and cleared in
	 * onResume only when the flag is empty.
	 */
	private boolean isPaused = false;
	private int currentIndex = -1;
	/**
	 * Set when a non-cart activity returns RESULT_OK; onPostResume then clears the back stack and
	 * clearBackStack resets it.
	 */
	private boolean showHomePage = false;
	private DialogFragment mDialogFragment;
	/**
	 * Index of the home entry; rebuildMenuTitlesAndFragments sets it to 0.
	 */
	private int displayHome = -1;
	private LocationRequest mLocationRequest;
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Latest fix from onLocationChanged, exposed through getLocation; null until the first update
	 * arrives.
	 */
	private Location location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FacebookSdk.sdkInitialize(getApplicationContext());
		setContentView(R.layout.activity_main);
		initComponents();
		// Runs only on a fresh start; after recreation the fragment manager restores the shown
		// fragments instead.
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				flagMenu = extras.getString("HOME_FLAG");
			}
			// An empty flag shows home; otherwise isPaused stays true so no promo dialog covers
			// the flagged screen.
			if (flagMenu == null || flagMenu.equals("")) {
				displayView(displayHome);
			} else {
				isPaused = true;
				setCartCount(Cart.getItemCount());
			}
		}

		// Runs on every creation, so a recreated activity with a flag also lands on the category
		// screen.
		checkFlagMenu();

		// The client and the request are both prepared before connect, because onConnected uses
		// them to start updates.
		buildGoogleApiClient();
		createLocationRequest();
		mGoogleApiClient.connect();

	}

	/**
	 * Without a flag, only a non-empty back stack is replaced by the category screen; with a flag
	 * the category screen always replaces the frame, with no back stack entry.
	 */
	private void checkFlagMenu() {
		if (flagMenu == null || flagMenu.equals("")) {
			if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
				getSupportFragmentManager().popBackStack(null,
						FragmentManager.POP_BACK_STACK_INCLUSIVE);
				Fragment fragment = CategoryFragment.newInstance();

				getSupportFragmentManager().beginTransaction()
						.replace(R.id.frame_container, fragment).commit();

			}
		} else {
			Fragment fragment = CategoryFragment.newInstance();
			if (fragment != null) {
				FragmentManager fragmentManager = getSupportFragmentManager();
				fragmentManager.beginTransaction()
						.replace(R.id.frame_container, fragment).commit();
			}

		}
	}

	private void initComponents() {
		// The DAOs must exist before rebuildMenuTitlesAndFragments, which reads the stored member.
		context = this;
		categoryDAO = new CategoryDAO(context);
		categoryItemDAO = new CategoryItemDAO(context);
		memberDAO = new MemberDAO(context);
		storeDAO = new StoreDAO(context);
		promoDAO = new PromoDAO(context);
		navDrawerItems = new ArrayList<NavDrawerItem>();
		rebuildMenuTitlesAndFragments();

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.list_slidermenu);
		mBack = findViewById(R.id.activity_main_back);
		mDrawerHome = findViewById(R.id.activity_main_menu_drawer);
		mLogo = findViewById(R.id.activity_main_menu_logo);
		mCart = findViewById(R.id.activity_main_menu_cart);
		mCartCount = (TextView) findViewById(R.id.activity_main_menu_cart_count);

		mDrawerList.setOnItemClickListener(new SlideMenuClickListener());
		// The adapter is given the same navDrawerItems list that rebuildNavDrawerItems clears and
		// refills, so notifyDataSetChanged is enough to show a rebuilt menu.
		adapter = new NavDrawerListAdapter(this, navDrawerItems, memberDAO);
		mDrawerList.setAdapter(adapter);

		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.ic_drawer, R.string.app_name, R.string.app_name) {

			@Override
			public void onDrawerClosed(View view) {
			}

			@Override
			public void onDrawerOpened(View drawerView) {
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		// A download starts if any of the three tables is empty, not only when all are.
		if (categoryDAO.findAll().isEmpty()
				|| categoryItemDAO.findAll().isEmpty()
				|| storeDAO.findAll().isEmpty()) {
			downloadData();
		}
	}

	public void rebuildNavDrawerItems() {
		navDrawerItems.clear();
		// Starts at 1 to skip the null home title, so drawer row r shows title r + 1;
		// SlideMenuClickListener adds 1 back.
		for (int n = 1; n < navMenuTitles.size(); n++) {
			navDrawerItems.add(new NavDrawerItem(navMenuTitles.get(n)));
		}
	}

	/**
	 * Logged out gives titles null, LOGIN, REGISTER, CONTACT US, TERMS & CONDITIONS, PRIVACY
	 * POLICY, SURVEY with seven fragments; logged in gives null, MY PROFILE, ORDER HISTORY, the
	 * same four, then LOGOUT at index 7, with still seven fragments.
	 */
	public void rebuildMenuTitlesAndFragments() {
		Member member = memberDAO.getMember();
		navMenuTitles = new ArrayList<String>();
		fragmentList = new ArrayList<Fragment>();
		displayHome = 0;
		navMenuTitles.add(null);
		fragmentList.add(HomeFragment.newInstance());

		if (member == null) {
			navMenuTitles.add("LOGIN");
			navMenuTitles.add("REGISTER");
			fragmentList.add(LoginFragment.newInstance());
			fragmentList.add(RegisterFragment.newInstance());
		}

		if (member != null) {
			navMenuTitles.add("MY PROFILE");
			navMenuTitles.add("ORDER HISTORY");
			fragmentList.add(ProfileFragment.newInstance());
			fragmentList.add(OrderHistoryFragment.newInstance());
		}

		navMenuTitles.add("CONTACT US");
		navMenuTitles.add("TERMS & CONDITIONS");
		navMenuTitles.add("PRIVACY POLICY");
		navMenuTitles.add("SURVEY");

		fragmentList.add(ContactUsFragment.newInstance());
		fragmentList.add(TermsAndConditionsFragment.newInstance());
		fragmentList.add(PrivacyPolicyFragment.newInstance());
		fragmentList.add(SurveyFragment.newInstance());

		if (member != null) {
			navMenuTitles.add("LOGOUT");
		}

		rebuildNavDrawerItems();
	}

	public void displayView(int position) {

		// Skipped only when both currentIndex and position are 0, in which case the drawer is just
		// closed.
		if (currentIndex != position || position != 0) {
			System.out.println("current=" + navMenuTitles.get(position)
					+ " | pos=" + position);
			// Logout deletes the stored member, rebuilds the logged-out menu and notifies the
			// adapter, then shows home; resetting position to 0 also keeps fragmentList.get from
			// reaching index 7, which has no fragment.
			if ("LOGOUT".equals(navMenuTitles.get(position))) {
				memberDAO.deleteAll();
				rebuildMenuTitlesAndFragments();
				adapter.notifyDataSetChanged();
				position = 0;
			}

			Fragment fragment = fragmentList.get(position);
			// The survey needs a member, so without one only a message dialog is shown and the
			// frame stays as it is.
			if (fragment instanceof SurveyFragment
					&& memberDAO.getMember() == null) {
				new MessageDialogFragment("Survey Info",
						"You need to login first to submit a survey.", "Okay")
						.show(getSupportFragmentManager(), "");
			} else {

				if (fragment != null) {
					FragmentManager fragmentManager = getSupportFragmentManager();
					// The stack is emptied first, so home is shown with no entries and any other
					// screen sits as one entry above it.
					clearBackStack();
					if (fragment instanceof HomeFragment) {
						fragmentManager.beginTransaction()
								.replace(R.id.frame_container, fragment)
								.commit();
					} else {
						fragmentManager.beginTransaction()
								.replace(R.id.frame_container, fragment)
								.addToBackStack(null).commit();
					}

					// The drawer stays locked closed after navigating; setHomeFragment unlocks it.
					mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

				}
			}
		} else {
			mDrawerLayout.closeDrawer(mDrawerList);
		}
	}

	public void updateMenu() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	private void showTotalPrice() {
		Toast.makeText(
				this,
				"Total Amount : "
						+ StringHelper.getPriceFormat(Cart.getTotalAmount()),
				Toast.LENGTH_LONG).show();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown, even though menus are inflated.
		return false;
	}

	@Override
	public boolean onCreatePanelMenu(int featureId, Menu menu) {
		getMenuInflater().inflate(R.menu.order, menu);
		return true;
	}

	@Override
	protected void onPostCreate(final Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	private class SlideMenuClickListener implements
			ListView.OnItemClickListener {
		@Override
		public void onItemClick(final AdapterView<?> parent, final View view,
				final int position, final long id) {
			// Drawer rows omit the home entry; row 0 opens position 1, which is LOGIN when logged
			// out and MY PROFILE when logged in.
			displayView(position + 1);
		}
	}

	private void downloadData() {
		new LoadAll().execute();
	}

	private void updateStore() {
		new LoadAllStore().execute();
	}

	/**
	 * Load all Asynchronously
	 * 
	 */
	class LoadAll extends AsyncTask<Void, Void, Void> {

		CategoryDAO categoryDAO;
		private CategoriesRestClient categoryClient;
		private StoresRestClient storesClient;
		private ComboCategoriesRestClient comboCategoryClient;
		private ComboItemsRestClient comboCategoryItemClient;
		private SliderItemsRestClient categorySliderClient;
		private DeliveryChargeRestClient deliveryChargeClient;
		private CategoryItemsRestClient categoryItemClient;
		private PromosRestClient promosClient;

		@Override
		protected void onPreExecute() {
			// Stored in the activity's field, not one local to this task, so LoadCategoryItemTask
			// can dismiss it at the end of the chain.
			dialog = ProgressDialog.show(context, null,
					"Downloading content... Please wait...");
			categoryDAO = new CategoryDAO(context);
			categoryClient = new CategoriesRestClient(context);
			storesClient = new StoresRestClient(context);
			promosClient = new PromosRestClient(context);
			comboCategoryClient = new ComboCategoriesRestClient(context);
			comboCategoryItemClient = new ComboItemsRestClient(context);
			categorySliderClient = new SliderItemsRestClient(context);
			deliveryChargeClient = new DeliveryChargeRestClient(context);
		}

		@Override
		protected Void doInBackground(Void... params) {

			// The requests run in this order inside one try, so an exception from one skips all
			// that follow it.
			try {
				categorySliderClient.execute(RequestMethod.POST);
				storesClient.execute(RequestMethod.POST);
				promosClient.execute(RequestMethod.POST);
				categoryClient.execute(RequestMethod.POST);
				comboCategoryClient.execute(RequestMethod.POST);
				comboCategoryItemClient.execute(RequestMethod.POST);
				deliveryChargeClient.execute(RequestMethod.POST);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void params) {
			// Category items load only after these requests finish, because that task reads
			// categories from the local table.
			new LoadCategoryItemTask().execute();

		}
	}

	/**
	 * Load stores Asynchronously
	 * 
	 */
	class LoadAllStore extends AsyncTask<Void, Void, Void> {

		private StoresRestClient storesClient;
		/**
		 * Shadows the activity's dialog, so this task dismisses only its own progress dialog.
		 */
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(context, null,
					"Downloading content... Please wait...");
			storesClient = new StoresRestClient(context);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {

				storesClient.execute(RequestMethod.POST);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void params) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	/**
	 * Load category items Asynchronously
	 * 
	 */
	class LoadCategoryItemTask extends AsyncTask<Void, Void, Void> {

		private CategoryItemsByCategoryRestClient categoryItemsByCategoryClient;
		private CategoryItemDAO categoryItemDAO;

		private CategoryDAO categoryDAO;
		List<CategoryItem> list;
		List<Category> categories;

		@Override
		protected void onPreExecute() {
			categoryDAO = new CategoryDAO(context);
			categoryItemDAO = new CategoryItemDAO(context);
			categories = new ArrayList<Category>();
			list = new ArrayList<CategoryItem>();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// The local items of group 475 are deleted only when the server says a request is
			// allowed. They are then refetched one category at a time, and a failure on one
			// category does not stop the others; that category gets its old items back.
			categories = categoryDAO.findAllByFields(true, "parent_group=475",
					"parent_category IS NOT NULL");
			// The current items are kept in memory so a category whose refetch fails can have its
			// old rows inserted again.
			list = categoryItemDAO.findAllByFields(true, "group_id=475");

			try {
				boolean requestOk = new CategoryItemsByCategoryRestClient(context)
						.isOkToRequest(RequestMethod.POST);
				if (list != null && list.size() > 0 && requestOk) {
					for (CategoryItem categoryItem : list) {
						categoryItemDAO.delete(categoryItem);
					}
				}

				if (requestOk) {
					if (categories.size() > 0) {
						for (Category category : categories) {
							try {
								categoryItemsByCategoryClient = new CategoryItemsByCategoryRestClient(
										context, category.getId());
								categoryItemsByCategoryClient
										.execute(RequestMethod.POST);
								// A response code other than 200 is turned into an exception so
								// the catch below restores that category's items.
								if (200 != categoryItemsByCategoryClient.getResponseCode()) {
									throw new Exception(categoryItemsByCategoryClient.getErrorMessage());
								}
							} catch (Exception e) {
								e.printStackTrace();
								for (CategoryItem categoryItem : list) {
									// Only saved items whose category id equals the failed
									// category are reinserted; other categories keep their fresh
									// data.
									if (categoryItem.getCategoryId() == category.getId()) {
										categoryItemDAO.insert(categoryItem);
									}
								}
							}
						}
						return null;
					}
				}
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Both lists are read again after the background work so they reflect the deletes,
			// fetches and restores.
			list = categoryItemDAO.findAllByFields(true, "group_id=475");
			if (dialog.isShowing()) {
				dialog.dismiss();
				categories = categoryDAO.findAllByFields(true,
						"parent_group=475", "parent_category IS NOT NULL");
			}
		}

	}

	protected synchronized void buildGoogleApiClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(LocationServices.API)
				.build();
	}

	protected void createLocationRequest() {
		mLocationRequest = new LocationRequest();
		// Updates are asked for every minute and accepted no faster than every 30 seconds, at high
		// accuracy.
		mLocationRequest.setInterval(DateUtils.MINUTE_IN_MILLIS);
		mLocationRequest
				.setFastestInterval(DateUtils.MINUTE_IN_MILLIS / 2);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	}

	public void register(View view) {
		// Position 2 is REGISTER only when logged out; with a member stored it is ORDER HISTORY.
		displayView(2);
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		startLocationUpdates();
	}

	protected void startLocationUpdates() {
		LocationServices.FusedLocationApi.requestLocationUpdates(
				mGoogleApiClient, mLocationRequest, this);
	}

	protected void stopLocationUpdates() {
		// Updates can only be removed through a connected client; one still connecting or
		// failed has none to remove.
		if (mGoogleApiClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(
					mGoogleApiClient, this);
		}
		// Disconnects in every case, after updates are removed when possible.
		mGoogleApiClient.disconnect();
	}

	private List<Store> getNearbyStores(Location location) {
		List<Store> nearbyStores = new ArrayList<Store>();
		List<Store> allStores = storeDAO.findAll();
		double myLatitude = location.getLatitude();
		double myLongitude = location.getLongitude();

		if (allStores != null) {
			for (Store store : allStores) {
				// Stores with an empty latitude or longitude are skipped, and a value that fails
				// to parse skips the store through the catch below.
				if (StringHelper.isNotEmpty(store.getLatitude())
						&& StringHelper.isNotEmpty(store.getLongitude())) {
					try {
						double sLatitude = Double.parseDouble(store
								.getLatitude());
						double sLongitude = Double.parseDouble(store
								.getLongitude());

						float results[] = new float[1];
						// distanceBetween writes the distance in metres to results[0].
						Location.distanceBetween(myLatitude, myLongitude,
								sLatitude, sLongitude, results);
						// Every store with parseable coordinates gets its distance set, nearby or
						// not.
						store.setDistance(results[0]);
						// distance in meters
						float distance = results[0];
						// With the 600 metre limit inclusive, a store 450 m away is kept and one
						// 601 m away is dropped.
						if (distance <= 600) {
							nearbyStores.add(store);
						}
					} catch (NumberFormatException e) {
					}
				}
			}
		}
		return nearbyStores;
	}

	private void showPromosPopup(List<Promo> promoList) {
		// A new dialog is shown only when none is attached and the screen is not paused, so
		// repeated location updates never stack dialogs.
		if ((mDialogFragment == null || !mDialogFragment.isAdded())
				&& !isPaused) {
			mDialogFragment = new PromoDialogFragment(promoList);
			// Not cancelable, so a back press or outside touch does not dismiss it.
			mDialogFragment.setCancelable(false);
			mDialogFragment.show(getSupportFragmentManager(), "");
		}
	}

	public void changeNavigatorToBackHome(final boolean isEnabled) {
		// Enabling locks the drawer closed; disabling only swaps the buttons and leaves the lock
		// mode unchanged.
		if (isEnabled) {
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
		mDrawerHome.setVisibility(isEnabled ? View.INVISIBLE : View.VISIBLE);
		mBack.setVisibility(isEnabled ? View.VISIBLE : View.INVISIBLE);
	}

	public void showMenu(boolean flag) {
		mLogo.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
		mCart.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
		// The count badge is toggled only when the cart has items, so an empty cart keeps its
		// badge as it was.
		if (Cart.getItemCount() > 0) {
			mCartCount.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
		}
	}

	public void setCartCount(int count) {
		mCartCount.setText(count + "");
		// A count of 0 hides the badge; any positive count shows it.
		mCartCount.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops location updates and disconnects the client after the activity is destroyed.
		stopLocationUpdates();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		System.out.println("CONNECTION FAILED!!!");
	}

	@Override
	public void onConnectionSuspended(int cause) {
		System.out.println("CONNECTION SUSPENDED!!!");
	}

	@Override
	public void onLocationChanged(Location location) {
		System.out.println("location changed ? " + location.getLatitude()
				+ " | " + location.getLongitude() + " | "
				+ location.getAccuracy());
		this.location = location;
		// Promos are looked up only when at least one store is within range.
		List<Store> nearbyStoreList = getNearbyStores(location);
		if (!nearbyStoreList.isEmpty()) {
			List<Promo> promoList = getPromosByStore(nearbyStoreList);
			if (promoList != null && !promoList.isEmpty()) {
				showPromosPopup(promoList);
			}
		}
	}

	private List<Promo> getPromosByStore(List<Store> nearbyStoreList) {
		// Each nearby store adds one clause; stores 3 and 7 give "branch_ids like '%; 3;%' OR
		// branch_ids like '%; 7;%' " once the trailing "OR " is cut off.
		String queryString = "";
		for (Store store : nearbyStoreList) {
			queryString += "branch_ids like '%; " + store.getId() + ";%' OR ";
		}
		// The caller passes only non-empty lists, so "OR " is always present to cut.
		queryString = queryString.substring(0,
				queryString.lastIndexOf("OR "));

		return promoDAO.findAllByFields(true,
				queryString);
	}

	public NavDrawerListAdapter getAdapter() {
		return adapter;
	}

	public Location getLocation() {
		return location;
	}

	/**
	 * Saves the fragment and view state, so after recreation onCreate gets a non-null bundle,
	 * the restored fragments are shown and no new view is displayed.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onPause() {
		super.onPause();
		isPaused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The pause flag is cleared only without a home flag, so a flagged screen keeps promo
		// popups suppressed.
		if (flagMenu == null || flagMenu.equals("")) {
			isPaused = false;
		}
		// Only the text is refreshed here; badge visibility is left to setCartCount.
		if (Cart.getItemCount() > 0) {
			mCartCount.setText("" + Cart.getItemCount());
		}
	}

	public void action(View view) {
		// Routes the top bar's clicks by view id; ids that are not listed are ignored.
		switch (view.getId()) {
		case R.id.activity_main_menu_drawer:
			mDrawerLayout.openDrawer(mDrawerList);
			break;
		case R.id.activity_main_back:
			setHomeFragment();
			break;
		case R.id.activity_main_menu_download:
			downloadData();
			break;
		case R.id.activity_main_menu_cart:
			// The request code lets onActivityResult tell the cart's result apart from other
			// activities' results.
			startActivityForResult(new Intent(this, CartActivity.class),
					CART_REQUEST_CODE);

			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);

			break;
		default:
			break;
		}
	}

	private void setHomeFragment() {
		// The adapter is notified so a menu rebuilt since the drawer was last drawn shows
		// correctly.
		adapter.notifyDataSetChanged();
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		FragmentManager fragmentManager = getSupportFragmentManager();
		// With more than one entry, going back pops a single screen and keeps back mode; otherwise
		// the stack is emptied and a new home screen is shown with the drawer button.
		if (fragmentManager.getBackStackEntryCount() > 1) {
			fragmentManager.popBackStack();
			changeNavigatorToBackHome(true);
			showMenu(true);
		} else {
			changeNavigatorToBackHome(false);
			Fragment fragment = HomeFragment.newInstance();

			if (fragment != null) {
				clearBackStack();
				fragmentManager.beginTransaction()
						.replace(R.id.frame_container, fragment).commit();
			}
		}
	}

	private void clearBackStack() {
		FragmentManager manager = getSupportFragmentManager();
		if (manager.getBackStackEntryCount() > 0) {
			manager.getBackStackEntryAt(0);
			// Popping with a null name and POP_BACK_STACK_INCLUSIVE removes every entry in one
			// step.
			manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		showHomePage = false;
	}

	private void backToPreviousBackStack() {
		FragmentManager manager = getSupportFragmentManager();
		if (manager.getBackStackEntryCount() > 0) {
			manager.popBackStack();
		}
	}

	/**
	 * Identifies results coming back from CartActivity in onActivityResult.
	 */
	private static final int CART_REQUEST_CODE = 21;
	/**
	 * Field initializers run before onCreate, so an intent without extras leaves this empty rather
	 * than null.
	 */
	private String flagMenu = "";

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// RESULT_NO_MEMBER opens menu position 1, which is LOGIN when logged out. The call is
		// posted so it runs after the result has been handled.
		if (CartActivity.RESULT_NO_MEMBER == resultCode) {
			new Handler().post(new Runnable() {

				@Override
				public void run() {
					displayView(1);
				}
			});
		} else if (requestCode == CART_REQUEST_CODE
				&& resultCode == RESULT_OK) {
			try {
				// A null intent or missing extras throws, and the catch resets the flag to empty.
				flagMenu = intent.getExtras().getString("HOME_FLAG");
			} catch (Exception e) {
				e.printStackTrace();
				flagMenu = "";
			}

			// Promos stay suppressed and the badge is updated before checkFlagMenu chooses the
			// category screen.
			isPaused = true;
			setCartCount(Cart.getItemCount());
			if (flagMenu != null && !flagMenu.equals("")) {
				isPaused = true;
				setCartCount(Cart.getItemCount());
			}
			checkFlagMenu();
		} else if (RESULT_OK == resultCode) {
			showHomePage = true;
		}

		// Runs for every result, so the badge matches the cart after any returning activity.
		setCartCount(Cart.getItemCount());
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Clearing here, after resume completes, lets the back stack be popped once fragments can
		// be changed again.
		if (showHomePage) {
			clearBackStack();
		}

	}
}
