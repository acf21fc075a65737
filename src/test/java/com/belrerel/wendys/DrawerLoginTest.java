/*
 * Checks the navigation drawer's rows and pages for a logged-out and a logged-in user, and covers
 * logging in and out. The helpers read each drawer row by asking the adapter for its view and
 * reading the title, and they tap rows with performItemClick, then idle the main looper and read
 * the fragment in the main frame. Members are registered by POSTing a form to the local server and
 * stored through MemberDAO before MainActivity starts, so the app opens already logged in. Logging
 * in through the form runs in the background, so its toast is awaited rather than read at once.
 */
package com.belrerel.wendys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrerel.wendys.db.dao.MemberDAO;
import com.belrerel.wendys.db.entity.Member;
import com.belrerel.wendys.fragment.ContactUsFragment;
import com.belrerel.wendys.fragment.HomeFragment;
import com.belrerel.wendys.fragment.LoginFragment;
import com.belrerel.wendys.fragment.MessageDialogFragment;
import com.belrerel.wendys.fragment.OrderHistoryFragment;
import com.belrerel.wendys.fragment.PrivacyPolicyFragment;
import com.belrerel.wendys.fragment.ProfileFragment;
import com.belrerel.wendys.fragment.RegisterFragment;
import com.belrerel.wendys.fragment.SurveyFragment;
import com.belrerel.wendys.fragment.TermsAndConditionsFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 2 (drawer), 13 (log in) and 18 (log out). */
public class DrawerLoginTest extends AppTestBase {

	/**
	 * The expected drawer titles in display order for a logged-out user; LOGGED_IN below is the
	 * list for a member.
	 */
	static final List<String> LOGGED_OUT = Arrays.asList("LOGIN", "REGISTER", "CONTACT US",
			"TERMS & CONDITIONS", "PRIVACY POLICY", "SURVEY");
	static final List<String> LOGGED_IN = Arrays.asList("MY PROFILE", "ORDER HISTORY", "CONTACT US",
			"TERMS & CONDITIONS", "PRIVACY POLICY", "SURVEY", "LOGOUT");

	/**
	 * Builds each row through the adapter with no recycled view, so the titles do not depend on
	 * which rows the ListView has laid out.
	 */
	static List<String> rows(MainActivity main) {
		ListView list = main.findViewById(R.id.list_slidermenu);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			titles.add(((TextView) row.findViewById(R.id.list_item_nav_drawer_title)).getText().toString());
		}
		return titles;
	}

	/** Taps the drawer row with this title, as the user does. */
	static Fragment tapRow(MainActivity main, String title) {
		ListView list = main.findViewById(R.id.list_slidermenu);
		int row = rows(main).indexOf(title);
		// An unknown title fails with the title as the message instead of clicking row -1.
		assertTrue(title, row >= 0);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return shown(main);
	}

	static Fragment shown(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
	}

	static String text(Fragment fragment, int id) {
		return ((TextView) fragment.getView().findViewById(id)).getText().toString();
	}

	static void type(Fragment fragment, int id, String value) {
		((TextView) fragment.getView().findViewById(id)).setText(value);
	}

	static void click(Fragment fragment, int id) {
		fragment.getView().findViewById(id).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/**
	 * The login answer arrives from a background task, so the toast appears only after several
	 * looper rounds.
	 */
	static void waitForToast(String text) {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static Member storedMember() {
		return new MemberDAO(RuntimeEnvironment.getApplication()).getMember();
	}

	static String uniqueEmail() {
		return "i10." + System.nanoTime() + "@example.com";
	}

	/** POSTs a form to the server; returns the code, a space, and the body. */
	static String post(String path, String form) throws Exception {
		// The server is addressed at localhost:8080, the same host the order history and survey
		// URLs below use.
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8080/" + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		int code = c.getResponseCode();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// A non-200 answer has its body on the error stream, which may be null, giving an empty
		// body.
		try (InputStream in = code == 200 ? c.getInputStream() : c.getErrorStream()) {
			if (in != null) {
				in.transferTo(body);
			}
		}
		return code + " " + body.toString("UTF-8");
	}

	/** A new member on the server, stored as logged in before MainActivity starts. */
	static Member storeNewMember(String email, String password) throws Exception {
		String answer = post("member/register", "email=" + email + "&password=" + password
				+ "&firstname=Ana&lastname=Reyes&mobile=09170000000&info1=2F&address1=Rizal St"
				+ "&address2=Poblacion&info2=Philippines&province=Metro+Manila&city=Taguig+City");
		assertTrue(answer, answer.startsWith("200 "));
		// substring(4) drops the three-digit code and the space that post puts in front of the
		// body.
		Member member = new Member(new JSONObject(answer.substring(4)));
		new MemberDAO(RuntimeEnvironment.getApplication()).insert(member);
		return member;
	}

	static void logIn(MainActivity main, String email, String password) {
		Fragment login = tapRow(main, "LOGIN");
		type(login, R.id.fragment_login_email, email);
		// Submitting with an empty field, as the wrong-password test does, must not send a
		// request.
		type(login, R.id.fragment_login_password, password);
		click(login, R.id.fragment_login_submit);
	}

	@Test
	public void drawerRowsOpenTheirPagesAndSurveyAsksToLogIn() {
		MainActivity main = startMain();
		assertTrue(shown(main) instanceof HomeFragment);
		assertEquals(LOGGED_OUT, rows(main));

		assertTrue(tapRow(main, "LOGIN") instanceof LoginFragment);
		assertTrue(tapRow(main, "REGISTER") instanceof RegisterFragment);
		assertEquals("Contact Us", text(tapRow(main, "CONTACT US"), R.id.fragment_page_title));
		assertTrue(tapRow(main, "TERMS & CONDITIONS") instanceof TermsAndConditionsFragment);
		assertTrue(tapRow(main, "PRIVACY POLICY") instanceof PrivacyPolicyFragment);
		// Each choice starts from an empty stack with one back entry, and locks the drawer.
		assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
		DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
		assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(main.findViewById(R.id.list_slidermenu)));

		// The survey needs a member: a message, and the page stays.
		assertTrue(tapRow(main, "SURVEY") instanceof PrivacyPolicyFragment);
		// The message dialog is shown with an empty tag, so that is the tag it is looked up by.
		MessageDialogFragment message = (MessageDialogFragment) main.getSupportFragmentManager().findFragmentByTag("");
		assertNotNull(message);
		assertEquals("Survey Info", text(message, R.id.dialog_message_title));
		assertEquals("You need to login first to submit a survey.", text(message, R.id.dialog_message_content));
		assertEquals("Okay", text(message, R.id.dialog_message_button));

		// The back icon returns home.
		main.findViewById(R.id.activity_main_back).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(shown(main) instanceof HomeFragment);
	}

	@Test
	public void loggedInDrawerOpensMemberPages() throws Exception {
		Member member = storeNewMember(uniqueEmail(), "pw1");
		MainActivity main = startMain();
		assertEquals(LOGGED_IN, rows(main));

		Fragment profile = tapRow(main, "MY PROFILE");
		assertTrue(profile instanceof ProfileFragment);
		assertEquals(member.getEmail(), text(profile, R.id.fragment_profile_email));

		Fragment history = tapRow(main, "ORDER HISTORY");
		assertTrue(history instanceof OrderHistoryFragment);
		WebView web = history.getView().findViewById(R.id.fragment_orderhistory_webview);
		assertEquals("http://localhost:8080/orderhistory?member_id=" + member.getId(), shadowOf(web).getLastLoadedUrl());

		assertTrue(tapRow(main, "CONTACT US") instanceof ContactUsFragment);

		Fragment survey = tapRow(main, "SURVEY");
		assertTrue(survey instanceof SurveyFragment);
		// The survey page reuses the order history layout's WebView id, and its URL carries the
		// member id as "memberid".
		web = survey.getView().findViewById(R.id.fragment_orderhistory_webview);
		assertEquals("http://localhost:8080/survey?memberid=" + member.getId(), shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void logInStoresMemberRebuildsDrawerAndShowsHome() {
		MainActivity main = startMain();
		// The server must already know this account, whose stored city is Makati City.
		logIn(main, "juan@example.com", "secret1");
		waitForToast("You have successfully logged in!");

		Member member = storedMember();
		assertEquals("juan@example.com", member.getEmail());
		assertEquals("Makati City", member.getCity());
		assertEquals(LOGGED_IN, rows(main));
		assertTrue(shown(main) instanceof HomeFragment);
		// A successful login clears the back stack and shows home.
		assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void logInRefusesWrongPasswordAndIgnoresEmptyFields() {
		MainActivity main = startMain();
		logIn(main, "juan@example.com", "");
		// No toast at all means the empty password stopped the request before it was sent.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertTrue(shown(main) instanceof LoginFragment);

		Fragment login = shown(main);
		type(login, R.id.fragment_login_password, "wrong");
		click(login, R.id.fragment_login_submit);
		waitForToast("Invalid username or password");
		// A refused login stores no member and leaves the logged-out rows.
		assertNull(storedMember());
		assertEquals(LOGGED_OUT, rows(main));
		assertTrue(shown(main) instanceof LoginFragment);
	}

	@Test
	public void logOutDeletesMemberAndRestoresRows() throws Exception {
		storeNewMember(uniqueEmail(), "pw1");
		MainActivity main = startMain();
		// Opens a member page first, so logging out must also leave it and return home.
		tapRow(main, "ORDER HISTORY");

		assertTrue(tapRow(main, "LOGOUT") instanceof HomeFragment);
		assertNull(storedMember());
		assertEquals(LOGGED_OUT, rows(main));
		assertTrue(tapRow(main, "LOGIN") instanceof LoginFragment);
	}
}
