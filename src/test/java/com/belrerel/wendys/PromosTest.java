/*
 * Exercises the promos screen and the nearby-promo popup under Robolectric. Location permissions
 * are granted before each test, and location fixes are fed through StoresTest.feed. The tests then
 * read list rows, pager adapters and the popup fragment to check which promos appear. Store names
 * are appended to a row only when the nearby filter is on. The share test plants a content
 * provider that answers the share SDK's protocol-version query. It clears the SDK's cached
 * versions before, during and after the test, so one test's answer does not carry into another.
 */
package com.belrerel.wendys;

import static com.belrerel.wendys.StoresTest.feed;
import static com.belrerel.wendys.StoresTest.locationManager;
import static com.belrerel.wendys.StoresTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrerel.wendys.constant.UrlConstant;
import com.belrerel.wendys.db.dao.PromoDAO;
import com.belrerel.wendys.db.dao.StoreDAO;
import com.belrerel.wendys.db.entity.Promo;
import com.belrerel.wendys.db.entity.Store;
import com.belrerel.wendys.fragment.ImageSliderFragment;
import com.belrerel.wendys.fragment.NearbyPromoFragment;
import com.belrerel.wendys.fragment.PromoDialogFragment;
import com.belrerel.wendys.fragment.PromosFragment;
import com.facebook.internal.NativeProtocol;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareButton;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 11 and 12: the promos screen (from Home's Promos button) and the nearby-promo popup. */
public class PromosTest extends AppTestBase {

	/**
	 * Runs before every test; the nearby lookup needs both location permissions.
	 */
	@Before
	public void grantLocation() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// No advertising-id service here, as on a device without Play services (the share button's
		// SDK would otherwise get a null binder from Robolectric).
		shadowOf(RuntimeEnvironment.getApplication())
				.declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
	}

	/**
	 * Builds one string per promo row, starting past the list's header views. A row gets " - " and
	 * its stores text only when that view is visible, so rows in the all view read as bare names.
	 */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			TextView stores = row.findViewById(R.id.list_item_promo_stores);
			rows.add(((TextView) row.findViewById(R.id.list_item_promo_label)).getText()
					+ (stores.getVisibility() == View.VISIBLE ? " - " + stores.getText() : ""));
		}
		return rows;
	}

	/**
	 * Opens the promos screen from Home and waits until the header pager is visible before handing
	 * back the fragment.
	 */
	private static PromosFragment openPromos(MainActivity main) {
		PromosFragment promos = (PromosFragment) open(main, R.id.fragment_home_promos);
		waitUntil(() -> main.findViewById(R.id.fragment_promos_pager).getVisibility() == View.VISIBLE);
		return promos;
	}

	/**
	 * Switching to nearby shows a dialog; waiting for the latest dialog to close waits for the
	 * lookup to end.
	 */
	private static void showNearby(MainActivity main) {
		main.findViewById(R.id.fragment_promo_radio_nearby).performClick();
		waitUntil(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Answers the popup fragment from the activity's fragment manager, or null when it is not
	 * added.
	 */
	private static PromoDialogFragment popup(MainActivity main) {
		return (PromoDialogFragment) main.getSupportFragmentManager().findFragmentByTag("");
	}

	@Test
	public void promosAllAndNearbyWithTheSlider() {
		MainActivity main = startMain();
		PromosFragment promos = openPromos(main);
		ListView list = main.findViewById(R.id.fragment_promos_list);
		assertEquals(Arrays.asList("Burger Duo Deal", "Shake Weekend"), rows(list));

		// The header slider shows the promo slider item's images.
		ViewPager pager = main.findViewById(R.id.fragment_promos_pager);
		assertEquals(2, pager.getAdapter().getCount());
		Fragment first = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0);
		assertEquals("slider/image1/promo-1.png", first.getArguments().getString(ImageSliderFragment.KEY_CONTENT));
		// The first slide fragment is attached while the screen is shown.
		assertTrue(first.isAdded());

		feed(14.5556, 121.0207); // about 410 m from Ayala Avenue and from Legaspi Village
		showNearby(main);
		// Only Burger Duo Deal has stores near the fix, and both nearby stores are named, joined
		// by an ampersand.
		assertEquals(Arrays.asList("Burger Duo Deal - Stores Available: Ayala Avenue & Legaspi Village"), rows(list));

		// The slides leave with the screen, and a refresh that ends after it does not crash.
		promos.onRefresh();
		// Back removes the screen along with its slides, and waitForTasks then lets the refresh
		// started above finish after that.
		main.onBackPressed();
		assertFalse(first.isAdded());
		waitForTasks();
	}

	/**
	 * Reads the promo passed to a popup page through its KEY_CONTENT argument.
	 */
	private static Promo pagePromo(PromoDialogFragment popup, int page) {
		ViewPager pages = popup.getView().findViewById(R.id.fragment_nearbypromo_pager_viewpager);
		Fragment fragment = ((FragmentPagerAdapter) pages.getAdapter()).getItem(page);
		return (Promo) fragment.getArguments().getSerializable(NearbyPromoFragment.KEY_CONTENT);
	}

	@Test
	public void aLocationNearAStoreWithPromosOpensThePopup() {
		MainActivity main = startMain();
		feed(14.5547, 121.0244); // at Ayala Avenue
		PromoDialogFragment popup = popup(main);
		// A fix at a store with a current promo opens the popup on its own, with no tap.
		assertTrue(popup.getDialog().isShowing());
		// The popup cannot be cancelled, so it is removed through its close button below.
		assertFalse(popup.isCancelable());
		View view = popup.getView();
		// The label counts the promos found, here one.
		assertEquals("We found (1) promo nearby!",
				((TextView) view.findViewById(R.id.fragment_nearbypromo_pager_label)).getText().toString());
		ViewPager pages = view.findViewById(R.id.fragment_nearbypromo_pager_viewpager);
		assertEquals(1, pages.getAdapter().getCount());
		assertEquals("Burger Duo Deal", pagePromo(popup, 0).getName());

		view.findViewById(R.id.fragment_nearbypromo_pager_close).performClick();
		waitUntil(() -> popup(main) == null);
	}

	@Test
	public void popupOnlyNearAStoreThatHasPromosAndAgainAfterClosing() {
		MainActivity main = startMain();
		feed(14.6000, 121.1000); // no store within 600 m
		// Neither a fix far from every store nor one at a store without a current promo opens a
		// popup.
		assertNull(popup(main));
		feed(14.5826, 120.9847); // at Ermita, which has no current promo
		assertNull(popup(main));

		feed(14.6197, 121.0537); // at Cubao
		popup(main).getView().findViewById(R.id.fragment_nearbypromo_pager_close).performClick();
		waitUntil(() -> popup(main) == null);

		// After the first popup is closed, a store with other promos opens a new one.
		feed(10.3302, 123.9057); // at IT Park
		PromoDialogFragment popup = popup(main);
		assertEquals("Shake Weekend", pagePromo(popup, 0).getName());
	}

	@Test
	public void nearbyNamesOnlyTheStoresCarryingThePromo() throws Exception {
		MainActivity main = startMain();
		// A second store at Ayala Avenue that has no promo.
		new StoreDAO(main).insert(new Store(new JSONObject("{id: 5090, name: 'Ayala Kiosk', sku: 'Ayala Ave',"
				+ " info1: 'Makati City', otherFields: {entry: [{key: 'Latitude', value: '14.5548'},"
				+ " {key: 'Longitude', value: '121.0245'}]}}")));
		// Store 5090 was inserted next to Ayala Avenue with no promo, so it must not appear in the
		// nearby row.
		openPromos(main);
		ListView list = main.findViewById(R.id.fragment_promos_list);
		feed(14.5547, 121.0244);
		showNearby(main);
		assertEquals(Arrays.asList("Burger Duo Deal - Stores Available: Ayala Avenue"), rows(list));

		// Back to all promos: every valid promo, without store names.
		main.findViewById(R.id.fragment_promo_radio_all).performClick();
		assertEquals(Arrays.asList("Burger Duo Deal", "Shake Weekend"), rows(list));
	}

	@Test
	public void leavingWhileLookingForNearbyPromosDoesNotCrash() {
		MainActivity main = startMain();
		openPromos(main);
		main.findViewById(R.id.fragment_promo_radio_nearby).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Recreating the activity while the nearby lookup dialog shows must not crash, and the
		// dialog must still close.
		main.recreate(); // as on a rotation
		waitUntil(() -> !dialog.isShowing());
	}

	@Test
	public void withoutLocationNearbyIsEmptyWithAMessage() {
		// With both providers off, no fix can arrive, so nearby stays empty and a toast explains
		// why.
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		MainActivity main = startMain();
		openPromos(main);
		showNearby(main);
		assertEquals(0, rows(main.findViewById(R.id.fragment_promos_list)).size());
		assertEquals("Cannot retrieve your location. Please enable cellular data or GPS in the Settings.",
				ShadowToast.getTextOfLatestToast());
	}

	/** Answers the protocol versions the way the Facebook app's platform provider does. */
	public static class PlatformProvider extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// One column named version holds one row for each protocol version the SDK knows, so
			// the SDK sees every version as supported.
			MatrixCursor cursor = new MatrixCursor(new String[] {"version"});
			for (Integer version : (List<Integer>) ReflectionHelpers.getStaticField(NativeProtocol.class,
					"KNOWN_PROTOCOL_VERSIONS")) {
				cursor.addRow(new Object[] {version});
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			// The other methods are inert.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Makes the share SDK read the Facebook app's protocol versions again. */
	private static void forgetFacebookVersions() {
		// Each entry's cached availableVersions is cleared, so the next check queries for versions
		// again.
		for (Object info : (List<?>) ReflectionHelpers.getStaticField(NativeProtocol.class, "facebookAppInfoList")) {
			ReflectionHelpers.setField(info, "availableVersions", null);
		}
	}

	@Test
	public void shareButtonSharesThePromoPhotoWhenTheShareDialogCanShowIt() throws Exception {
		forgetFacebookVersions();
		try {
			MainActivity main = startMain();
			// A promo without a price or an image.
			new PromoDAO(main).insert(new Promo(new JSONObject("{id: 6090, name: 'Free Cone'}")));
			openPromos(main);
			ListView list = main.findViewById(R.id.fragment_promos_list);
			View row = list.getAdapter().getView(1, null, list);
			// Before the provider exists, the row's share button gets no share content.
			assertNull(((ShareButton) row.findViewById(R.id.list_item_promo_share)).getShareContent());

			// A Facebook app on a debug device: the share dialog can show photos.
			Application app = RuntimeEnvironment.getApplication();
			ShadowBuild.setBrand("generic");
			app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
			ProviderInfo provider = new ProviderInfo();
			provider.authority = "com.facebook.katana.provider.PlatformProvider";
			provider.packageName = "com.facebook.katana";
			provider.name = PlatformProvider.class.getName();
			// Registering the provider with the package manager and creating it for its authority
			// lets a query on that authority reach PlatformProvider.
			shadowOf(app.getPackageManager()).addOrUpdateProvider(provider);
			Robolectric.setupContentProvider(PlatformProvider.class, provider.authority);
			// The versions are cleared again so the next check sees the provider just added.
			forgetFacebookVersions();

			row = list.getAdapter().getView(1, null, list);
			SharePhotoContent content = (SharePhotoContent) ((ShareButton) row
					.findViewById(R.id.list_item_promo_share)).getShareContent();
			SharePhoto photo = content.getPhotos().get(0);
			// The photo is the promo's original image under IMAGES_BASE_URL, captioned with the
			// promo's name.
			assertEquals(UrlConstant.IMAGES_BASE_URL + "promos/original/6001.png", photo.getImageUrl().toString());
			assertEquals("Burger Duo Deal", photo.getCaption());

			// A shown row reused for the promo without an image keeps neither the picture nor the share.
			View shown = list.getChildAt(1);
			// Binding row 1 into the shown view loads its image, and the wait ensures a drawable
			// is present before the view is reused.
			ImageView image = list.getAdapter().getView(1, shown, list).findViewById(R.id.list_item_promo_image);
			waitUntil(() -> image.getDrawable() != null);
			// Rebinding the same view for position 3 must clear both the image and the share
			// content left over from row 1.
			list.getAdapter().getView(3, shown, list);
			assertNull(image.getDrawable());
			assertNull(((ShareButton) shown.findViewById(R.id.list_item_promo_share)).getShareContent());
		} finally {
			// Cleared in finally so that the cached versions from this test do not reach other
			// tests.
			forgetFacebookVersions();
		}
	}
}
