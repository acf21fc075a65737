/*
 * Drives the app's menu flows end to end under Robolectric. Each test starts MainActivity, through
 * startMain or the splash screen, and reads or edits the SQLite tables through the DAOs or raw
 * SQL. It then taps views and polls with waitUntil or waitForTasks until the background downloads
 * land. Some tests swap entries in the test server's item or category collections, which are read
 * through reflection. A finally block puts the originals back even when an assertion fails. The
 * static helpers at the end find the shown fragment, find a category page by id, and read grid
 * names and view text.
 */
package com.belrerel.wendys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrerel.wendys.db.dao.CategoryDAO;
import com.belrerel.wendys.db.dao.CategoryItemDAO;
import com.belrerel.wendys.db.dao.PromoDAO;
import com.belrerel.wendys.db.dao.StoreDAO;
import com.belrerel.wendys.db.entity.Category;
import com.belrerel.wendys.db.handler.DatabaseHandler;
import com.belrerel.wendys.enums.RequestMethod;
import com.belrerel.wendys.fragment.CategoryFragment;
import com.belrerel.wendys.fragment.CategoryItemFragment;
import com.belrerel.wendys.fragment.MenuPagerFragment;
import com.belrerel.wendys.model.CategoryItemsRestClient;
import com.belrerel.wendys.model.PromosRestClient;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;


/** Jobs 1, 3 and 4: the content download, the menu grid and the sub-category pages. */
public class MenuTest extends AppTestBase {

	/** Job 1: the splash screen leads to MainActivity, whose first start fills the tables. */
	@Test
	public void firstStartDownloadsContentAndDownloadControlRepeatsIt() throws Exception {
		// The splash must finish before its started intent is read; that intent is then used to
		// build MainActivity.
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitUntil(splash::isFinishing);
		MainActivity main = startMain(shadowOf(splash).getNextStartedActivity());

		// These counts check that the first start filled every table: the child categories of two
		// parent groups, the items of group 475, the stores and the promos.
		assertEquals(10, new CategoryDAO(main).findAllByFields(true, "parent_group=475").size());
		assertEquals(6, new CategoryDAO(main).findAllByFields(true, "parent_group=488").size());
		assertEquals(10, new CategoryItemDAO(main).findAllByFields(true, "group_id=475").size());
		assertEquals("Bacon Burger Combo", new CategoryItemDAO(main).find(30221).getName());
		assertEquals("8876", new CategoryItemDAO(main).find(30221).getComboMeal());
		assertEquals(6, new StoreDAO(main).findAll().size());
		assertEquals(2, new PromoDAO(main).findAll().size()); // the ended promo is not sent
		assertTrue(new CategoryItemDAO(main).find(56635) != null); // menu slider

		// The download control runs the whole download again.
		new StoreDAO(main).deleteAll();
		// Deleting the stores and renaming category 8001 give the second download two visible
		// changes to undo.
		rename(main, 8001, "Old");
		// The activity's dialog field is read before and after the click; a different instance
		// that is showing proves the click started a new download rather than reusing the first
		// dialog.
		Dialog first = ReflectionHelpers.getField(main, "dialog");
		main.findViewById(R.id.activity_main_menu_download).performClick();
		Dialog again = ReflectionHelpers.getField(main, "dialog");
		assertTrue(again != first && again.isShowing());
		// The dialog closing marks the end of the download; without this wait the checks below
		// would race it.
		waitUntil(() -> !again.isShowing());
		assertEquals(6, new StoreDAO(main).findAll().size());
		assertEquals("Burgers", new CategoryDAO(main).find(8001).getName());
		assertEquals(10, new CategoryItemDAO(main).findAllByFields(true, "group_id=475").size());

		// A store and an item the app cannot read fail their downloads; the stored rows stay.
		Map<Integer, JSONObject> items = ReflectionHelpers.getField(server, "items");
		// The originals are kept so the finally block can restore them.
		JSONObject store = items.get(5004), combo = items.get(30212), promo = items.get(6002);
		try {
			// Copies with the id set to a non-numeric string make the app's JSON parsing throw for
			// that store, item and promo.
			items.put(5004, new JSONObject(store.toString()).put("id", "x"));
			items.put(30212, new JSONObject(combo.toString()).put("id", "x"));
			items.put(6002, new JSONObject(promo.toString()).put("id", "x"));
			// A direct PromosRestClient call surfaces the JSONException, and the promo table still
			// holds 2 rows afterwards, so a failed parse leaves the stored rows in place.
			assertThrows(JSONException.class, () -> new PromosRestClient(main).execute(RequestMethod.POST));
			assertEquals(2, new PromoDAO(main).findAll().size());
			main.findViewById(R.id.activity_main_menu_download).performClick();
			Dialog third = ReflectionHelpers.getField(main, "dialog");
			waitUntil(() -> !third.isShowing());
			// After a full download with the broken entries, 6 stores remain and item 30212 keeps
			// its stored name.
			assertEquals(6, new StoreDAO(main).findAll().size());
			assertEquals("Classic Burger Combo", new CategoryItemDAO(main).find(30212).getName());
			assertThrows(JSONException.class, () -> new CategoryItemsRestClient(main).execute(RequestMethod.POST));
			assertEquals(10, new CategoryItemDAO(main).findAllByFields(true, "group_id=475").size());
		} finally {
			items.put(5004, store);
			items.put(30212, combo);
			items.put(6002, promo);
		}
	}

	/** Job 1's rule: the start downloads only when categories, items or stores are empty. */
	@Test
	public void startDownloadsOnlyWhenContentIsMissing() {
		// The first start fills the tables, so the second MainActivity finds content and never
		// creates the download dialog, which leaves the field null.
		MainActivity main = startMain();
		MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNull(ReflectionHelpers.getField(second, "dialog"));

		// Emptying only the stores table is enough to make the next start download again, and that
		// download refills it to 6.
		new StoreDAO(main).deleteAll();
		MainActivity third = startMain();
		assertEquals(6, new StoreDAO(third).findAll().size());
	}

	/** Jobs 3 and 4: Home's Menu button, the grid and slider, a tapped cell, a page, an item. */
	@Test
	public void menuGridOpensCategoryPagesAndAnItem() {
		MainActivity main = startMain();
		CategoryFragment menu = openMenu(main);
		GridView grid = menu.getView().findViewById(R.id.fragment_category_grid_gridview);
		// names reads the inner adapter, so the four names leave out the header cells the grid
		// also holds.
		assertEquals("[Burgers, Chicken, Desserts, Breakfast]", names(grid));
		ViewPager slider = menu.getView().findViewById(R.id.fragment_category_pager);
		assertEquals(3, slider.getAdapter().getCount());

		ListAdapter cells = grid.getAdapter();
		// The cells end with the four categories, so with a count of n, Burgers sits at n-4,
		// Chicken at n-3 and Breakfast at n-1.
		int chicken = cells.getCount() - 3; // the header's cells come first
		grid.performItemClick(null, chicken, cells.getItemId(chicken));
		// The click replaces the shown fragment asynchronously, hence the wait.
		waitUntil(() -> shown(main) instanceof MenuPagerFragment);
		View pagerView = shown(main).getView();
		ViewPager pager = pagerView.findViewById(R.id.fragment_menu_pager_viewpager);
		// The pager opens on the tapped category: Chicken is index 1 of Burgers, Chicken,
		// Desserts, Breakfast.
		assertEquals(1, pager.getCurrentItem());
		assertEquals("Chicken", text(pagerView, R.id.fragment_menu_pager_title));
		// The title follows the current page, so moving to 3 and then 0 must show Breakfast and
		// then Burgers.
		pager.setCurrentItem(3);
		assertEquals("Breakfast", text(pagerView, R.id.fragment_menu_pager_title));
		pager.setCurrentItem(0);
		assertEquals("Burgers", text(pagerView, R.id.fragment_menu_pager_title));
		// page returns null until the Burgers page (category 8001) exists with a view.
		waitUntil(() -> page(main, 8001) != null);

		CategoryItemFragment page = page(main, 8001);
		ListView list = page.getView().findViewById(R.id.fragment_categoryitem_list);
		assertEquals(2, list.getAdapter().getCount());
		// Rows are built straight from the adapter. Row 1 has only a combo price, while row 0 has
		// solo and combo prices, each line starting with a space and the lines joined by a
		// newline.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Bacon Burger", text(row, R.id.list_item_categoryitem_name));
		assertEquals(" Combo - \u20b1 199.00", text(row, R.id.list_item_categoryitem_price));
		row = list.getAdapter().getView(0, null, list);
		assertEquals("Classic Burger", text(row, R.id.list_item_categoryitem_name));
		assertEquals(" Solo - \u20b1 99.00\n Combo - \u20b1 169.00", text(row, R.id.list_item_categoryitem_price));

		// Tapping add to cart starts CategoryItemInfoActivity for a result, carrying the row's id
		// 8021 as EXTRA_CATEGORY_ID.
		row.findViewById(R.id.list_item_categoryitem_addtocart).performClick();
		ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(CategoryItemInfoActivity.class.getName(), opened.intent.getComponent().getClassName());
		assertEquals(8021, opened.intent.getIntExtra(CategoryItemInfoActivity.EXTRA_CATEGORY_ID, 0));

		// An added item opens the menu over the pages; back shows the pages again.
		shadowOf(main).receiveResult(opened.intent, Activity.RESULT_OK, null);
		// A RESULT_OK from the item screen puts the menu grid in front of the pages.
		waitUntil(() -> shown(main) instanceof CategoryFragment);
		main.onBackPressed();
		// After back, the pages fragment must also rebuild its Burgers page.
		waitUntil(() -> shown(main) instanceof MenuPagerFragment && page(main, 8001) != null);
		pager = shown(main).getView().findViewById(R.id.fragment_menu_pager_viewpager);
		// The restored page's view must be a direct child of the pager that is now shown.
		assertEquals(pager, page(main, 8001).getView().getParent());
	}

	/** A main screen the system re-creates (rotation, process death) shows its views again. */
	@Test
	public void recreatedMainScreenShowsItsViews() {
		startMain();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		GridView grid = openMenu(controller.get()).getView().findViewById(R.id.fragment_category_grid_gridview);
		int chicken = grid.getAdapter().getCount() - 3;
		grid.performItemClick(null, chicken, grid.getAdapter().getItemId(chicken));
		waitUntil(() -> shown(controller.get()) instanceof MenuPagerFragment);
		// recreate destroys and rebuilds the activity with its saved state; the test passes once
		// the re-created activity's shown fragment has a view.
		controller.recreate();
		waitUntil(() -> shown(controller.get()) != null && shown(controller.get()).getView() != null);
	}

	/** Job 4's pull-to-refresh on a page downloads the items again and redraws the prices. */
	@Test
	public void pageRefreshReloadsPrices() {
		MainActivity main = startMain();
		// Setting item 30111's price to 1 locally gives the refresh a value to overwrite.
		DatabaseHandler.getInstance(main).getWritableDatabase()
				.execSQL("UPDATE category_item SET price=? WHERE id=?", new Object[] { 1, 30111 });
		CategoryFragment menu = openMenu(main);
		GridView grid = menu.getView().findViewById(R.id.fragment_category_grid_gridview);
		ListAdapter cells = grid.getAdapter();
		// Breakfast is the last cell.
		int breakfast = cells.getCount() - 1;
		grid.performItemClick(null, breakfast, cells.getItemId(breakfast));
		waitUntil(() -> page(main, 8796) != null);
		CategoryItemFragment page = page(main, 8796);
		ListView list = page.getView().findViewById(R.id.fragment_categoryitem_list);
		assertEquals(" Solo - ₱ 1.00\n Meal - ₱ 129.00",
				text(list.getAdapter().getView(0, null, list), R.id.list_item_categoryitem_price));

		SwipeRefreshLayout swipe = page.getView().findViewById(R.id.fragment_categoryitem_swipe_container);
		// setRefreshing does not call the listener, so the listener is read from the private
		// mListener field and called directly after the spinner is shown.
		SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(swipe, "mListener");
		swipe.setRefreshing(true);
		listener.onRefresh();
		// The spinner turning off marks the end of the reload, after which the price reads 79.00
		// again.
		waitUntil(() -> !swipe.isRefreshing());
		assertEquals(" Solo - ₱ 79.00\n Meal - ₱ 129.00",
				text(list.getAdapter().getView(0, null, list), R.id.list_item_categoryitem_price));
		// Group 475 still has its 10 items, so reloading one page leaves other groups' items
		// alone.
		assertEquals(10, new CategoryItemDAO(main).findAllByFields(true, "group_id=475").size());
	}

	/** Job 3's update check: stale local dates make opening the menu download the menu again. */
	@Test
	public void menuUpdateCheckDownloadsOnlyWhenTheServerHasNewer() {
		MainActivity main = startMain();
		rename(main, 8001, "Old");
		SQLiteDatabase db = DatabaseHandler.getInstance(main).getWritableDatabase();
		// The rename stays visible in the grid only while no update download runs.
		db.execSQL("UPDATE category SET updated_on=?", new Object[] { "2024-06-01 14:00:00" }); // afternoon
		CategoryFragment menu = openMenu(main);
		GridView grid = menu.getView().findViewById(R.id.fragment_category_grid_gridview);
		// With the afternoon date the check finds nothing newer, so the grid keeps Old.
		waitForTasks(); // the check: nothing newer, nothing fetched
		assertEquals("[Old, Chicken, Desserts, Breakfast]", names(grid));
		// Leaving the menu lets the next openMenu create a fresh CategoryFragment and run the
		// check again.
		main.findViewById(R.id.activity_main_back).performClick();
		waitUntil(() -> !(shown(main) instanceof CategoryFragment));

		// An earlier date on both tables plus a deleted item make the check fetch the menu again.
		// The restored name Burgers and the returned item 30312 show that both tables were
		// downloaded.
		db.execSQL("UPDATE category SET updated_on=?", new Object[] { "2024-01-01 08:00:00" });
		db.execSQL("UPDATE category_item SET updated_on=?", new Object[] { "2024-01-01 08:00:00" });
		db.execSQL("DELETE FROM category_item WHERE id=?", new Object[] { 30312 });
		CategoryFragment again = openMenu(main);
		GridView grid2 = again.getView().findViewById(R.id.fragment_category_grid_gridview);
		waitUntil(() -> "[Burgers, Chicken, Desserts, Breakfast]".equals(names(grid2)));
		assertEquals("Spicy Chicken Sandwich Combo", new CategoryItemDAO(main).find(30312).getName());
	}

	/** Job 3's pull-to-refresh downloads the categories again and refills the grid. */
	@Test
	public void pullToRefreshReloadsCategories() throws Exception {
		MainActivity main = startMain();
		CategoryFragment menu = openMenu(main);
		GridView grid = menu.getView().findViewById(R.id.fragment_category_grid_gridview);
		waitForTasks();
		rename(main, 8003, "Old");
		SwipeRefreshLayout swipe = menu.getView().findViewById(R.id.fragment_category_swipe_container);
		SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(swipe, "mListener");
		swipe.setRefreshing(true);
		listener.onRefresh();
		// The grid empties at once on refresh, before the download refills it.
		assertEquals("[]", names(grid));
		waitForTasks();
		// Once the tasks finish, the spinner is off and the fresh data has undone the rename.
		assertFalse(swipe.isRefreshing());
		assertEquals("[Burgers, Chicken, Desserts, Breakfast]", names(grid));

		// A category the app cannot read fails the download; the stored ones stay.
		List<JSONObject> categories = ReflectionHelpers.getField(server, "categories");
		// Index 2 of the server's category list holds the chicken entry; its copy gets an
		// unreadable id.
		JSONObject chicken = categories.get(2);
		try {
			categories.set(2, new JSONObject(chicken.toString()).put("id", "x"));
			listener.onRefresh();
			waitForTasks();
			// The failed download leaves the four stored names in the grid.
			assertEquals("[Burgers, Chicken, Desserts, Breakfast]", names(grid));
		} finally {
			categories.set(2, chicken);
		}
	}

	/**
	 * Taps Home's Menu button and waits for CategoryFragment to be shown. It then waits for the
	 * grid's adapter, which is set after the fragment appears, and returns the fragment.
	 */
	static CategoryFragment openMenu(MainActivity main) {
		main.findViewById(R.id.fragment_home_menu).performClick();
		waitUntil(() -> shown(main) instanceof CategoryFragment);
		CategoryFragment menu = (CategoryFragment) shown(main);
		GridView grid = menu.getView().findViewById(R.id.fragment_category_grid_gridview);
		waitUntil(() -> grid.getAdapter() != null);
		return menu;
	}

	/**
	 * Answers the fragment in the main container, or null when none is there.
	 */
	static Fragment shown(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
	}

	/**
	 * Looks among the shown fragment's child fragments for the CategoryItemFragment whose
	 * EXTA_CATEGORY argument has the given id and which already has a view. It returns null when
	 * none matches, so callers wait on it.
	 */
	private static CategoryItemFragment page(MainActivity main, int categoryId) {
		for (Fragment f : shown(main).getChildFragmentManager().getFragments()) {
			if (f instanceof CategoryItemFragment && f.getView() != null
					&& ((Category) f.getArguments().getSerializable("EXTA_CATEGORY")).getId() == categoryId) {
				return (CategoryItemFragment) f;
			}
		}
		return null;
	}

	private static ListAdapter adapterOf(GridView grid) {
		// The grid's adapter wraps another one in a field named adapter; reading that one skips
		// the header cells.
		return ReflectionHelpers.getField(grid.getAdapter(), "adapter");
	}

	/** The grid's category names, header cells left out. */
	private static String names(GridView grid) {
		ListAdapter cells = adapterOf(grid);
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < cells.getCount(); i++) {
			sb.append(i > 0 ? ", " : "").append(((Category) cells.getItem(i)).getName());
		}
		return sb.append("]").toString();
	}

	/**
	 * Renames a category by raw SQL, bypassing the DAOs, so that a later download's overwrite
	 * becomes visible.
	 */
	static void rename(Activity activity, int categoryId, String name) {
		DatabaseHandler.getInstance(activity).getWritableDatabase()
				.execSQL("UPDATE category SET name=? WHERE id=?", new Object[] { name, categoryId });
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
