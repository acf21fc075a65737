/*
 * Drives the store screen through MainActivity under Robolectric. Each test opens Stores from
 * Home, feeds a GPS fix through the platform location manager and waits until the fragment has
 * built its adapter. It then checks the list's order, distance texts, tab and search filtering,
 * pull-to-refresh, the no-location message, and the map activity that a row opens. Helpers read
 * private fields by reflection ("adapter", the map fragment's "map", the swipe layout's
 * "mListener") and rebuild rows through the adapter's getView instead of reading on-screen
 * children.
 */
package com.belrerel.wendys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrerel.wendys.adapter.StoreAdapter;
import com.belrerel.wendys.db.dao.StoreDAO;
import com.belrerel.wendys.db.entity.Store;
import com.belrerel.wendys.fragment.StoreFragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Jobs 9 and 10: the store list (from Home's Stores button) and the map of a store. */
public class StoresTest extends AppTestBase {

	/**
	 * Runs before each test, so the screen's location request already finds both permissions
	 * granted; tests that need no fix disable the providers instead.
	 */
	@Before
	public void grantLocation() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	/** Feeds a GPS fix to the platform location manager. */
	static void feed(double latitude, double longitude) {
		// The fix carries 5 m accuracy and the current wall and elapsed-realtime clocks, so it
		// looks fresh. Idling the main looper afterwards delivers it to listeners registered on
		// that looper before feed returns.
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(5);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locationManager()).simulateLocation(location);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/** Clicks a Home button and waits until the screen it opens is resumed. */
	static Fragment open(MainActivity main, int homeButton) {
		main.findViewById(homeButton).performClick();
		// Home also lives in frame_container, so without the HomeFragment check the wait would end
		// at once on the screen being left.
		waitUntil(() -> {
			Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
			return f != null && f.getId() == R.id.frame_container && f.isResumed()
					&& !(f instanceof com.belrerel.wendys.fragment.HomeFragment);
		});
		return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		// A null adapter yields an empty list; every item is cast to Store, so an adapter holding
		// anything else would throw here.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			names.add(((Store) adapter.getItem(i)).getName());
		}
		return names;
	}

	private static List<String> sorted(List<String> names) {
		// Sorts in place and returns the same list, for tabs whose order is not asserted.
		Collections.sort(names);
		return names;
	}

	private static void waitLocated(StoreFragment fragment) {
		// A non-null private "adapter" field marks that the fragment has finished its location
		// step, whether or not a fix arrived.
		waitUntil(() -> ReflectionHelpers.getField(fragment, "adapter") != null);
	}

	private static String distance(ListView list, int position) {
		// A null convertView makes the adapter inflate a fresh row, independent of which rows the
		// ListView has laid out.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.list_item_store_distance)).getText().toString();
	}

	/** Taps a row the way the list does and returns the store the opened map receives. */
	private static Intent tap(MainActivity main, ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		// performItemClick calls the list's item click listener with this row, position and id;
		// getNextStartedActivity then takes the intent that the click started.
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		Intent map = shadowOf(main).getNextStartedActivity();
		assertEquals(GoogleMapActivity.class.getName(), map.getComponent().getClassName());
		return map;
	}

	private static String storeName(Intent map) {
		return ((Store) map.getSerializableExtra(GoogleMapActivity.EXTRA_STORE)).getName();
	}

	@Test
	public void nearestStoresAndTappedRowOpensItsMap() {
		MainActivity main = startMain();
		StoreFragment stores = (StoreFragment) open(main, R.id.fragment_home_stores);
		feed(14.6250, 121.0600); // about 0.9 km from Cubao
		waitLocated(stores);

		ListView list = main.findViewById(R.id.fragment_store_list);
		assertEquals(Arrays.asList("Cubao", "Ayala Avenue", "Legaspi Village", "Ermita", "IT Park"), names(list));
		// Under a kilometre the distance shows in whole metres; the next row, farther away, shows
		// kilometres with one decimal, as the pattern requires.
		assertEquals("896 m", distance(list, 0));
		assertTrue(distance(list, 1), distance(list, 1).matches("\\d+\\.\\d km"));
		// The tapped row's store, not the first of the unsorted list (Ayala Avenue).
		assertEquals("Cubao", storeName(tap(main, list, 0)));

		// With neither the maps app nor an app store, navigating says so instead of crashing.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// With checkActivities on, Robolectric makes startActivity throw ActivityNotFoundException
		// when no activity resolves the intent, which is what triggers the toast.
		list.getAdapter().getView(0, null, list).findViewById(R.id.list_item_store_googlemaps).performClick();
		assertEquals("No app can open the navigation.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void storeMapCentresOnTheStoreWithAMarkerPerStore() {
		MainActivity main = startMain();
		Intent intent = new Intent(main, GoogleMapActivity.class)
				.putExtra(GoogleMapActivity.EXTRA_STORE, new StoreDAO(main).find(5002));
		GoogleMapActivity activity = Robolectric.buildActivity(GoogleMapActivity.class, intent).setup().get();
		SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
		// The map field belongs to the stub map fragment; its camera target stays null until the
		// activity moves the camera.
		waitUntil(() -> ((GoogleMap) ReflectionHelpers.getField(fragment, "map")).getCameraTarget() != null);

		GoogleMap map = ReflectionHelpers.getField(fragment, "map");
		assertEquals(14.5566, map.getCameraTarget().latitude, 1e-9);
		assertEquals(121.0170, map.getCameraTarget().longitude, 1e-9);
		List<String> markers = new ArrayList<>();
		for (Marker marker : map.getMarkers()) {
			markers.add(marker.getTitle() + " / " + marker.getSnippet());
		}
		// Six markers, one for each stored store; six is the count
		// pullToRefreshDownloadsTheStoresAgain finds after a download.
		assertEquals(6, markers.size());
		assertTrue(markers.toString(), markers.contains("Legaspi Village / 120 Rada St, Makati"));
		assertTrue(markers.toString(), markers.contains("Mandaue North / A.S. Fortuna St, Mandaue"));
	}

	@Test
	public void tabsAndSearchNarrowTheListAndRowsOpenTheShownStore() {
		MainActivity main = startMain();
		StoreFragment stores = (StoreFragment) open(main, R.id.fragment_home_stores);
		feed(14.6250, 121.0600);
		waitLocated(stores);
		ListView list = main.findViewById(R.id.fragment_store_list);

		// These tabs keep the stored order.
		main.findViewById(R.id.fragment_store_radio_24).performClick();
		assertEquals(Arrays.asList("Ayala Avenue", "Cubao"), sorted(names(list)));
		main.findViewById(R.id.fragment_store_radio_breakfast).performClick();
		assertEquals(Arrays.asList("Ayala Avenue", "Cubao", "Ermita"), sorted(names(list)));
		main.findViewById(R.id.fragment_store_radio_delivery).performClick();
		assertEquals(Arrays.asList("Ayala Avenue", "Cubao", "IT Park", "Legaspi Village"), sorted(names(list)));

		// The search keeps the rows whose address holds the text, in any case.
		EditText search = main.findViewById(R.id.fragment_store_search_text);
		search.setText("MAKATI");
		// Filtering runs asynchronously, so the count is awaited instead of being asserted right
		// after setText.
		waitUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("Ayala Avenue", "Legaspi Village"), sorted(names(list)));
		// The second row of the filtered list must open its own store, not the store at that
		// position in the unfiltered list.
		assertEquals(names(list).get(1), storeName(tap(main, list, 1)));

		// Back to Nearby: the search is cleared and the five nearest are shown again.
		main.findViewById(R.id.fragment_store_radio_nearby).performClick();
		assertEquals("", search.getText().toString());
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("Cubao", names(list).get(0));

		// A filter without text shows the whole tab; tabs and searches after it keep their stores.
		((StoreAdapter) list.getAdapter()).getFilter().filter("MAKATI");
		waitUntil(() -> list.getAdapter().getCount() == 2);
		((StoreAdapter) list.getAdapter()).getFilter().filter(null);
		waitUntil(() -> list.getAdapter().getCount() == 5);
		main.findViewById(R.id.fragment_store_radio_24).performClick();
		main.findViewById(R.id.fragment_store_radio_nearby).performClick();
		assertEquals(5, list.getAdapter().getCount());
		search.setText("MAKATI");
		waitUntil(() -> list.getAdapter().getCount() == 2);
	}

	@Test
	public void pullToRefreshDownloadsTheStoresAgain() {
		MainActivity main = startMain();
		// Emptying the store table first makes the list start empty, so the later count of six
		// proves that the refresh downloaded again.
		new StoreDAO(main).deleteAll();
		StoreFragment stores = (StoreFragment) open(main, R.id.fragment_home_stores);
		// From this fix the nearest row, Ayala Avenue, reads "0 m", and the order that follows is
		// by distance from this point.
		feed(14.5547, 121.0244);
		waitLocated(stores);
		ListView list = main.findViewById(R.id.fragment_store_list);
		assertEquals(0, list.getAdapter().getCount());

		SwipeRefreshLayout swipe = main.findViewById(R.id.fragment_store_swipe_container);
		// The listener is taken from the layout's private field, so the refresh runs as a pull
		// gesture would start it.
		SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(swipe, "mListener");
		ListAdapter before = list.getAdapter();
		listener.onRefresh();
		// A refresh installs a new adapter, so identity with the old one tells when the reload is
		// done.
		waitUntil(() -> list.getAdapter() != before);
		assertEquals(6, new StoreDAO(main).findAll().size());
		assertEquals(Arrays.asList("Ayala Avenue", "Legaspi Village", "Ermita", "Cubao", "IT Park"), names(list));
		assertEquals("0 m", distance(list, 0));

		// A refresh that ends after the screen was left does not crash.
		stores.onRefresh();
		main.onBackPressed();
		// Lets the pending refresh finish after the fragment has gone.
		waitForTasks();
	}

	@Test
	public void withoutLocationTheListStaysEmptyWithAMessage() {
		// Both providers are disabled before the screen starts, so no fix ever comes, yet the
		// adapter is still set, empty, along with the toast.
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		MainActivity main = startMain();
		StoreFragment stores = (StoreFragment) open(main, R.id.fragment_home_stores);
		waitLocated(stores);
		ListView list = main.findViewById(R.id.fragment_store_list);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("Cannot retrieve your location. Please enable cellular data or GPS in the Settings.",
				ShadowToast.getTextOfLatestToast());
		// The other tabs do not need the location.
		main.findViewById(R.id.fragment_store_radio_24).performClick();
		assertEquals(Arrays.asList("Ayala Avenue", "Cubao"), sorted(names(list)));
	}

	@Test
	public void leavingWhileLocatingDoesNotCrash() {
		MainActivity main = startMain();
		StoreFragment stores = (StoreFragment) open(main, R.id.fragment_home_stores);
		main.recreate(); // as on a rotation
		// The wait is on the fragment from before recreate, so its location step completes after
		// that instance was torn down.
		waitUntil(() -> ReflectionHelpers.getField(stores, "adapter") != null);
	}
}
