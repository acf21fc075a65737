package com.belrerel.wendys.fragment;

/**
 * Shown in place of the register form after a registration the server accepted. The new member
 * is not stored here, so the next step is LOGIN.
 */
public class ThankYouFragment extends PageFragment {

	/**
	 * No arguments are needed; the default constructor alone rebuilds this page.
	 */
	public ThankYouFragment() {
		super("Thank You!",
				"Thank you for registering. To log in, choose LOGIN in the menu of the home "
				+ "screen and enter your email and password.");
	}
}
