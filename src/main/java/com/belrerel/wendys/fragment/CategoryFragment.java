/*
 * Shows the menu's top-level categories in a grid, under a header holding an image slider that
 * advances on a timer. On creation a background task reads the categories, the newest-first
 * category and item lists, and the slider item from the local database into fragment fields. Two
 * tasks queued after it use those fields: one downloads slider images, the other compares the
 * newest stored timestamps with the server and re-downloads menu data if the server reports an
 * update. Each task's onPostExecute reloads the grid adapter from the database. Pull-to-refresh
 * re-downloads categories and delivery charges, and tapping a category opens a MenuPagerFragment.
 */
package com.belrerel.wendys.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrerel.wendys.MainActivity;
import com.belrerel.wendys.R;
import com.belrerel.wendys.adapter.ImageSliderAdapter;
import com.belrerel.wendys.adapter.MenuCategoryAdapter;
import com.belrerel.wendys.constant.DeliveryChargeRestClient;
import com.belrerel.wendys.db.dao.CategoryDAO;
import com.belrerel.wendys.db.dao.CategoryItemDAO;
import com.belrerel.wendys.db.entity.Category;
import com.belrerel.wendys.db.entity.CategoryItem;
import com.belrerel.wendys.enums.RequestMethod;
import com.belrerel.wendys.model.CategoriesRestClient;
import com.belrerel.wendys.model.CategoriesUpdateRestClient;
import com.belrerel.wendys.model.CategoryItemsRestClient;
import com.belrerel.wendys.model.ComboCategoriesRestClient;
import com.belrerel.wendys.model.ComboItemsRestClient;
import com.belrerel.wendys.model.SliderItemsRestClient;
import com.belrerel.wendys.utility.StringHelper;
import com.belrerel.wendys.view.CirclePageIndicator;
import com.belrerel.wendys.view.HeaderGridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CategoryFragment extends Fragment implements AdapterView.OnItemClickListener,
		SwipeRefreshLayout.OnRefreshListener {
	
	
	/**
	 * Slider pager inside headerView; its page adapter is set in
	 * ComponentsInitializerTask.onPostExecute and its pages are advanced by mIndicator's timer.
	 */
	private ViewPager mPager;
	private CirclePageIndicator mIndicator;
	private HeaderGridView mGridView;
	private SwipeRefreshLayout mSwipeContainer;
	/**
	 * Grid adapter, created by the loader task; the refresh tasks swap its data in place with
	 * setList and then notifyDataSetChanged.
	 */
	private MenuCategoryAdapter adapter;
	/**
	 * Both DAOs are created in ComponentsInitializerTask.onPreExecute and reused by the later
	 * tasks' onPostExecute, so those tasks depend on the loader having run first.
	 */
	private CategoryDAO categoryDAO;
	private CategoryItemDAO categoryItemDAO;
	/**
	 * Categories of parent_group 475 that have no parent category; this is the list shown in the
	 * grid and handed to MenuPagerFragment.
	 */
	private List<Category> categoryList;
	/**
	 * Sorted by updated_on descending, so element 0 is the newest row; the update check reads only
	 * that element.
	 */
	private List<Category> categoryListByUpdatedOn;
	private List<CategoryItem> categoryItemListByUpdatedOn;
	private Category latestCategoryByUpdatedOn;
	private CategoryItem latestCategoryItemByUpdatedOn;
	/**
	 * Category item whose image URLs, joined by ';', become the slider pages.
	 */
	private CategoryItem imageSliderItem;
	/**
	 * Inflated without a parent so it can be attached to the grid later with addHeaderView.
	 */
	private View headerView;
	
	private Activity activity;
	private ProgressBar pbLoading;
	
	
	private ImageSliderAdapter sliderAdapter;
	
	private TextView mLabel;
	
	/**
	 * Set to true in the background update check when the server reports newer data.
	 */
	private Boolean hasNewCategoryUpdate = false;
	

	public static CategoryFragment newInstance(){
		return new CategoryFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		((MainActivity)getActivity()).changeNavigatorToBackHome(true);
		((MainActivity)getActivity()).showMenu(true);
		View rootView = inflater.inflate(R.layout.fragment_category, container, false);
		// Passing a null parent means the inflated view does not use a container's layout params
		// until the grid adds it as a header.
		headerView = inflater.inflate(R.layout.fragment_category_header, null, false);
		initViews(rootView, headerView );
		
		return rootView;
	}
	
	
	@Override
	public void onResume() {
		
		// The slider timer runs only while the fragment is resumed; onPause stops it again.
		if(mIndicator!=null)
			mIndicator.startTimer();
		super.onResume();
	}

	@Override
	public void onPause() {
		if(mIndicator!=null)
			mIndicator.stopTimer();
		super.onPause();
	}

	@Override
	public void onRefresh() {
		// Empties the grid at once so old rows are not shown while GetCategoriesTask reloads them.
		adapter.setList(new ArrayList<Category>());
		adapter.notifyDataSetChanged();
		new GetCategoriesTask().execute();
		
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View v, int position, long itemId) {
		
		
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;
		
		MenuPagerFragment f = new MenuPagerFragment();
		// Passes the whole category list together with the tapped row's id, cast to int.
		f.setItems(categoryList, (int)itemId);
		
		FragmentManager fragmentManager = getFragmentManager();
		// Replaces this fragment inside frame_container and adds the change to the back stack, so
		// Back returns to the grid; the four animations are enter, exit, pop-enter and pop-exit.
		fragmentManager
		.beginTransaction()
		.setCustomAnimations(R.anim.slide_right_in,
		        R.anim.slide_left_out,
		        R.anim.slide_left_in,
		        R.anim.slide_right_out)
		.replace(R.id.frame_container, f).addToBackStack(null).commit();
		
		
	}
	
	
	private void initViews(View menuView , View headerView){
		
		
		mPager = (ViewPager) headerView.findViewById(R.id.fragment_category_pager);
		
		mIndicator = (CirclePageIndicator) headerView.findViewById(R.id.fragment_category_indicator);
		
		mGridView = (HeaderGridView)menuView.findViewById(R.id.fragment_category_grid_gridview);
		mSwipeContainer = (SwipeRefreshLayout) menuView.findViewById(R.id.fragment_category_swipe_container);
		pbLoading = (ProgressBar) menuView.findViewById(R.id.pbLoading);
		// The component loader and the update check below are started together; AsyncTask runs
		// them one after the other, so the check reads the lists the loader stored.
		new ComponentsInitializerTask(getActivity()).execute();
		initializeTask();
		
		
	}
	
	
	/**
	 * Both tasks are queued after ComponentsInitializerTask, so their onPostExecute can use the
	 * adapters and DAOs that the loader set up.
	 */
	private void initializeTask(){
		
		new GetSliderImagesTask().execute();
		new GetCategoriesInitializerTask().execute();
		
	}
	
	
	/**
	 * Runs the same queries as the loader task, but synchronously on the calling thread. Element 0
	 * is read from each list that is not null, so a non-null list must not be empty.
	 */
	private void initializeComponents(){
		
		Context context = getActivity().getApplicationContext();
		categoryDAO = new CategoryDAO(context);
		categoryItemDAO = new CategoryItemDAO(context);
		categoryList = categoryDAO.findAllByFields(true, "parent_group=475", "parent_category IS NULL");
		categoryListByUpdatedOn = categoryDAO.findAllByOrder("updated_on DESC");
		categoryItemListByUpdatedOn = categoryItemDAO.findAllByOrder("updated_on DESC");
		
		if(categoryListByUpdatedOn != null)
			latestCategoryByUpdatedOn = categoryListByUpdatedOn.get(0);
		
		if(categoryItemListByUpdatedOn != null){
			latestCategoryItemByUpdatedOn = categoryItemListByUpdatedOn.get(0);
			System.out.println("### latestCategoryItemByUpdatedOn : " + latestCategoryItemByUpdatedOn.getUpdatedOn());
		}
		
		// The slider item goes into a local variable, so the imageSliderItem field is not changed
		// here.
		CategoryItem imageSliderItem = categoryItemDAO.find(56635);
		adapter = new MenuCategoryAdapter(context, categoryList);
		setSliderAdapter(new ImageSliderAdapter(getFragmentManager(), getSliderFragments(imageSliderItem)));
		
	}
	
	
	
	/**
	 * Loads the categories and the slider item from the database off the main thread, then wires
	 * the pager, indicator, grid and listeners on the main thread.
	 */
	public class ComponentsInitializerTask extends AsyncTask<Void, Void, Void> {

		private ProgressDialog dialog;
		private Context context;
		/**
		 * These fields have the same names as the fragment's fields and hide them inside this
		 * task; the setters in doInBackground copy the results out.
		 */
		List<Category> categoryList;
		List<Category> categoryOrderList;
		List<CategoryItem> categoryListItem ;
		CategoryItem sliderItem;
		
		public ComponentsInitializerTask( Context context)
		{
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			pbLoading.setVisibility(View.VISIBLE);
			// The DAOs are assigned to the fragment's fields, not to task fields, because
			// GetSliderImagesTask and the refresh tasks use them later.
			categoryDAO = new CategoryDAO(context);
			categoryItemDAO = new CategoryItemDAO(context);
			categoryList = new ArrayList<Category>();
			categoryOrderList = new ArrayList<Category>();
			categoryListItem = new ArrayList<CategoryItem>();
			sliderItem = new CategoryItem();
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			
			categoryList = categoryDAO.findAllByFields(true, "parent_group=475", "parent_category IS NULL");
			categoryOrderList = categoryDAO.findAllByOrder("updated_on DESC");
			categoryListItem = categoryItemDAO.findAllByOrder("updated_on DESC");
			sliderItem = categoryItemDAO.find(56635);
			
			// Stores the results in the fragment, where GetCategoriesInitializerTask reads the
			// newest-first lists with getters.
			setCategoryList(categoryList);
			setCategoryListByUpdatedOn(categoryOrderList);
			setCategoryItemListByUpdatedOn(categoryListItem);
			setImageSliderItem(sliderItem);
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
			pbLoading.setVisibility(View.GONE);
			// The adapter is built before the isAdded check, so the refresh tasks always find an
			// adapter to update.
			adapter = new MenuCategoryAdapter(context, getCategoryList());
			// A screen left before this ran has no slider view for the pages, so none are set up.
			if (!isAdded()) return;
			sliderAdapter = new ImageSliderAdapter(getFragmentManager(), getSliderFragments(getImageSliderItem()));
			mPager.setAdapter(getSliderAdapter());
			// A Handler created here belongs to the main thread's looper, so the indicator's timer
			// callbacks run on the UI thread.
			mIndicator.setHandler(new Handler());
			mIndicator.setViewPager(mPager);
			mIndicator.startTimer();
			mGridView.addHeaderView(headerView);
			mGridView.setAdapter(adapter);
			mGridView.setOnItemClickListener(CategoryFragment.this);
			mSwipeContainer.setOnRefreshListener(CategoryFragment.this);
			
		}

	}
	
	
	
	/**
	 * Downloads slider items from the server, then rebuilds the slider pages from the stored item.
	 */
	class GetSliderImagesTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// A failed request is only logged; onPostExecute still runs and shows whatever the
				// database holds.
				new SliderItemsRestClient(getActivity()).execute(RequestMethod.POST);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
			if (!isAdded()) return;
			// The item is read again after the download, so any changed URLs replace the pages;
			// the indicator is then told to redraw for the new page count.
			CategoryItem imageSliderItem = categoryItemDAO.find(56635);
			sliderAdapter.setList(getSliderFragments(imageSliderItem));
			mIndicator.notifyDataSetChanged();
		}
		
	}
	
	
	
	/**
	 * Run by pull-to-refresh: downloads categories and delivery charges, then reloads the grid
	 * from the database.
	 */
	class GetCategoriesTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				new CategoriesRestClient(getActivity()).execute(RequestMethod.POST);
				new DeliveryChargeRestClient(getActivity()).execute(RequestMethod.POST);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		
		@Override
		protected void onPostExecute(Void result) {
			
			
			// Hides the pull-to-refresh spinner, whether or not the download succeeded.
			mSwipeContainer.setRefreshing(false);
			categoryList = categoryDAO.findAllByFields(true, "parent_group=475", "parent_category IS NULL");
			adapter.setList(categoryList);
			adapter.notifyDataSetChanged();
			
		}
		
	}
	
	
	
	/**
	 * Does the same download as GetCategoriesTask, but shows a progress dialog until the download
	 * finishes.
	 */
	class GetCategoriesAutoRefreshTask extends AsyncTask<Void, Void, Void> {
		
		/**
		 * The dialog is built when the task object is created, so the fragment must be attached to
		 * an activity at that moment.
		 */
		private ProgressDialog dialog = new ProgressDialog(getActivity());

		@Override
		protected void onPreExecute() {
	         
	         dialog.setTitle("Please Wait...");
	         dialog.setMessage("Downloading new updates...");
	         dialog.show();

	    }
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				new CategoriesRestClient(getActivity()).execute(RequestMethod.POST);
				new DeliveryChargeRestClient(getActivity()).execute(RequestMethod.POST);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		
		@Override
		protected void onPostExecute(Void result) {
			if (dialog.isShowing()) {
				dialog.dismiss();
		     }
			
			mSwipeContainer.setRefreshing(false);
			categoryList = categoryDAO.findAllByFields(true, "parent_group=475", "parent_category IS NULL");
			adapter.setList(categoryList);
			adapter.notifyDataSetChanged();
			
		}
		
	}
	
	
	/**
	 * Sends the server the later of the newest category and newest category item timestamps, each
	 * plus one second. If the reply reports an update, it downloads all menu data again.
	 */
	class GetCategoriesInitializerTask extends AsyncTask<Void, Void, Void> {
		
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				
				// If a list is empty or a timestamp fails to parse, the exception ends the check
				// in the catch block below, and onPostExecute still reloads the grid.
				latestCategoryByUpdatedOn = getCategoryListByUpdatedOn().get(0);
				latestCategoryItemByUpdatedOn = getCategoryItemListByUpdatedOn().get(0);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date categoryDate = sdf.parse(latestCategoryByUpdatedOn.getUpdatedOn());
				
				// The deprecated Date getters return the hour, minute and second fields in the
				// device's local time zone.
				int categorySec = categoryDate.getSeconds();
				int categoryMin = categoryDate.getMinutes();
				int categoryHr = categoryDate.getHours();
				
				// advance the timestamp by one second
				if(categorySec > 58 && categoryMin > 58){
					// Example: 10:59:59 becomes 11:00:00. From 23:59:59 the hour reaches 24, which
					// Date's lenient setHours carries into the next day.
					categorySec = 0;
					categoryMin = 0;
					categoryHr++;
				}else if(categorySec > 58){
					// Example: 10:30:59 becomes 10:31:00; the minute never goes past 59 here,
					// because minute 59 is handled by the branch above.
					categorySec = 0;
					categoryMin ++;
				}else{
					// Example: 10:30:15 becomes 10:30:16.
					categorySec++;
				}
				
				
				
				categoryDate.setSeconds(categorySec);
				categoryDate.setMinutes(categoryMin);
				categoryDate.setHours(categoryHr);
				
				System.out.println("### 1 pass parameter date : "
						+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(categoryDate));
				
				
				// Applies the same one-second step to the newest category item's timestamp.
				Date categoryItemDate = sdf.parse(latestCategoryItemByUpdatedOn.getUpdatedOn());
				int categoryItemSec = categoryItemDate.getSeconds();
				int categoryItemMin = categoryItemDate.getMinutes();
				int categoryItemHr = categoryItemDate.getHours();
				
				if(categoryItemSec > 58 && categoryItemMin > 58){
					categoryItemSec = 0;
					categoryItemMin = 0;
					categoryItemHr++;
				}else if(categoryItemSec > 58){
					categoryItemSec = 0;
					categoryItemMin ++;
				}else{
					categoryItemSec++;
				}
				
				categoryItemDate.setSeconds(categoryItemSec);
				categoryItemDate.setMinutes(categoryItemMin);
				categoryItemDate.setHours(categoryItemHr);
				
				
				System.out.println("### 2 pass parameter date : "
						+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(categoryItemDate));
				
				CategoriesUpdateRestClient cRes;
				// Example: 10:30:16 for categories and 10:29:05 for items sends 10:30:16; the
				// later of the two stamps is always the one sent.
				if(categoryDate.compareTo(categoryItemDate) > 0)
				{
					
					cRes = new CategoriesUpdateRestClient(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(categoryDate));
					cRes.execute(RequestMethod.POST);
				}
				else if(categoryDate.compareTo(categoryItemDate) < 0)
				{
					cRes = new CategoriesUpdateRestClient(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(categoryItemDate));
					cRes.execute(RequestMethod.POST);
				}
				else{
					// When the two stamps are equal, either one could be sent; the category stamp
					// is used.
					cRes = new CategoriesUpdateRestClient(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(categoryDate));
					cRes.execute(RequestMethod.POST);
				}
				
				// The downloads run one after another on this background thread, in the order
				// written, before onPostExecute reloads the grid.
				if(cRes.getProductUpdateModel().getHasNewUpdate())
				{
					hasNewCategoryUpdate = true;
					new CategoriesRestClient(getActivity()).execute(RequestMethod.POST);
					
					new DeliveryChargeRestClient(getActivity()).execute(RequestMethod.POST);
					new ComboCategoriesRestClient(getActivity()).execute(RequestMethod.POST);
					new ComboItemsRestClient(getActivity()).execute(RequestMethod.POST);
					new SliderItemsRestClient(getActivity()).execute(RequestMethod.POST);
					new CategoryItemsRestClient(getActivity()).execute(RequestMethod.POST);
				}
						
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		
		@Override
		protected void onPostExecute(Void result) {
			
			
			mSwipeContainer.setRefreshing(false);
			// The grid is reloaded from the database whether or not an update was downloaded.
			categoryList = categoryDAO.findAllByFields(true, "parent_group=475", "parent_category IS NULL");
			adapter.setList(categoryList);
			adapter.notifyDataSetChanged();
			
		}
		
	}
	
	/**
	 * Downloads every menu data set in sequence behind a progress dialog that cannot be skipped.
	 * It does not refresh the grid afterwards.
	 */
	class LoadData extends AsyncTask<Void, Void, Void> {

		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			
			// ProgressDialog.show builds the dialog and displays it in one call, with no title.
			dialog = ProgressDialog.show(getActivity(), null,
					"Downloading content... Please wait...");
			
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				new CategoriesRestClient(getActivity()).execute(RequestMethod.POST);
				new DeliveryChargeRestClient(getActivity()).execute(RequestMethod.POST);
				new ComboCategoriesRestClient(getActivity()).execute(RequestMethod.POST);
				new ComboItemsRestClient(getActivity()).execute(RequestMethod.POST);
				new SliderItemsRestClient(getActivity()).execute(RequestMethod.POST);
				new CategoryItemsRestClient(getActivity()).execute(RequestMethod.POST);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void params) {
			// The isShowing check keeps dismiss from being called on a dialog that is already
			// gone.
			if (dialog.isShowing()) {
				dialog.dismiss();
		     }
			
		}

	}





	/**
	 * Read by ComponentsInitializerTask.onPostExecute once doInBackground has stored the list.
	 */
	public List<Category> getCategoryList() {
		return categoryList;
	}

	public void setCategoryList(List<Category> categoryList) {
		this.categoryList = categoryList;
	}
	
	
	
	
	public ImageSliderAdapter getSliderAdapter() {
		return sliderAdapter;
	}

	public void setSliderAdapter(ImageSliderAdapter sliderAdapter) {
		this.sliderAdapter = sliderAdapter;
	}
	
	
	
	/**
	 * Splits the item's image URL field on ';' and makes one slider page for each part. For
	 * example, "a.jpg;b.jpg" gives two pages. A null item or an empty URL gives an empty list.
	 */
	private List<Fragment> getSliderFragments(CategoryItem catImgItem) {

		List<Fragment> list = new ArrayList<Fragment>();

		if (catImgItem != null && StringHelper.isNotEmpty(catImgItem.getImageUrl())) {
			for (String imgUrl : catImgItem.getImageUrl().split(";")) {
				list.add(ImageSliderFragment.newInstance(imgUrl));
			}
			return list;

		} else {

			return list;
		}

	}

	public CategoryItem getImageSliderItem() {
		return imageSliderItem;
	}

	public void setImageSliderItem(CategoryItem imageSliderItem) {
		this.imageSliderItem = imageSliderItem;
	}
	
	
	/**
	 * Newest-first category list stored by the loader task. Element 0 is the timestamp source for
	 * the update check.
	 */
	public List<Category> getCategoryListByUpdatedOn() {
		return categoryListByUpdatedOn;
	}
	
	public void setCategoryListByUpdatedOn(
			List<Category> categoryListByUpdatedOn) {
		this.categoryListByUpdatedOn = categoryListByUpdatedOn;
	}

	/**
	 * Newest-first category item list stored by the loader task. Element 0 is the second timestamp
	 * source for the update check.
	 */
	public List<CategoryItem> getCategoryItemListByUpdatedOn() {
		return categoryItemListByUpdatedOn;
	}

	public void setCategoryItemListByUpdatedOn(
			List<CategoryItem> categoryItemListByUpdatedOn) {
		this.categoryItemListByUpdatedOn = categoryItemListByUpdatedOn;
	}
}
