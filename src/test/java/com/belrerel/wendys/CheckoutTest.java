/*
 * Drives the checkout screens end to end against the test server. Each test fixes the server's
 * clock, registers a fresh member over HTTP and stores it as logged in, fills the static cart, and
 * clicks Continue Checkout in CartActivity. It then builds CheckoutActivity from the intent the
 * cart started and walks its ViewPager pages: billing, delivery and review. The helpers idle the
 * main looper after each click and take the latest showing dialog as the one to read, because
 * AsyncTask results and dialogs only appear after the looper runs. Outcomes are checked both on
 * screen and in the orders the server recorded, and card payments pass through WebViewActivity,
 * whose result is handed back by hand.
 */
package com.belrerel.wendys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.belrerel.wendys.constant.Cart;
import com.belrerel.wendys.constant.UrlConstant;
import com.belrerel.wendys.container.CartItem;
import com.belrerel.wendys.db.dao.CategoryItemDAO;
import com.belrerel.wendys.db.dao.MemberDAO;
import com.belrerel.wendys.db.entity.Member;
import com.belrerel.wendys.db.entity.Store;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Jobs 7 (checkout pages and their checks) and 8 (finish the order, cash or card). */
public class CheckoutTest extends AppTestBase {

	/**
	 * Counts registrations for the whole class, because it is static, so that together with
	 * nanoTime each registered email differs from every earlier one.
	 */
	private static int members;

	/**
	 * Set by openCheckout; the cart activity later receives checkout's result through
	 * checkoutIntent.
	 */
	private MainActivity main;
	private CartActivity cart;
	/**
	 * Kept so tests can recreate the activity and so payOnWebView can pause and resume it around a
	 * delivered result.
	 */
	private ActivityController<CheckoutActivity> controller;
	private CheckoutActivity checkout;
	private Intent checkoutIntent;

	/**
	 * The server is started once per class, so a clock fixed by one test would otherwise carry
	 * into the next.
	 */
	@After
	public void resetClock() {
		server.setClock(Clock.systemDefaultZone());
	}

	@Test
	public void checkoutPagesLeadToReview() {
		// At noon both Makati branches are open, which is what makes the branch list show two rows
		// further down.
		setClock(LocalDate.now().atTime(12, 0));
		openCheckout("Makati City", 30211, 3); // 297 + "P 50"
		assertEquals("BILLING INFO", checkout.mPageTitle.getText().toString());
		text(R.id.fragment_checkout_billinginfo_street).setText("Paseo de Roxas");
		// recreate returns a new activity instance, so the field is reassigned; text() and click()
		// look views up through it, and the street typed before must survive the rebuild.
		checkout = controller.recreate().get(); // as on a rotation
		click(R.id.fragment_checkout_billinginfo_continue);
		assertEquals(1, pager().getCurrentItem());
		// The cart total of 297 plus the 50 delivery charge gives 347.00.
		assertEquals("PHP 347.00", text(R.id.fragment_checkout_deliveryinfo_amount).getText().toString());
		assertEquals("Total Amount w/ P 50 Delivery Charge",
				text(R.id.fragment_checkout_deliveryinfo_deliverycharge).getText().toString());

		text(R.id.fragment_checkout_deliveryinfo_changefor).setText("500");
		click(R.id.fragment_checkout_deliveryinfo_continue);
		ListView branches = dialog().findViewById(R.id.listViewBranch);
		assertEquals(2, branches.getCount()); // both Makati branches are open at noon
		pickBranch("Ayala Avenue");

		assertEquals(2, pager().getCurrentItem());
		assertEquals("REVIEW ORDER", checkout.mPageTitle.getText().toString());
		assertEquals("Ayala Avenue", text(R.id.fragment_review_footer_delivery_branch).getText().toString());
		assertEquals("Paseo de Roxas", text(R.id.fragment_review_footer_street).getText().toString());
		assertEquals("500.00", text(R.id.fragment_review_footer_changefor).getText().toString());
		assertEquals("DELIVERY CHARGE (P 50)",
				text(R.id.fragment_review_footer_deliverycharge_value).getText().toString());
		assertEquals("₱ 347.00", text(R.id.fragment_review_footer_total_amount).getText().toString());

		// the title follows the page when it is swiped
		pager().setCurrentItem(0);
		// A condition that is true at once still idles the main looper once, which lets the
		// page-change listener update the title before it is read.
		waitUntil(() -> true);
		assertEquals("BILLING INFO", checkout.mPageTitle.getText().toString());
	}

	@Test
	public void cashOnDeliveryOrderIsSentAndEmptiesCart() throws Exception {
		setClock(LocalDate.now().atTime(12, 0));
		openCheckout("Makati City", 30211, 3);
		// The contact field on the billing page is typed here, and the sent order must carry this
		// value rather than the member's registered mobile.
		text(R.id.fragment_checkout_billinginfo_contact_number).setText("09998887777");
		toReview("500");
		// Orders accumulate on the shared server across tests, so the check compares against this
		// count instead of an absolute size.
		int before = server.getOrders().size();
		finishOrder();

		assertEquals("Your order was successfuly sent. Please wait for confirmation from our store or call "
				+ "center agent. Thank you!", messageDialogText());
		List<JSONObject> orders = server.getOrders();
		assertEquals(before + 1, orders.size());
		JSONObject order = orders.get(orders.size() - 1);
		// The order must name the member stored locally by openCheckout.
		assertEquals(new MemberDAO(checkout).getMember().getId(), order.getInt("memberId"));
		assertEquals("COD", order.getString("paymentType"));
		assertEquals("DELIVERY", order.getString("shippingType"));
		assertEquals("Ayala Avenue", order.getString("branch"));
		assertEquals("09998887777", order.getString("phoneNumber")); // the billing page's edit
		assertTrue(order.getString("comments").endsWith("Change For: 500"));
		assertEquals(30211, order.getJSONArray("lines").getJSONObject(0).getInt("itemId"));
		assertEquals(347.0, order.getDouble("total"), 0.001);

		closeMessageDialog();
		assertTrue(checkout.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(checkout).getResultCode());
		// Robolectric does not deliver checkout's result to the cart by itself, so it is handed
		// over here; the cart must then empty the static Cart and finish.
		shadowOf(cart).receiveResult(checkoutIntent, Activity.RESULT_OK, null);
		assertEquals(0, Cart.getItemCount());
		assertTrue(cart.isFinishing());
	}

	@Test
	public void cardPaymentFailsUntilPaid() throws Exception {
		setClock(LocalDate.now().atTime(12, 0));
		openCheckout("Makati City", 30211, 3);
		// Moves to the delivery page first, because the payment radio buttons live there.
		click(R.id.fragment_checkout_billinginfo_continue);
		checkout.findViewById(R.id.radio_ipay88).performClick();
		// Passing null leaves the change field alone, since it is not used for card payment.
		toReview(null);
		finishOrder();

		// the payment stand-in answers unpaid
		payOnWebView(false);
		assertEquals("Your order was cancelled due to failed iPay88 transaction. Click \"Finish Order\" to "
				+ "reprocess your order.", messageDialogText());
		closeMessageDialog();
		// A failed payment returns the pager to the delivery page, so the retry must press
		// Continue and pick a branch again.
		assertEquals(1, pager().getCurrentItem());

		click(R.id.fragment_checkout_deliveryinfo_continue);
		pickBranch("Ayala Avenue");
		finishOrder();
		payOnWebView(true);
		// The last recorded order is the paid retry, so it must be marked as card payment.
		assertEquals("I_PAY88", server.getOrders().get(server.getOrders().size() - 1).getString("paymentType"));
		assertTrue(messageDialogText().startsWith("Your order was successfuly sent."));
		closeMessageDialog();
		assertEquals(Activity.RESULT_OK, shadowOf(checkout).getResultCode());
	}

	@Test
	public void deliveryPageChecksFields() {
		setClock(LocalDate.now().atTime(12, 0));
		openCheckout("Makati City", 30211, 3);
		click(R.id.fragment_checkout_billinginfo_continue);
		text(R.id.fragment_checkout_deliveryinfo_changefor).setText("500");
		// The billing page's field stays reachable while the delivery page is shown; ten digits
		// fail the eleven-digit check and only a toast appears.
		text(R.id.fragment_checkout_billinginfo_contact_number).setText("0917123456");
		click(R.id.fragment_checkout_deliveryinfo_continue);
		assertEquals("Contact number must be 11 digit number format ", ShadowToast.getTextOfLatestToast());

		text(R.id.fragment_checkout_billinginfo_contact_number).setText("09171234567");
		// With an empty street the required-field check fires before the change amount is looked
		// at.
		text(R.id.fragment_checkout_billinginfo_street).setText("");
		click(R.id.fragment_checkout_deliveryinfo_continue);
		assertEquals("Please check required field/s.", messageDialogText());
		closeMessageDialog();

		text(R.id.fragment_checkout_billinginfo_street).setText("Main St");
		// 346.99 is one centavo below the 347 total, so it is refused and the pager stays on page
		// 1.
		text(R.id.fragment_checkout_deliveryinfo_changefor).setText("346.99");
		click(R.id.fragment_checkout_deliveryinfo_continue);
		assertEquals("Change For amount should not be less than the Total Amount w/ P 50 Delivery Charge. ",
				messageDialogText());
		closeMessageDialog();
		assertEquals(1, pager().getCurrentItem());

		// A lone dot cannot be read as an amount, and it gets the same refusal as a too-small one.
		text(R.id.fragment_checkout_deliveryinfo_changefor).setText(".");
		click(R.id.fragment_checkout_deliveryinfo_continue);
		assertTrue(messageDialogText().startsWith("Change For amount should not be less"));
		closeMessageDialog();
		// Switching to card payment skips the change check, so the page accepts the same "." and
		// moves on to the branch pick.
		checkout.findViewById(R.id.radio_ipay88).performClick(); // the change field is not used
		click(R.id.fragment_checkout_deliveryinfo_continue);
		pickBranch("Ayala Avenue");
		assertEquals(2, pager().getCurrentItem());
	}

	@Test
	public void deliveryNeedsAnOpenBranchInTheCityAndAPick() {
		// At 7:00 only the 24-hour branch is open, which the single-row branch list below relies
		// on.
		setClock(LocalDate.now().atTime(7, 0));
		openCheckout("Makati City", 30211, 3);
		click(R.id.fragment_checkout_billinginfo_continue);
		text(R.id.fragment_checkout_deliveryinfo_changefor).setText("500");

		// a new address in Manila, where no branch delivers
		checkout.findViewById(R.id.radio_new_address).performClick();
		// Fills every required text field of the new-address form with a placeholder so that only
		// the city decides the outcome.
		for (int id : new int[] { R.id.fragment_checkout_deliveryinfo_firstname,
				R.id.fragment_checkout_deliveryinfo_lastname, R.id.fragment_checkout_deliveryinfo_floor_dept_bldg,
				R.id.fragment_checkout_deliveryinfo_street, R.id.fragment_checkout_deliveryinfo_area_sbdv_brgy }) {
			text(id).setText("X");
		}
		text(R.id.fragment_checkout_deliveryinfo_contact_number).setText("09170000000");
		select(R.id.fragment_checkout_deliveryinfo_province, "Metro Manila");
		select(R.id.fragment_checkout_deliveryinfo_city, "Manila");
		click(R.id.fragment_checkout_deliveryinfo_continue);
		assertEquals("Delivery is not available in your place", messageDialogText());
		assertEquals("Alert! Cannot Continue",
				((TextView) dialog().findViewById(R.id.dialog_message_title)).getText().toString());
		closeMessageDialog();

		// Makati at 7:00: only the 24-hour branch is open; Continue without a pick is refused
		checkout.findViewById(R.id.radio_same_as_billing).performClick();
		click(R.id.fragment_checkout_deliveryinfo_continue);
		ListView branches = dialog().findViewById(R.id.listViewBranch);
		assertEquals(1, branches.getCount());
		assertEquals("Ayala Avenue", branches.getItemAtPosition(0));
		// Continue is pressed with no row picked, so the branch dialog must refuse and the pager
		// must stay on page 1.
		dialog().findViewById(R.id.window_branch_continue).performClick();
		waitUntil(() -> true);
		assertEquals("Please Select your Preferred Branch to Continue", messageDialogText());
		closeMessageDialog();
		assertEquals(1, pager().getCurrentItem());
	}

	@Test
	public void pickupDateAndTimePickers() {
		// No clock is set here, so the server runs on the system clock restored after the previous
		// test.
		openCheckout("Makati City", 30211, 3);
		click(R.id.fragment_checkout_billinginfo_continue);
		checkout.findViewById(R.id.radio_dine_in_pick_up).performClick();
		// Pick-up turns off cash on delivery and leaves card payment as the only choice, already
		// checked.
		assertFalse(checkout.findViewById(R.id.radio_cod).isEnabled());
		assertTrue(((RadioButton) checkout.findViewById(R.id.radio_ipay88)).isChecked());
		click(R.id.fragment_checkout_deliveryinfo_continue);
		assertEquals("Please check required field/s.", messageDialogText());
		closeMessageDialog();

		select(R.id.fragment_checkout_deliveryinfo_store, "Ayala Avenue"); // open 24 hours
		// 00:00 today has already passed, so the time is refused with the preparation-time toast.
		pickTime(0, 0); // today, already past
		assertEquals("Selected time is not valid! Please allow 30 minute preparation time.",
				ShadowToast.getTextOfLatestToast());
		// Yesterday is refused and the date field stays empty.
		pickDate(LocalDate.now().minusDays(1));
		assertEquals("Selected date is not valid!", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(R.id.fragment_checkout_deliveryinfo_preferred_date).getText().toString());

		// Mandaue North is open overnight, so 23:00 tomorrow falls inside its hours and is written
		// to the time field.
		select(R.id.fragment_checkout_deliveryinfo_store, "Mandaue North"); // 10 PM to 6 AM
		pickDate(LocalDate.now().plusDays(1));
		pickTime(23, 0);
		assertEquals("23:00", text(R.id.fragment_checkout_deliveryinfo_preferred_time).getText().toString());

		select(R.id.fragment_checkout_deliveryinfo_store, "Legaspi Village");
		assertEquals("Store Hours : 10:00:00 AM - 10:00:00 PM",
				text(R.id.fragment_checkout_deliveryinfo_store_hours).getText().toString());
		pickDate(LocalDate.now().plusDays(1)); // the time picker follows
		pickTime(23, 0);
		assertEquals("Selected time should be within store's operating hours.", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(R.id.fragment_checkout_deliveryinfo_preferred_time).getText().toString());
		Spinner stores = checkout.findViewById(R.id.fragment_checkout_deliveryinfo_store);
		((Store) stores.getSelectedItem()).setOpeningTime("12:00:00 PM"); // noon
		pickTime(11, 0);
		assertEquals("", text(R.id.fragment_checkout_deliveryinfo_preferred_time).getText().toString());
		pickTime(12, 0);
		String date = text(R.id.fragment_checkout_deliveryinfo_preferred_date).getText().toString();
		// The date field reads two digits, two digits and a four-digit year joined by dashes, and
		// the review footer below must show this same text followed by the time.
		assertTrue(date.matches("\\d\\d-\\d\\d-\\d{4}"));

		click(R.id.fragment_checkout_deliveryinfo_continue);
		assertEquals(2, pager().getCurrentItem());
		assertEquals("Legaspi Village", text(R.id.fragment_review_footer_store).getText().toString());
		assertEquals(date + " 12:00", text(R.id.fragment_review_footer_datetime).getText().toString());
		// Pick-up adds no delivery charge, so the total stays at the cart's 297.
		assertEquals("₱ 297.00", text(R.id.fragment_review_footer_total_amount).getText().toString());
	}

	@Test
	public void breakfastItemsOnlyFromSixToTen() throws Exception {
		setClock(LocalDate.now().atTime(12, 0));
		openCheckout("Makati City", 30111, 4); // Breakfast Sandwich Solo, 316
		int before = server.getOrders().size();
		toReview("500");
		// Finish and Yes are clicked directly instead of through finishOrder, because a refusal
		// shows an AlertDialog instead of the message dialog finishOrder waits for.
		click(R.id.fragment_review_footer_finish_order);
		dialog().findViewById(R.id.dialog_confirm_yes).performClick();
		String notAvailable = "1) Breakfast Sandwich Solo\n\nOrder(s) above are available from 6:00AM to 10:00AM only";
		assertEquals(notAvailable, alertMessage("Order not available"));

		// pick-up goes by the chosen time
		click(R.id.fragment_review_footer_previous);
		checkout.findViewById(R.id.radio_dine_in_pick_up).performClick();
		select(R.id.fragment_checkout_deliveryinfo_store, "Ayala Avenue");
		pickDate(LocalDate.now().plusDays(1));
		pickTime(12, 0);
		click(R.id.fragment_checkout_deliveryinfo_continue);
		click(R.id.fragment_review_footer_finish_order);
		dialog().findViewById(R.id.dialog_confirm_yes).performClick();
		assertEquals(notAvailable, alertMessage("Order not available"));
		// Neither refusal may have sent an order to the server.
		assertEquals(before, server.getOrders().size());

		click(R.id.fragment_review_footer_previous);
		// 8:00 lies inside the 6:00 to 10:00 breakfast window, so this order goes through.
		pickTime(8, 0);
		click(R.id.fragment_checkout_deliveryinfo_continue);
		finishOrder();
		JSONObject order = server.getOrders().get(server.getOrders().size() - 1);
		assertEquals(before + 1, server.getOrders().size());
		assertEquals("PICKUP", order.getString("shippingType"));
		assertEquals("I_PAY88", order.getString("paymentType"));
		assertTrue(order.getString("comments").contains("Prefferred Store: Ayala Avenue"));
		assertTrue(order.getString("comments").endsWith("Preffered Time: 08:00"));
		// Pick-up uses card payment, so finishing opens the payment WebView, which the test only
		// checks and does not run.
		assertEquals(WebViewActivity.class.getName(),
				shadowOf(checkout).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void pickupDateIsCheckedAgainstTheServerDate() {
		// the server's date is the 20th of next month
		LocalDate serverDay = LocalDate.now().plusMonths(1).withDayOfMonth(20);
		setClock(serverDay.atTime(12, 0));
		openCheckout("Makati City", 30211, 3);
		click(R.id.fragment_checkout_billinginfo_continue);
		checkout.findViewById(R.id.radio_dine_in_pick_up).performClick();
		select(R.id.fragment_checkout_deliveryinfo_store, "Ayala Avenue");
		// Tomorrow on the device clock is earlier than the server's date, so finishing is refused
		// as an invalid date.
		pickDate(LocalDate.now().plusDays(1));
		pickTime(12, 0);
		click(R.id.fragment_checkout_deliveryinfo_continue);
		click(R.id.fragment_review_footer_finish_order);
		dialog().findViewById(R.id.dialog_confirm_yes).performClick();
		assertEquals("Please check your order date\nThank you!", alertMessage("Invalid Date"));

		// a later month with a smaller day is not in the past
		click(R.id.fragment_review_footer_previous);
		// Day 5 of the month after the server's month is earlier in the month but later in the
		// year, so the date check must weigh the month and accept it.
		pickDate(serverDay.plusMonths(1).withDayOfMonth(5));
		pickTime(12, 0);
		click(R.id.fragment_checkout_deliveryinfo_continue);
		int before = server.getOrders().size();
		finishOrder();
		assertEquals(before + 1, server.getOrders().size());
	}

	@Test
	public void finishOrderUsesTheServerTimeOfThatMoment() {
		// At 9:55 the breakfast item is still allowed while the review page is reached.
		setClock(LocalDate.now().atTime(9, 55));
		openCheckout("Makati City", 30111, 4); // Breakfast Sandwich Solo
		toReview("500");
		// Clearing the stored date and time forces finishing to fetch the time anew instead of
		// using what was stored on opening.
		checkout.getSharedPreferences("DatePrefStorage", 0).edit().clear().commit(); // as on a first run
		// The server clock moves past 10:00 before Finish is pressed, so the refusal proves the
		// check uses the time at that moment.
		setClock(LocalDate.now().atTime(10, 5));
		click(R.id.fragment_review_footer_finish_order);
		dialog().findViewById(R.id.dialog_confirm_yes).performClick();
		assertTrue(alertMessage("Order not available").startsWith("1) Breakfast Sandwich Solo"));
	}

	@Test
	public void timedOutOrderShowsTheFailure() {
		setClock(LocalDate.now().atTime(12, 0));
		openCheckout("Makati City", 30211, 3);
		toReview("500");
		// Cancelling right after execute makes the task end as cancelled, and the failure message
		// must then appear.
		checkout.new CheckoutTask(checkout.getDeliveryInfo("")).execute().cancel(true); // as the timer does
		waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_content) != null);
		assertTrue(messageDialogText().startsWith("Your order failed to send."));
	}

	// ---- helpers ----

	private void setClock(LocalDateTime time) {
		// The wall time is read in the system zone and fixed, so the server reports exactly this
		// local time.
		ZoneId zone = ZoneId.systemDefault();
		server.setClock(Clock.fixed(time.atZone(zone).toInstant(), zone));
	}

	/** Logs in a new member of the city, fills the cart and opens checkout from the cart screen. */
	private void openCheckout(String city, int itemId, int qty) {
		main = startMain();
		// Inserting the member through MemberDAO makes the app treat it as the logged-in user.
		new MemberDAO(main).insert(register(city));
		// The cart is static and emptied before each test, so it holds only this one line.
		Cart.addItem(new CartItem(new CategoryItemDAO(main).find(itemId), qty));
		cart = Robolectric.buildActivity(CartActivity.class).setup().get();
		// The footer button is only present once the cart screen has built its list, which can
		// take several looper rounds.
		waitUntil(() -> cart.findViewById(R.id.fragment_cart_footer_continue_checkout) != null);
		cart.findViewById(R.id.fragment_cart_footer_continue_checkout).performClick();
		// The cart starts checkout for a result, and that intent is kept so the result can be
		// returned later.
		ShadowActivity.IntentForResult started = shadowOf(cart).getNextStartedActivityForResult();
		assertEquals(CheckoutActivity.class.getName(), started.intent.getComponent().getClassName());
		checkoutIntent = started.intent;
		controller = Robolectric.buildActivity(CheckoutActivity.class, checkoutIntent).setup();
		checkout = controller.get();
		SharedPreferences prefs = checkout.getSharedPreferences("DatePrefStorage", 0);
		// Checkout stores the server's time under "hour" once it has fetched it; the time checks
		// in the tests need that value.
		waitUntil(() -> prefs.contains("hour"));
	}

	/**
	 * Any failure, including a non-200 answer caught in read, is turned into an AssertionError
	 * carrying the cause, so the calling test fails.
	 */
	private static Member register(String city) {
		try {
			// For example the third registration gives "checkout3-" followed by the current
			// nanoTime, so reruns against the same server do not collide.
			String email = "checkout" + (++members) + "-" + System.nanoTime() + "@example.com";
			String body = "email=" + email + "&password=pw&firstname=Ana&middlename=B&lastname=Reyes"
					+ "&mobile=09171112222&info1=" + enc("2F Unit 3") + "&address1=" + enc("Main St")
					+ "&address2=Centro&info2=Philippines&province=" + enc("Metro Manila") + "&city=" + enc(city);
			HttpURLConnection c = (HttpURLConnection) new URL(UrlConstant.REGISTER_URL).openConnection();
			// setDoOutput(true) makes HttpURLConnection send a POST even though no method is set.
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
			// The reply body is the registered member as JSON, which the Member constructor reads.
			return new Member(new JSONObject(read(c)));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	private static String read(HttpURLConnection c) throws Exception {
		// Asserting the code first avoids reading the error case as a success body.
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Billing Continue, change for (if given), delivery Continue, then the branch pick. */
	private void toReview(String changeFor) {
		// The helper can be called from the billing page or from the delivery page.
		if (pager().getCurrentItem() == 0) {
			click(R.id.fragment_checkout_billinginfo_continue);
		}
		if (changeFor != null) {
			text(R.id.fragment_checkout_deliveryinfo_changefor).setText(changeFor);
		}
		click(R.id.fragment_checkout_deliveryinfo_continue);
		// Every caller ends on the review page with the Ayala Avenue branch picked.
		pickBranch("Ayala Avenue");
		assertEquals(2, pager().getCurrentItem());
	}

	/**
	 * Clicks each row whose text matches; with no match nothing is picked, and Continue is still
	 * pressed.
	 */
	private void pickBranch(String name) {
		Dialog d = dialog();
		ListView list = d.findViewById(R.id.listViewBranch);
		for (int i = 0; i < list.getCount(); i++) {
			if (name.equals(list.getItemAtPosition(i))) {
				list.performItemClick(null, i, i);
			}
		}
		d.findViewById(R.id.window_branch_continue).performClick();
		waitUntil(() -> true);
	}

	/** Finish Order, Yes, and the wait for the sending dialog to close. */
	private void finishOrder() {
		// The wait below ends on a showing message dialog other than the confirmation, or on an
		// activity started for a result, which covers card payment; && binds tighter than ||.
		click(R.id.fragment_review_footer_finish_order);
		Dialog confirm = dialog();
		assertEquals("Are you sure you want to \"Finish Order\"?",
				((TextView) confirm.findViewById(R.id.dialog_confirm_content)).getText().toString());
		confirm.findViewById(R.id.dialog_confirm_yes).performClick();
		waitUntil(() -> {
			Dialog latest = ShadowDialog.getLatestDialog();
			return latest != null && latest.isShowing() && latest != confirm
					&& latest.findViewById(R.id.dialog_message_content) != null
					|| shadowOf(checkout).peekNextStartedActivityForResult() != null;
		});
	}

	/** Runs the payment page in WebViewActivity and hands its result back as the host does. */
	private void payOnWebView(boolean paid) throws Exception {
		// Finishing with card payment starts WebViewActivity, and its intent carries the payment
		// URL.
		ShadowActivity.IntentForResult started = shadowOf(checkout).getNextStartedActivityForResult();
		assertEquals(WebViewActivity.class.getName(), started.intent.getComponent().getClassName());
		String url = started.intent.getStringExtra("EXTRA_URL");
		if (paid) {
			// Marks the order's cart id as paid on the server before the page is loaded, so the
			// result link the page offers says paid.
			server.setPaid(Uri.parse(url).getQueryParameter("cartId"));
		}
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, started.intent).setup().get();
		WebView webView = web.findViewById(R.id.activity_webview_webview);
		assertEquals(url, shadowOf(webView).getLastLoadedUrl());
		// The payment page's HTML is fetched straight from the server, and its result link is
		// found in it.
		Matcher link = Pattern.compile("href=\"([^\"]*/payment/result[^\"]*)\"")
				.matcher(read((HttpURLConnection) new URL(url).openConnection()));
		assertTrue(link.find());
		// HTML escapes the ampersands in the link's query string, so they are turned back into
		// plain ones before the link is used.
		String result = link.group(1).replace("&amp;", "&");
		// Handing the link to the WebViewClient copies a navigation, which must finish the
		// activity with a payment result.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, result);
		assertTrue(web.isFinishing());
		assertEquals(paid ? CheckoutActivity.RESULT_IPAY_SUCCESS : CheckoutActivity.RESULT_IPAY_FAILED,
				shadowOf(web).getResultCode());
		// The result is delivered between pause and resume, the order in which a returning
		// activity gets it.
		controller.pause();
		shadowOf(checkout).receiveResult(started.intent, shadowOf(web).getResultCode(), null);
		controller.resume();
		waitUntil(() -> true);
	}

	/**
	 * Selects the last item whose text matches, then waits until the spinner reports it as
	 * selected.
	 */
	private void select(int spinnerId, String value) {
		Spinner spinner = checkout.findViewById(spinnerId);
		for (int i = 0; i < spinner.getCount(); i++) {
			if (value.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
				spinner.setSelection(i);
			}
		}
		waitUntil(() -> value.equals(String.valueOf(spinner.getSelectedItem())));
	}

	/** The field's picker (already open, or opened by focus or a click on the focused field). */
	private Dialog picker(int fieldId, Class<?> type) {
		Dialog latest = ShadowDialog.getLatestDialog();
		if (!(type.isInstance(latest) && latest.isShowing())) {
			View field = checkout.findViewById(fieldId);
			if (field.isFocused()) {
				field.performClick();
			} else {
				field.requestFocus();
			}
		}
		return dialog();
	}

	private void pickDate(LocalDate day) {
		DatePickerDialog picker = (DatePickerDialog) picker(R.id.fragment_checkout_deliveryinfo_preferred_date,
				DatePickerDialog.class);
		// DatePickerDialog counts months from zero, so March becomes 2.
		picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> true);
	}

	private void pickTime(int hour, int minute) {
		TimePickerDialog picker = (TimePickerDialog) picker(R.id.fragment_checkout_deliveryinfo_preferred_time,
				TimePickerDialog.class);
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> true);
	}

	/**
	 * Checks the title, keeps the message, then presses the positive button so the dialog is
	 * closed for the next step.
	 */
	private static String alertMessage(String title) {
		AlertDialog alert = (AlertDialog) dialog();
		assertEquals(title, shadowOf(alert).getTitle().toString());
		String message = shadowOf(alert).getMessage().toString();
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> true);
		return message;
	}

	private ViewPager pager() {
		return checkout.findViewById(R.id.activity_checkout_viewpager);
	}

	/**
	 * Fragment views can appear a few looper rounds after a page change, so the lookup waits for
	 * them; the cast follows the caller's expected type.
	 */
	private <T extends TextView> T text(int id) {
		waitUntil(() -> checkout.findViewById(id) != null);
		return checkout.findViewById(id);
	}

	private void click(int id) {
		text(id);
		checkout.findViewById(id).performClick();
		waitUntil(() -> true);
	}

	/**
	 * Waits until some dialog is showing, up to waitUntil's 20 s, and returns the most recent one.
	 */
	private static Dialog dialog() {
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	private static String messageDialogText() {
		return ((TextView) dialog().findViewById(R.id.dialog_message_content)).getText().toString();
	}

	private static void closeMessageDialog() {
		dialog().findViewById(R.id.dialog_message_button).performClick();
		waitUntil(() -> true);
	}
}
