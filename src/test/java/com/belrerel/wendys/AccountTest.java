/*
 * Robolectric tests that drive MainActivity through register, forgot password, profile editing and
 * password change. Each is checked by its toasts, the fragment shown, the locally stored member
 * and, through post, the server's member/login reply. Typing, clicking, drawer taps and toast
 * waits come from DrawerLoginTest, and startMain, waitUntil and waitForTasks from AppTestBase.
 * Several tests tap a button and then recreate the activity, or stop and restart it, before the
 * reply arrives, and check that the reply still reaches the screen.
 */
package com.belrerel.wendys;

import static com.belrerel.wendys.DrawerLoginTest.click;
import static com.belrerel.wendys.DrawerLoginTest.post;
import static com.belrerel.wendys.DrawerLoginTest.shown;
import static com.belrerel.wendys.DrawerLoginTest.storeNewMember;
import static com.belrerel.wendys.DrawerLoginTest.storedMember;
import static com.belrerel.wendys.DrawerLoginTest.tapRow;
import static com.belrerel.wendys.DrawerLoginTest.text;
import static com.belrerel.wendys.DrawerLoginTest.type;
import static com.belrerel.wendys.DrawerLoginTest.uniqueEmail;
import static com.belrerel.wendys.DrawerLoginTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Spinner;

import com.belrerel.wendys.db.dao.MemberDAO;
import com.belrerel.wendys.db.entity.Member;
import com.belrerel.wendys.fragment.ChangePasswordDialogFragment;
import com.belrerel.wendys.fragment.ForgotPasswordFragment;
import com.belrerel.wendys.fragment.LoginFragment;
import com.belrerel.wendys.fragment.ThankYouFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 14 (register), 15 (forgot password), 16 (edit profile) and 17 (change password). */
public class AccountTest extends AppTestBase {

	/**
	 * Leaves the province and city spinners as they are; only the email and the two passwords vary
	 * between callers.
	 */
	private static void fillRegister(Fragment form, String email, String password, String confirm) {
		type(form, R.id.fragment_register_email, email);
		type(form, R.id.fragment_register_password, password);
		type(form, R.id.fragment_register_confirm_password, confirm);
		type(form, R.id.fragment_register_firstname, "Lea");
		type(form, R.id.fragment_register_lastname, "Santos");
		type(form, R.id.fragment_register_contact_number, "09181112222");
		type(form, R.id.fragment_register_floor_dept_bldg, "Unit 3");
		type(form, R.id.fragment_register_street, "Mabini St");
		type(form, R.id.fragment_register_area_sbdv_brgy, "Lahug");
	}

	/** Submits the form and returns the one toast it showed. */
	private static String submitRegister(Fragment form) {
		// Counting toasts before and after proves the click showed exactly one, so a latest toast
		// left over from an earlier submit cannot pass.
		int before = ShadowToast.shownToastCount();
		click(form, R.id.fragment_register_submit);
		assertEquals(before + 1, ShadowToast.shownToastCount());
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void registerSendsFormAndOpensThankYou() throws Exception {
		MainActivity main = startMain();
		Fragment form = tapRow(main, "REGISTER");
		String email = uniqueEmail();
		fillRegister(form, email, "pw123", "pw123");
		((Spinner) form.getView().findViewById(R.id.fragment_register_province)).setSelection(1);
		// Idles the main looper so the province selection is handled before the city is chosen.
		// The login reply below shows that selections 1 and 2 give Cebu and Mandaue City.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		((Spinner) form.getView().findViewById(R.id.fragment_register_city)).setSelection(2);
		click(form, R.id.fragment_register_submit);

		// The reply comes asynchronously, so the test waits for ThankYouFragment instead of
		// checking right after the click.
		waitUntil(() -> shown(main) instanceof ThankYouFragment);
		assertEquals("Thank You!", text(shown(main), R.id.fragment_page_title));
		// Registering stores no member locally. The account is proven on the server by logging in,
		// and the reply carries the chosen address and info2 of Philippines.
		assertNull(storedMember());
		String login = post("member/login", "username=" + email + "&password=pw123");
		assertTrue(login, login.startsWith("200 "));
		assertTrue(login, login.contains("\"city\":\"Mandaue City\"") && login.contains("\"province\":\"Cebu\"")
				&& login.contains("\"info2\":\"Philippines\"") && login.contains("\"address1\":\"Mabini St\""));
	}

	@Test
	public void registerChecksFieldsPasswordsEmailAndTakenEmail() {
		MainActivity main = startMain();
		Fragment form = tapRow(main, "REGISTER");
		// Each submit differs from the last in one thing: an empty form, mismatched passwords, a
		// bad email format, then an address the server already has.
		assertEquals("Please complete required fields!", submitRegister(form));

		fillRegister(form, uniqueEmail(), "pw123", "pw124");
		assertEquals("Passwords do not match!", submitRegister(form));

		fillRegister(form, "lea.example.com", "pw123", "pw123");
		assertEquals("Invalid email format!", submitRegister(form));

		fillRegister(form, "juan@example.com", "pw123", "pw123");
		click(form, R.id.fragment_register_submit);
		waitForToast("Registration failed!");
		// A refused registration keeps the same form on screen.
		assertTrue(shown(main) == form);

		// Reset empties the form again.
		click(form, R.id.fragment_register_reset);
		// After reset the street is empty and the city spinner is back on Makati City.
		assertEquals("", text(form, R.id.fragment_register_street));
		assertEquals("Makati City", ((Spinner) form.getView().findViewById(R.id.fragment_register_city)).getSelectedItem());
		assertEquals("Please complete required fields!", submitRegister(form));
	}

	/** Starts MainActivity as startMain does, keeping its controller. */
	private static ActivityController<MainActivity> startController() {
		// setup takes the activity through create, start and resume; waitForTasks then lets its
		// startup work finish before anything is tapped.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		waitForTasks();
		return controller;
	}

	/** Taps the button, then rotates the screen or leaves the app and comes back, before the answer. */
	private static void tapThenRotateOrLeave(ActivityController<MainActivity> controller, Fragment page, int button,
			boolean rotate) {
		page.getView().findViewById(button).performClick();
		if (rotate) {
			// recreate destroys the activity and builds a new one, as a rotation does, while the
			// request is still running.
			controller.recreate();
		} else {
			// Saving state after stop mirrors leaving the app. waitForTasks lets the reply arrive
			// while the activity is stopped, before restart and resume.
			controller.pause().stop().saveInstanceState(new Bundle());
			waitForTasks();
			controller.restart().resume();
		}
	}

	@Test
	public void registerAnsweredAfterRotationOrLeavingTheApp() {
		ActivityController<MainActivity> controller = startController();
		Fragment form = tapRow(controller.get(), "REGISTER");
		fillRegister(form, uniqueEmail(), "pw123", "pw123");
		tapThenRotateOrLeave(controller, form, R.id.fragment_register_submit, true);
		waitForTasks();

		// The row is tapped again because recreate replaced the activity and its fragments, so the
		// old form reference is stale.
		form = tapRow(controller.get(), "REGISTER");
		fillRegister(form, uniqueEmail(), "pw123", "pw123");
		tapThenRotateOrLeave(controller, form, R.id.fragment_register_submit, false);
		// No wait is needed here: the tasks already ran while the activity was stopped, so the
		// thank-you page must be showing once it resumes.
		assertTrue(shown(controller.get()) instanceof ThankYouFragment);
	}

	/**
	 * Opens LOGIN from the drawer, follows its forgot password link and checks that the page
	 * switched.
	 */
	private static Fragment openForgotPassword(MainActivity main) {
		click(tapRow(main, "LOGIN"), R.id.fragment_login_forgot_passowrd);
		Fragment page = shown(main);
		assertTrue(page instanceof ForgotPasswordFragment);
		return page;
	}

	@Test
	public void forgotPasswordShowsServerMessage() {
		MainActivity main = startMain();
		Fragment page = openForgotPassword(main);
		type(page, R.id.fragment_forgotpassword_email, "juan@example.com");
		type(page, R.id.fragment_forgotpassword_confirm_email, "juan@example.com");
		click(page, R.id.fragment_forgotpassword_submit);
		waitForToast("Instructions to reset your password were sent to juan@example.com.");
	}

	@Test
	public void forgotPasswordChecksAndCancelGoesBack() {
		MainActivity main = startMain();
		Fragment page = openForgotPassword(main);
		click(page, R.id.fragment_forgotpassword_submit);
		// These checks are local and answer at once, so the latest toast is read right after the
		// click; only the server case needs waitForToast.
		assertEquals("Please complete the email fields", ShadowToast.getTextOfLatestToast());

		type(page, R.id.fragment_forgotpassword_email, "nobody@example.com");
		type(page, R.id.fragment_forgotpassword_confirm_email, "nobody@example.org");
		click(page, R.id.fragment_forgotpassword_submit);
		assertEquals("Email does not match!", ShadowToast.getTextOfLatestToast());

		// Only the confirmation is retyped, so both fields now match.
		type(page, R.id.fragment_forgotpassword_confirm_email, "nobody@example.com");
		click(page, R.id.fragment_forgotpassword_submit);
		waitForToast("No account is registered with nobody@example.com.");

		click(page, R.id.fragment_forgotpassword_cancel);
		// Cancel returns to LoginFragment, with one entry left on the back stack.
		assertTrue(shown(main) instanceof LoginFragment);
		assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void profileUpdatesServerAndStoresMemberAgain() throws Exception {
		String email = uniqueEmail();
		// The member from storeNewMember fills the profile with street Rizal St and city Taguig
		// City.
		storeNewMember(email, "pw1");
		MainActivity main = startMain();
		Fragment profile = tapRow(main, "MY PROFILE");
		assertEquals("Rizal St", text(profile, R.id.fragment_profile_street));
		Spinner city = profile.getView().findViewById(R.id.fragment_profile_city);
		assertEquals("Taguig City", city.getSelectedItem());

		type(profile, R.id.fragment_profile_street, "Bonifacio Ave");
		type(profile, R.id.fragment_profile_contact_number, "09175550000");
		click(profile, R.id.fragment_profile_submit);
		waitForToast("Update successful!");

		// After the server accepts, the stored member holds the new street and contact number but
		// keeps the unchanged city.
		Member stored = storedMember();
		assertEquals("Bonifacio Ave", stored.getStreet());
		assertEquals("09175550000", stored.getContactNumber());
		assertEquals("Taguig City", stored.getCity());
		assertEquals("Bonifacio Ave", text(profile, R.id.fragment_profile_street));
		// Logging in again proves the server saved the new address, not only the local copy.
		String login = post("member/login", "username=" + email + "&password=pw1");
		assertTrue(login, login.contains("\"address1\":\"Bonifacio Ave\"") && login.contains("\"city\":\"Taguig City\""));
	}

	@Test
	public void profileNeedsAddressAndContactAndReportsServerFailure() throws Exception {
		// This member exists only locally, with an id the server rejects, so even a complete
		// update ends in Update failed!.
		Member unknown = new Member();
		unknown.setId(99999);
		unknown.setEmail("ghost@example.com");
		unknown.setStreet("Old St");
		unknown.setFloor("1F");
		unknown.setArea("Area");
		unknown.setContactNumber("09170000001");
		unknown.setProvince("Cebu");
		unknown.setCity("Cebu City");
		new MemberDAO(RuntimeEnvironment.getApplication()).insert(unknown);
		MainActivity main = startMain();
		Fragment profile = tapRow(main, "MY PROFILE");

		// Each of the four fields in turn is set to a single space and then restored, so every
		// field is tested alone and a blank counts as empty.
		for (int field : new int[] { R.id.fragment_profile_floor_dept_bldg, R.id.fragment_profile_street,
				R.id.fragment_profile_area_sbdv_brgy, R.id.fragment_profile_contact_number }) {
			String old = text(profile, field);
			type(profile, field, " ");
			click(profile, R.id.fragment_profile_submit);
			assertEquals("Please complete required fields", ShadowToast.getTextOfLatestToast());
			type(profile, field, old);
		}
		type(profile, R.id.fragment_profile_street, "New St");
		click(profile, R.id.fragment_profile_submit);
		waitForToast("Update failed!");
		// A refused update leaves the stored street unchanged.
		assertEquals("Old St", storedMember().getStreet());
	}

	private static ChangePasswordDialogFragment openChangePassword(MainActivity main) {
		click(tapRow(main, "MY PROFILE"), R.id.fragment_profile_changepass);
		// The dialog is shown under an empty tag, which is how it is found here.
		return (ChangePasswordDialogFragment) main.getSupportFragmentManager().findFragmentByTag("");
	}

	/**
	 * Types all three fields and submits in one step, so each call gives one result.
	 */
	private static void fillPasswords(Fragment dialog, String old, String fresh, String confirm) {
		type(dialog, R.id.fragment_changepassword_old_password, old);
		type(dialog, R.id.fragment_changepassword_new_password, fresh);
		type(dialog, R.id.fragment_changepassword_confirm_password, confirm);
		click(dialog, R.id.fragment_changepassword_update_password);
	}

	@Test
	public void changePasswordOnServer() throws Exception {
		String email = uniqueEmail();
		storeNewMember(email, "oldpw");
		MainActivity main = startMain();
		ChangePasswordDialogFragment dialog = openChangePassword(main);
		fillPasswords(dialog, "oldpw", "newpw", "newpw");
		waitForToast("Update password successful!");
		// Success closes the dialog; the server then accepts only the new password and answers 401
		// for the old one.
		assertFalse(dialog.isAdded());
		assertTrue(post("member/login", "username=" + email + "&password=newpw").startsWith("200 "));
		assertTrue(post("member/login", "username=" + email + "&password=oldpw").startsWith("401 "));
	}

	@Test
	public void accountRequestsAnsweredAfterRotationOrLeavingTheApp() throws Exception {
		String email = uniqueEmail();
		storeNewMember(email, "pw1");
		ActivityController<MainActivity> controller = startController();
		Fragment profile = tapRow(controller.get(), "MY PROFILE");
		type(profile, R.id.fragment_profile_street, "Luna St");
		tapThenRotateOrLeave(controller, profile, R.id.fragment_profile_submit, true);
		waitForToast("Update successful!");
		assertEquals("Luna St", storedMember().getStreet());

		// The first change is answered after a rotation, the second after leaving the app.
		for (String[] change : new String[][] { { "pw1", "pw2" }, { "pw2", "pw3" } }) {
			ChangePasswordDialogFragment dialog = openChangePassword(controller.get());
			type(dialog, R.id.fragment_changepassword_old_password, change[0]);
			type(dialog, R.id.fragment_changepassword_new_password, change[1]);
			type(dialog, R.id.fragment_changepassword_confirm_password, change[1]);
			// Clears the toasts from the previous round before this round's wait.
			ShadowToast.reset();
			tapThenRotateOrLeave(controller, dialog, R.id.fragment_changepassword_update_password, "pw1".equals(change[0]));
			waitForToast("Update password successful!");
			assertFalse(dialog.isAdded());
		}

		// Logs out before the forgot password and login requests, which are then also answered
		// after a rotation.
		tapRow(controller.get(), "LOGOUT");
		Fragment page = openForgotPassword(controller.get());
		type(page, R.id.fragment_forgotpassword_email, email);
		type(page, R.id.fragment_forgotpassword_confirm_email, email);
		tapThenRotateOrLeave(controller, page, R.id.fragment_forgotpassword_submit, true);
		waitForToast("Instructions to reset your password were sent to " + email + ".");

		Fragment login = tapRow(controller.get(), "LOGIN");
		type(login, R.id.fragment_login_email, email);
		// pw3 is the password after both changes in the loop above.
		type(login, R.id.fragment_login_password, "pw3");
		tapThenRotateOrLeave(controller, login, R.id.fragment_login_submit, true);
		waitForToast("You have successfully logged in!");
		assertEquals(email, storedMember().getEmail());
	}

	@Test
	public void changePasswordChecksAndWrongOldPassword() throws Exception {
		String email = uniqueEmail();
		storeNewMember(email, "oldpw");
		MainActivity main = startMain();
		ChangePasswordDialogFragment dialog = openChangePassword(main);
		// An empty old password and mismatched new passwords are refused before any request, so
		// the latest toast is read at once.
		fillPasswords(dialog, "", "newpw", "newpw");
		assertEquals("Please input your password!", ShadowToast.getTextOfLatestToast());
		fillPasswords(dialog, "oldpw", "newpw", "newpx");
		assertEquals("New passwords does not match!", ShadowToast.getTextOfLatestToast());

		fillPasswords(dialog, "wrong", "newpw", "newpw");
		waitForToast("Update password failed!");
		// A wrong old password keeps the dialog open, and the server still accepts the old
		// password.
		assertTrue(dialog.isAdded());
		assertTrue(post("member/login", "username=" + email + "&password=oldpw").startsWith("200 "));

		// Cancel closes the dialog.
		click(dialog, R.id.fragment_changepassword_cancel);
		assertFalse(dialog.isAdded());
	}
}
