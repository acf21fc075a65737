/*
 * Shows the sub-categories of one Category in a pull-to-refresh list, and opens a detail screen
 * for a tapped entry. newInstance puts the Category in the arguments, and onCreateView reads it
 * back and queries the local CategoryDAO for rows whose parent_category is its id. The adapter
 * shows those rows. A swipe runs GetCategoryItemsTask. The task empties the list, re-downloads the
 * stored items category by category, puts the old rows back for any category whose download fails,
 * and then runs the combo-items client. When it finishes it queries the sub-categories again and
 * rebinds them. openItemInfo starts CategoryItemInfoActivity for a result, and onActivityResult
 * swaps in CategoryFragment when that activity reports RESULT_OK.
 */
package com.belrerel.wendys.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belrerel.wendys.CategoryItemInfoActivity;
import com.belrerel.wendys.R;
import com.belrerel.wendys.adapter.CategoryItemAdapter;
import com.belrerel.wendys.constant.DeliveryChargeRestClient;
import com.belrerel.wendys.db.dao.CategoryDAO;
import com.belrerel.wendys.db.dao.CategoryItemDAO;
import com.belrerel.wendys.db.entity.Category;
import com.belrerel.wendys.db.entity.CategoryItem;
import com.belrerel.wendys.enums.RequestMethod;
import com.belrerel.wendys.model.CategoriesRestClient;
import com.belrerel.wendys.model.CategoryItemsByCategoryRestClient;
import com.belrerel.wendys.model.CategoryItemsRestClient;
import com.belrerel.wendys.model.ComboCategoriesRestClient;
import com.belrerel.wendys.model.ComboItemsRestClient;
import com.belrerel.wendys.model.PromosRestClient;
import com.belrerel.wendys.model.SliderItemsRestClient;
import com.belrerel.wendys.model.StoresRestClient;

import java.util.ArrayList;
import java.util.List;

public class CategoryItemFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
	
	/**
	 * onActivityResult reacts only when a result carries this code and RESULT_OK, so other
	 * activities started from here are ignored.
	 */
	public static final int CHECKOUT_REQUEST_CODE = 1000;

	/**
	 * newInstance writes and onCreateView reads the Category under this key, so both sides always
	 * agree on the key through the constant.
	 */
	private static final String EXTRA_CATEGORY = "EXTA_CATEGORY";
	
	/**
	 * Set in onCreate from the host activity; GetCategoryItemsTask builds its DAOs and the REST
	 * client from it.
	 */
	private Context context;
	private Category category;
	private ListView mListView;
	/**
	 * Holds the sub-categories of category; it is loaded in onCreateView and replaced after each
	 * refresh.
	 */
	private List<Category> categoryList;
	private CategoryItemAdapter adapter;
	private CategoryDAO categoryDAO;

	private SwipeRefreshLayout mSwipeContainer;
	
	/**
	 * putSerializable requires Category to be Serializable, and keeping it in the arguments lets a
	 * recreated fragment read it again.
	 */
	public static final CategoryItemFragment newInstance(Category category){	
	    CategoryItemFragment f = new CategoryItemFragment();
	    Bundle bdl = new Bundle(1);
	    bdl.putSerializable(EXTRA_CATEGORY, category);
	    f.setArguments(bdl);
	    return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_categoryitem, container, false);
		
		// Must run before the query below, which builds its condition from this category's id.
		category = (Category) getArguments().getSerializable(EXTRA_CATEGORY);
		categoryDAO = new CategoryDAO(getActivity());
		
		mSwipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.fragment_categoryitem_swipe_container);		
		mListView = (ListView) rootView.findViewById(R.id.fragment_categoryitem_list);
		// The condition is raw text built from the id, so id 12 gives "parent_category=12".
		categoryList = categoryDAO.findAllByFields(true, "parent_category=" + category.getId());
		
		setItemsAdapter();
		mSwipeContainer.setOnRefreshListener(this);
		
		System.out.println("### before auto refresh ###");
		
		return rootView;
	}

	/**
	 * The adapter receives this fragment and the fragment manager alongside the list; later
	 * refreshes swap rows through setList instead of building a new adapter.
	 */
	private void setItemsAdapter() {		
		adapter = new CategoryItemAdapter(getActivity().getApplicationContext(), getFragmentManager(), this, categoryList);						
		mListView.setAdapter(adapter);
	}
	
	/**
	 * Only the id is passed, under the key "EXTRA_ITEM_ID". The slide animation is applied right
	 * after the activity starts.
	 */
	public void openItemInfo(Category category){
		int categoryId = category.getId();
		
		Intent i = new Intent(getActivity(), CategoryItemInfoActivity.class);
		i.putExtra("EXTRA_ITEM_ID", categoryId);
		startActivityForResult(i, CHECKOUT_REQUEST_CODE);
		getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On success, frame_container gets a fresh CategoryFragment, and the back stack entry lets
		// Back return here.
		if (CHECKOUT_REQUEST_CODE == requestCode && Activity.RESULT_OK == resultCode) {
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			fragmentManager.beginTransaction().replace(R.id.frame_container, CategoryFragment.newInstance()).addToBackStack(null).commit();
		}
	}

	/**
	 * SWIPE REFRESH AREA */
	@Override
	public void onRefresh() {
		// A new task is created each time because an AsyncTask instance can be executed only once;
		// the spinner is stopped in its onPostExecute.
		new GetCategoryItemsTask().execute();
	}
	
	/**
	 * Refreshes the stored items on a background thread and rebinds the sub-category list when
	 * done; onPreExecute and onPostExecute run on the UI thread.
	 */
	class GetCategoryItemsTask extends AsyncTask<Void, Void, Void> {
		List<Category> categories;
		List<CategoryItem> list;
		private CategoryDAO categoryDAO;
		private CategoryItemDAO categoryItemDAO;
		private CategoryItemsByCategoryRestClient categoryItemsByCategoryClient;

		@Override
		protected void onPreExecute() {
			categoryDAO = new CategoryDAO(context);
			categoryItemDAO = new CategoryItemDAO(context);
			
			categories = new ArrayList<>();
			list = new ArrayList<>();
			
			// Empties the visible list before any rows are deleted in the background, so the list
			// never shows rows while they change.
			adapter.setList(new ArrayList<>());
			adapter.notifyDataSetChanged();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Loads categories with parent_group 475 that have a parent category; only these
				// are downloaded below.
				categories = categoryDAO.findAllByFields(true, "parent_group=475", "parent_category IS NOT NULL");
				list = categoryItemDAO.findAllByFields(true, "group_id=475");
				
				try {
					// This check runs once, before anything is deleted; when it is false, no rows
					// are deleted or downloaded, and only the combo-items client runs.
					boolean requestOk = new CategoryItemsByCategoryRestClient(context).isOkToRequest(RequestMethod.POST);
					
					// Every matching item is deleted up front, but the in-memory list keeps them
					// as a backup for the restore below.
					if(null != list && list.size()>0 && requestOk)
					for (CategoryItem categoryItem : list) {
						categoryItemDAO.delete(categoryItem);
					}

					if(requestOk && categories.size()>0)
					for (Category category : categories) {
						try {
							// Each category is fetched on its own, and a non-200 code is turned
							// into an exception, so network errors and server errors share one
							// catch.
							categoryItemsByCategoryClient = new CategoryItemsByCategoryRestClient(context, category.getId());
							categoryItemsByCategoryClient.execute(RequestMethod.POST);
							if (200 != categoryItemsByCategoryClient.getResponseCode()) {
								throw new Exception(categoryItemsByCategoryClient.getErrorMessage());
							}
						} catch (Exception e) {
							e.printStackTrace();
							// The download failed, so this category gets its old items back.
							for (CategoryItem categoryItem : list) {
								// Only that category's old rows are reinserted: if category 30
								// fails, rows with categoryId 30 return and other categories keep
								// their new download.
								if (categoryItem.getCategoryId() == category.getId()) {
									categoryItemDAO.insert(categoryItem);
								}
							}
						}
					}


				} catch (Exception e) {
				}

				// Runs after the category loop whether or not the inner block threw, because the
				// inner catch stops any exception there.
				new ComboItemsRestClient(getActivity()).execute(RequestMethod.POST);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Stops the spinner, then queries the sub-categories of this fragment's category
			// again, not the items that were downloaded.
			mSwipeContainer.setRefreshing(false);
			categoryList = categoryDAO.findAllByFields(true, "parent_category=" + category.getId());		
			adapter.setList(categoryList);
			adapter.notifyDataSetChanged();
		}		
	}
	
	/**
	 * Shows a progress dialog while eight REST clients run one after another in a fixed order; the
	 * first one that throws stops those after it.
	 */
	class GetCategoryItemsReloadTask extends AsyncTask<Void, Void, Void>{
		private CategoryItemsRestClient categoryItemClient;
		private CategoriesRestClient categoryClient;
		private StoresRestClient storesClient;
		private PromosRestClient promosClient;
		private ComboCategoriesRestClient comboCategoryClient;
		private ComboItemsRestClient comboCategoryItemClient;
		private SliderItemsRestClient categorySliderClient;
		private DeliveryChargeRestClient deliveryChargeClient;
		
		private ProgressDialog dialog;
		
		@Override
		protected void onPreExecute() {			
            // Shown on the UI thread before the clients are built; onPostExecute dismisses it only
            // if it is still showing.
            dialog = ProgressDialog.show(getActivity(), null, "Downloading content... Please wait...");
            
            categoryClient = new CategoriesRestClient(getActivity());
            categoryItemClient = new CategoryItemsRestClient(getActivity());
            storesClient = new StoresRestClient(getActivity());
            promosClient = new PromosRestClient(getActivity());
            comboCategoryClient = new ComboCategoriesRestClient(getActivity());
            comboCategoryItemClient = new ComboItemsRestClient(getActivity());
            categorySliderClient = new SliderItemsRestClient(getActivity());
            deliveryChargeClient = new DeliveryChargeRestClient(getActivity());
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {				
				categorySliderClient.execute(RequestMethod.POST);
				storesClient.execute(RequestMethod.POST);
				promosClient.execute(RequestMethod.POST);
				categoryClient.execute(RequestMethod.POST);
				categoryItemClient.execute(RequestMethod.POST);	
				comboCategoryClient.execute(RequestMethod.POST);
				comboCategoryItemClient.execute(RequestMethod.POST);
				deliveryChargeClient.execute(RequestMethod.POST);
			} catch (Exception e) {
				e.printStackTrace();
			}			
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if(dialog.isShowing()){
				dialog.dismiss();
			}
		}		
	}	
	/** END OF SWIPE REFRESH AREA */
}
