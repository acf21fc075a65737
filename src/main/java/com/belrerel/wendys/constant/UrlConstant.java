/*
 * Endpoint strings for the app's REST clients and web views, grouped as menu data, checkout and
 * payment, member account, images and rewards. Each is a plain concatenation fixed when the class
 * loads.
 */
package com.belrerel.wendys.constant;

/**
 * Server addresses; every URL is built from BASE.
 */
public class UrlConstant {

	/**
	 * Ends in a slash because every name below is appended with no separator; e.g. BASE +
	 * "categories" gives the categories path directly under it.
	 */
	public static final String BASE = "http://localhost:8080/";

	public static final String CATEGORIES_URL = BASE + "categories";
	public static final String CATEGORY_ITEMS_URL = BASE + "categoryitems";
	public static final String CATEGORY_ITEM_URL = BASE + "categoryitem";
	public static final String CATEGORY_ITEMS_HAS_NEW_UPDATES_URL = BASE + "categoryitems/hasnewupdates";
	public static final String CURRENT_DATETIME_URL = BASE + "datetime";

	public static final String CHECKOUT_URL = BASE + "checkout";
	/**
	 * WebViewActivity treats any address starting with this plus "/result" as the end of payment.
	 */
	public static final String IPAY88_URL = BASE + "payment";

	public static final String LOGIN_URL = BASE + "member/login";
	public static final String REGISTER_URL = BASE + "member/register";
	public static final String UPDATE_MEMBER_URL = BASE + "member/update";
	public static final String UPDATE_PASSWORD_URL = BASE + "member/updatepassword";
	public static final String FORGOT_PASSWORD_URL = BASE + "member/forgotpassword";

	/**
	 * Keeps its own trailing slash so an image file name can be appended straight onto it.
	 */
	public static final String IMAGES_BASE_URL = BASE + "images/";

	public static final String REWARDS_URL = BASE + "rewards";
	public static final String QR_REWARD_URL = BASE + "qrreward";
	public static final String QR_AVAILABLE_REWARS_URL = BASE + "qravailablerewards";
	public static final String QR_CHECK_QRCODE_URL = BASE + "qrcheck";
	public static final String SURVEY_URL = BASE + "survey";
	/**
	 * OrderHistoryFragment appends the member id to this as a member_id query parameter.
	 */
	public static final String ORDER_HISTORY_URL = BASE + "orderhistory";
}
