/*
 * Checks the rewards screens against the test server. Members are registered and orders placed
 * with the app's own RestClient. The tests then open the screens and read the URL each WebView was
 * last asked to load. They fetch that URL with HttpURLConnection, since the shadow WebView only
 * records it. A scan is simulated by answering the scanner's started intent with a result, and the
 * points balance is read back from the rewards page.
 */
package com.belrerel.wendys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrerel.wendys.constant.UrlConstant;
import com.belrerel.wendys.db.dao.MemberDAO;
import com.belrerel.wendys.enums.RequestMethod;
import com.belrerel.wendys.fragment.HomeFragment;
import com.belrerel.wendys.fragment.LoginFragment;
import com.belrerel.wendys.fragment.MessageDialogFragment;
import com.belrerel.wendys.fragment.RewardsFragment;
import com.belrerel.wendys.fragment.RewardsQRCode;
import com.belrerel.wendys.model.RestClient;
import com.dm.zbar.android.scanner.ZBarScannerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Jobs 19-21: my rewards, my QR code and adding points by a scan, available rewards and redeeming. */
public class RewardsTest extends AppTestBase {

	/**
	 * Counter appended to new members' emails, so two registrations in the same nanosecond still
	 * differ.
	 */
	private static int serial;

	// ---- helpers shared with MemberPagesTest ----

	/** Registers a new member on the server through the app's RestClient and answers its id. */
	static int register(String name, String email) throws Exception {
		RestClient client = new RestClient(UrlConstant.REGISTER_URL);
		client.addParam("email", email);
		client.addParam("password", "pw123");
		client.addParam("firstname", name);
		client.addParam("lastname", "Tester");
		client.execute(RequestMethod.POST);
		// The response body is the assertion message, so a failed registration shows the server's
		// reason.
		assertEquals(client.getResponse(), 200, client.getResponseCode());
		return new JSONObject(client.getResponse()).getInt("id");
	}

	/** Taps a drawer row by its title. */
	static void openDrawerRow(MainActivity main, String title) {
		ListView list = main.findViewById(R.id.list_slidermenu);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Titles come from the activity's adapter while the view comes from the list's
			// adapter, both at index i; the click passes the row view, the position and the id i.
			if (title.equals(main.getAdapter().getItem(i).getTitle())) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				waitUntil(() -> true);
				return;
			}
		}
		// Fails with the missing title named, rather than failing later on a null.
		throw new AssertionError("No drawer row " + title);
	}

	static Fragment shown(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
	}

	/** Logs in through the drawer's LOGIN screen, as a user does, and waits for Home. */
	static void login(MainActivity main, String email, String password) {
		openDrawerRow(main, "LOGIN");
		View view = ((LoginFragment) shown(main)).getView();
		((EditText) view.findViewById(R.id.fragment_login_email)).setText(email);
		((EditText) view.findViewById(R.id.fragment_login_password)).setText(password);
		view.findViewById(R.id.fragment_login_submit).performClick();
		// Waits for both a stored member and Home, so callers can tap Home's buttons straight
		// away.
		waitUntil(() -> new MemberDAO(main).getMember() != null && shown(main) instanceof HomeFragment);
	}

	static int loginNewMember(MainActivity main, String name) throws Exception {
		// Adding nanoTime and serial to the name gives each call a fresh email to register.
		String email = name + "." + System.nanoTime() + "." + (serial++) + "@example.com";
		int id = register(name, email);
		login(main, email, "pw123");
		return id;
	}

	/** Records an order of the member on the server (checkout) and answers its id. */
	static int placeOrder(int memberId, String itemId, String qty) throws Exception {
		RestClient client = new RestClient(UrlConstant.CHECKOUT_URL);
		client.addParam("memberId", String.valueOf(memberId));
		client.addParam("itemIds", itemId);
		client.addParam("itemQtys", qty);
		client.addParam("paymentType", "CASH");
		client.addParam("shippingType", "PICKUP");
		client.execute(RequestMethod.POST);
		assertEquals(client.getResponse(), 200, client.getResponseCode());
		return new JSONObject(client.getResponse()).getInt("id");
	}

	/** Fetches a page as a WebView would; answers "code body". */
	static String fetch(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		int code = connection.getResponseCode();
		// Bodies of answers coded 400 or above come from the error stream, which lets callers
		// check texts such as already scanned on a 409.
		InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		connection.disconnect();
		// For example, a 409 answer with the body "already scanned" becomes "409 already scanned".
		return code + " " + out.toString(StandardCharsets.UTF_8);
	}

	static String loadedUrl(View root, int webViewId) {
		// The shadow records the last URL handed to the WebView.
		return shadowOf((WebView) root.findViewById(webViewId)).getLastLoadedUrl();
	}

	static String messageDialogTitle(MainActivity main) {
		// Answers the title of the first MessageDialogFragment that has a view, or null when none
		// is showing.
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof MessageDialogFragment && fragment.getView() != null) {
				return ((TextView) fragment.getView().findViewById(R.id.dialog_message_title)).getText().toString();
			}
		}
		return null;
	}

	static void setCamera(boolean present) {
		// Sets whether the package manager reports a camera, which the scan button checks before
		// starting the scanner.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA, present);
	}

	/** Delivers a scanner result to the activity that started the scanner; answers the next screen started. */
	static Intent scan(Activity host, String code) {
		ShadowActivity shadow = shadowOf(host);
		// The host must have started ZBarScannerActivity for a result; that intent is answered
		// with RESULT_OK and the code under SCAN_RESULT.
		Intent scanner = shadow.getNextStartedActivityForResult().intent;
		assertEquals(ZBarScannerActivity.class.getName(), scanner.getComponent().getClassName());
		shadow.receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra(ZBarScannerActivity.SCAN_RESULT, code));
		waitUntil(() -> true);
		// Answers the next activity the host started after handling the result, such as the check
		// screen.
		return shadow.getNextStartedActivity();
	}

	static String points(int memberId) throws Exception {
		String page = fetch(UrlConstant.REWARDS_URL + "?member_id=" + memberId);
		// (?s) lets .* span lines, and the group keeps only the digits inside the points element;
		// a page without that element comes back whole.
		return page.replaceAll("(?s).*<b id=\"points\">(\\d+)</b>.*", "$1");
	}

	// ---- jobs ----

	@Test
	public void myRewardsShowsThePageOfTheLoggedInMember() throws Exception {
		MainActivity main = startMain();
		login(main, "juan@example.com", "secret1");
		int id = new MemberDAO(main).getMember().getId();

		shown(main).getView().findViewById(R.id.fragment_home_rewards).performClick();
		waitUntil(() -> shown(main) instanceof RewardsFragment);

		View view = shown(main).getView();
		assertEquals("My Rewards", ((TextView) view.findViewById(R.id.fragment_orderhistory_label)).getText().toString());
		String url = loadedUrl(view, R.id.fragment_orderhistory_webview);
		// The page URL carries the logged-in member's id from MemberDAO.
		assertEquals(UrlConstant.REWARDS_URL + "?member_id=" + id, url);
		String page = fetch(url);
		assertTrue(page, page.startsWith("200 ") && page.contains("Juan Cruz") && page.contains("id=\"points\""));
	}

	@Test
	public void myQrCodeAndAScannedReceiptAddPointsOnce() throws Exception {
		MainActivity main = startMain();
		int id = loginNewMember(main, "Qr");
		int order = placeOrder(id, "30112", "4"); // 4 x 129 = 516: 51 points

		shown(main).getView().findViewById(R.id.fragment_home_qrcode).performClick();
		waitUntil(() -> shown(main) instanceof RewardsQRCode);
		View view = shown(main).getView();
		String url = loadedUrl(view, R.id.fragment_qrcode_my_rewards_webview);
		assertEquals(UrlConstant.QR_REWARD_URL + "?member_id=" + id, url);
		// The QR page shows MEMBER- followed by the member's id.
		assertTrue(fetch(url).contains("MEMBER-" + id));

		setCamera(true);
		String expected = UrlConstant.QR_CHECK_QRCODE_URL + "?qrCode=RCPT-" + order + "&action=addpoints&memberId=" + id;
		// The same receipt is scanned twice. The first check answers 200 and adds 51 points, the
		// second answers 409, and the balance is 51 after each.
		for (int time = 1; time <= 2; time++) {
			view.findViewById(R.id.qr_add_point).performClick();
			Intent next = scan(main, "RCPT-" + order);
			assertEquals(QrCodePointsAndRewards.class.getName(), next.getComponent().getClassName());
			// The started intent is replayed into a real activity so that its WebView URL can be
			// read.
			QrCodePointsAndRewards check = Robolectric.buildActivity(QrCodePointsAndRewards.class, next).setup().get();
			String checkUrl = loadedUrl(check.getWindow().getDecorView(), R.id.points_rewards_webview);
			assertEquals(expected, checkUrl);
			String page = fetch(checkUrl);
			assertTrue(page, time == 1 ? page.startsWith("200 ") && page.contains("51 points added")
					: page.startsWith("409 ") && page.contains("already scanned"));
			assertEquals("51", points(id));
		}
	}

	@Test
	public void availableRewardsAndRedeemingByAScan() throws Exception {
		MainActivity main = startMain();
		int id = loginNewMember(main, "Redeem");
		int order = placeOrder(id, "30112", "4");
		// Points are added by calling the check URL directly, without the scanner, to set up a
		// balance of 51.
		assertTrue(fetch(UrlConstant.QR_CHECK_QRCODE_URL + "?qrCode=RCPT-" + order + "&action=addpoints&memberId=" + id)
				.startsWith("200 "));

		shown(main).getView().findViewById(R.id.fragment_home_qrcode).performClick();
		waitUntil(() -> shown(main) instanceof RewardsQRCode);
		shown(main).getView().findViewById(R.id.qr_available_rewars).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(CheckRewardsActivity.class.getName(), next.getComponent().getClassName());

		CheckRewardsActivity rewards = Robolectric.buildActivity(CheckRewardsActivity.class, next).setup().get();
		String url = loadedUrl(rewards.getWindow().getDecorView(), R.id.fragment_my_rewards_webview);
		assertEquals(UrlConstant.QR_AVAILABLE_REWARS_URL, url);
		String list = fetch(url);
		assertTrue(list, list.contains("Free Regular Fries") && list.contains("RWD-FRIES"));

		setCamera(true);
		rewards.findViewById(R.id.member_redeem).performClick();
		Intent check = scan(rewards, "RWD-FRIES");
		QrCodePointsAndRewards result = Robolectric.buildActivity(QrCodePointsAndRewards.class, check).setup().get();
		String checkUrl = loadedUrl(result.getWindow().getDecorView(), R.id.points_rewards_webview);
		assertEquals(UrlConstant.QR_CHECK_QRCODE_URL + "?qrCode=RWD-FRIES&action=enterreward&memberId=" + id, checkUrl);
		String page = fetch(checkUrl);
		assertTrue(page, page.startsWith("200 ") && page.contains("Enjoy your Free Regular Fries"));
		// Redeeming RWD-FRIES lowers the balance from 51 to 21, so that reward costs 30 points.
		assertEquals("21", points(id));

		result.findViewById(R.id.back_qr_reward).performClick();
		rewards.findViewById(R.id.back_qr).performClick();
		// Each back button finishes its own activity.
		assertTrue(result.isFinishing() && rewards.isFinishing());
	}

	// ---- rules and error paths ----

	@Test
	public void rewardScreensFromHomeNeedALogin() {
		MainActivity main = startMain();
		// Without a login, each button shows the Rewards Info dialog and Home stays shown.
		for (int button : new int[] { R.id.fragment_home_rewards, R.id.fragment_home_qrcode }) {
			shown(main).getView().findViewById(button).performClick();
			waitUntil(() -> messageDialogTitle(main) != null);
			assertEquals("Rewards Info", messageDialogTitle(main));
			assertTrue(shown(main) instanceof HomeFragment);
			// Every message dialog is dismissed and its absence awaited before the next button, so
			// the next title read belongs to a new dialog.
			for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
				if (fragment instanceof MessageDialogFragment) {
					((MessageDialogFragment) fragment).dismiss();
				}
			}
			waitUntil(() -> messageDialogTitle(main) == null);
		}
	}

	@Test
	public void scannerNeedsACameraAndACancelledScanShowsItsError() throws Exception {
		MainActivity main = startMain();
		loginNewMember(main, "Cam");
		shown(main).getView().findViewById(R.id.fragment_home_qrcode).performClick();
		waitUntil(() -> shown(main) instanceof RewardsQRCode);
		View view = shown(main).getView();

		setCamera(false);
		// Without a camera the button shows a toast and starts nothing.
		view.findViewById(R.id.qr_add_point).performClick();
		assertEquals("camera unavailable", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivityForResult());

		setCamera(true);
		view.findViewById(R.id.qr_add_point).performClick();
		Intent scanner = shadowOf(main).getNextStartedActivityForResult().intent;
		// Clearing the started activities makes the later null check see only what the cancelled
		// result starts.
		shadowOf(main).clearNextStartedActivities();
		// The ERROR_INFO text of a cancelled scan becomes the toast, and no screen follows.
		shadowOf(main).receiveResult(scanner, Activity.RESULT_CANCELED,
				new Intent().putExtra(ZBarScannerActivity.ERROR_INFO, "Scan failed"));
		waitUntil(() -> true);
		assertEquals("Scan failed", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		// A page that cannot be loaded is replaced by the app's error page; refresh loads the code again.
		WebView web = view.findViewById(R.id.fragment_qrcode_my_rewards_webview);
		// A reported load error makes the client swap in the bundled error page.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", shadowOf(web).getLastLoadedUrl());
		assertEquals("file:///android_asset/error.html", shadowOf(web).getLastLoadedUrl());
		// Refresh reloads the member's QR URL.
		view.findViewById(R.id.btn_refresh).performClick();
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(UrlConstant.QR_REWARD_URL + "?member_id="));
	}
}
