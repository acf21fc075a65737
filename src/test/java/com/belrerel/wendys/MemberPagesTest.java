/*
 * Checks the member pages and push messaging. Page tests start the main screen, open a drawer row
 * through RewardsTest's helpers and inspect the fragment shown: its label, the URL its web view
 * loaded, and the body fetch returns for that URL. Push tests go through push, which broadcasts a
 * message the way the system would, runs the GcmIntentService the receiver started, and returns
 * the NotificationManager whose shadow holds what was posted.
 */
package com.belrerel.wendys;

import static com.belrerel.wendys.RewardsTest.fetch;
import static com.belrerel.wendys.RewardsTest.loadedUrl;
import static com.belrerel.wendys.RewardsTest.loginNewMember;
import static com.belrerel.wendys.RewardsTest.messageDialogTitle;
import static com.belrerel.wendys.RewardsTest.openDrawerRow;
import static com.belrerel.wendys.RewardsTest.placeOrder;
import static com.belrerel.wendys.RewardsTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belrerel.wendys.constant.UrlConstant;
import com.belrerel.wendys.enums.RequestMethod;
import com.belrerel.wendys.fragment.OrderHistoryFragment;
import com.belrerel.wendys.fragment.SurveyFragment;
import com.belrerel.wendys.model.RestClient;
import com.belrerel.wendys.service.GcmIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Job 22 (survey), job 23 (push messages), and the order history, contact, terms and privacy pages. */
public class MemberPagesTest extends AppTestBase {

	/**
	 * Reads the text of the TextView with the given id under view; a view of another type fails
	 * the cast.
	 */
	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Delivers a push message as the system does and runs the service the receiver starts. */
	private static NotificationManager push(Intent message) {
		Application app = RuntimeEnvironment.getApplication();
		// The RECEIVE action with the app's package as category is what reaches the push receiver;
		// Robolectric records a started service without running it, so it is taken from the
		// shadow, checked to be GcmIntentService, and run by hand with create and startCommand.
		app.sendBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()));
		waitUntil(() -> true);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(GcmIntentService.class, started).create().startCommand(0, 1);
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void surveyOfTheLoggedInMember() throws Exception {
		MainActivity main = startMain();
		int id = loginNewMember(main, "Survey");
		openDrawerRow(main, "SURVEY");
		assertTrue(shown(main) instanceof SurveyFragment);

		View view = shown(main).getView();
		assertEquals("Survey", text(view, R.id.fragment_orderhistory_label));
		String url = loadedUrl(view, R.id.fragment_orderhistory_webview);
		// The survey URL carries the id from loginNewMember; fetch puts the status first, hence
		// the "200 " check, and the form must carry that id in its memberid field.
		assertEquals(UrlConstant.SURVEY_URL + "?memberid=" + id, url);
		String form = fetch(url);
		assertTrue(form, form.startsWith("200 ") && form.contains("How was the food?")
				&& form.contains("name=\"memberid\" value=\"" + id + "\""));

		// The page's form sends the answers back with the member's id.
		RestClient answers = new RestClient(UrlConstant.SURVEY_URL);
		answers.addParam("memberid", String.valueOf(id));
		answers.addParam("q1", "5");
		answers.addParam("comments", "Fast service");
		answers.execute(RequestMethod.POST);
		// The reply names the member given at login, and a new fetch of the page shows the stored
		// answer to q1.
		assertTrue(answers.getResponse(), answers.getResponse().contains("Thank you, Survey."));
		assertTrue(fetch(url).contains("How was the food?: 5"));
	}

	@Test
	public void pushMessageIsPostedAsANotification() {
		// A numeric collapse_key becomes the notification id, so "7" posts as id 7 with the title
		// and message as its title and text, and tapping it opens MainActivity.
		NotificationManager manager = push(new Intent().putExtra("collapse_key", "7")
				.putExtra("title", "Weekend deal").putExtra("message", "Two burgers for the price of one"));
		waitUntil(() -> shadowOf(manager).getNotification(7) != null);
		Notification notification = shadowOf(manager).getNotification(7);
		assertEquals("Weekend deal", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Two burgers for the price of one",
				notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(MainActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		// A key that is not a decimal number posts under id 1.
		push(new Intent().putExtra("collapse_key", "do_not_collapse").putExtra("title", "Open late"));
		waitUntil(() -> shadowOf(manager).getNotification(1) != null);
		assertEquals("Open late",
				shadowOf(manager).getNotification(1).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
	}

	@Test
	public void orderHistoryListsTheMembersOrders() throws Exception {
		MainActivity main = startMain();
		int id = loginNewMember(main, "History");
		// placeOrder records an order of two of item 30112 for the member; the history URL carries
		// member_id and the page must list that order by number.
		int order = placeOrder(id, "30112", "2");
		openDrawerRow(main, "ORDER HISTORY");
		assertTrue(shown(main) instanceof OrderHistoryFragment);

		View view = shown(main).getView();
		assertEquals("Order History", text(view, R.id.fragment_orderhistory_label));
		String url = loadedUrl(view, R.id.fragment_orderhistory_webview);
		assertEquals(UrlConstant.ORDER_HISTORY_URL + "?member_id=" + id, url);
		String page = fetch(url);
		assertTrue(page, page.startsWith("200 ") && page.contains("Order " + order)
				&& page.contains("2 x Breakfast Sandwich Meal"));
	}

	// ---- rules and error paths ----

	@Test
	public void contactTermsAndPrivacyPagesAndTheLoggedOutDrawer() {
		MainActivity main = startMain();
		// Each row holds the drawer title, the page title, and a phrase the page text must
		// contain.
		String[][] pages = { { "CONTACT US", "Contact Us", "hotline" },
				{ "TERMS & CONDITIONS", "Terms & Conditions", "By ordering" },
				{ "PRIVACY POLICY", "Privacy Policy", "details you give us" } };
		for (String[] page : pages) {
			openDrawerRow(main, page[0]);
			View view = shown(main).getView();
			assertEquals(page[1], text(view, R.id.fragment_page_title));
			assertTrue(text(view, R.id.fragment_page_text).contains(page[2]));
		}

		// Logged out, the drawer offers no order history, and the survey asks for a login.
		for (int i = 0; i < main.getAdapter().getCount(); i++) {
			// With no member logged in, no drawer row may be titled ORDER HISTORY.
			assertFalse("ORDER HISTORY".equals(main.getAdapter().getItem(i).getTitle()));
		}
		openDrawerRow(main, "SURVEY");
		// The survey row shows a Survey Info message dialog in place of the survey page.
		waitUntil(() -> messageDialogTitle(main) != null);
		assertEquals("Survey Info", messageDialogTitle(main));
		assertFalse(shown(main) instanceof SurveyFragment);
	}

	@Test
	public void sendErrorPostsSendingFailed() {
		// A send_error message type posts a Sending Failed notification under
		// GcmIntentService.NOTIFICATION_ID.
		NotificationManager manager = push(new Intent().putExtra("message_type", "send_error")
				.putExtra("error", "SERVICE_NOT_AVAILABLE"));
		waitUntil(() -> shadowOf(manager).getAllNotifications().size() > 0);
		Notification notification = shadowOf(manager).getNotification(GcmIntentService.NOTIFICATION_ID);
		assertEquals("Sending Failed", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Please try again!", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}
}
