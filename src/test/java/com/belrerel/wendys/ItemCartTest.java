/*
 * Drives the item screen and the cart through Robolectric. Each test checks what a customer sees
 * and what lands in the shared Cart. Item tests open CategoryItemInfoActivity for a menu code,
 * click radios, plus and minus buttons and combo cells, then read back labels, toasts, dialogs and
 * Cart lines. Cart tests seed Cart directly and open CartActivity from the main screen's cart
 * control. Every click goes through click, which idles the main looper so posted dialogs and
 * fragment transactions finish before the next assertion; openCart keeps its intent in cartIntent
 * so a later receiveResult can hand the cart's result back to the main screen.
 */
package com.belrerel.wendys;

import static com.belrerel.wendys.MenuTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.belrerel.wendys.adapter.ComboCategoryItemAdapter;
import com.belrerel.wendys.constant.Cart;
import com.belrerel.wendys.container.CartItem;
import com.belrerel.wendys.container.ComboCategoryItemContainer;
import com.belrerel.wendys.db.dao.CategoryItemDAO;
import com.belrerel.wendys.db.dao.MemberDAO;
import com.belrerel.wendys.db.entity.CategoryItem;
import com.belrerel.wendys.db.entity.Member;
import com.belrerel.wendys.fragment.CategoryFragment;
import com.belrerel.wendys.fragment.LoginFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** Jobs 5 and 6: the item screen and the cart. */
public class ItemCartTest extends AppTestBase {

	/**
	 * Menu item ids of combo cells; each is also the view id of that item's cell in the item
	 * screen, which is how tap and label find a cell.
	 */
	private static final int COLA = 40001, LEMONADE = 40002, ORANGE = 40003, CHILI_CUP = 40011,
			EXTRA_CHEESE = 40021;

	/** Job 5: a variant, a drink and an add-on go into the cart; the dialog leads to the cart. */
	@Test
	public void itemScreenAddsAComboToTheCart() {
		// 8021 is the menu code passed as EXTRA_ITEM_ID; the screen opens on Solo, so the combo
		// size group and drink row start hidden.
		CategoryItemInfoActivity item = openItem(startMain(), 8021); // Classic Burger
		assertEquals("Classic Burger", text(item, R.id.activity_categoryitem_info_title));
		assertEquals(" Solo", text(item, R.id.activity_categoryitem_info_radio1));
		assertEquals(View.GONE, item.findViewById(R.id.activity_categoryitem_info_group_combosize).getVisibility());
		assertEquals(View.GONE, item.findViewById(R.id.activity_categoryitem_info_drinks_row).getVisibility());

		// Picking radio2 (the combo) shows the size and drink rows; 169.00 is the combo total
		// before any pick.
		click(item.findViewById(R.id.activity_categoryitem_info_radio2));
		assertEquals(View.VISIBLE, item.findViewById(R.id.activity_categoryitem_info_group_combosize).getVisibility());
		assertEquals(View.VISIBLE, item.findViewById(R.id.activity_categoryitem_info_drinks_row).getVisibility());
		assertEquals("\u20b1 169.00", text(item, R.id.activity_categoryitem_info_total));
		// Cola fills the one unit's drink, so drink_count drops to 0; Cola and the extra cheese
		// together raise the total from 169.00 to 184.00.
		tap(item, COLA, true);
		tap(item, EXTRA_CHEESE, true);
		assertEquals("0", text(item, R.id.activity_categoryitem_info_drink_count));
		assertEquals("\u20b1 184.00", text(item, R.id.activity_categoryitem_info_total));
		click(item.findViewById(R.id.activity_categoryitem_info_addtocart));

		// The cart line carries the combo variant id 30212, not the menu code 8021, with Cola as
		// its combo pick and the cheese as an add-on.
		CartItem line = Cart.getItem(0);
		assertEquals(30212, line.getItem().getId());
		assertEquals(1, line.getQuantity());
		assertEquals("Cola x 1", line.getComboItemsString());
		assertEquals(EXTRA_CHEESE, line.getAddOnItems().get(0).getItem().getId());
		assertEquals(184.0, Cart.getTotalAmount(), 0.001);

		// The order dialog's views live in its window's decor view; Checkout starts CartActivity
		// for a result with the item screen's CART_REQUEST_CODE.
		Dialog order = ShadowDialog.getLatestDialog();
		assertEquals("1", text(order.getWindow().getDecorView(), R.id.window_order_option_quantity));
		assertEquals("Classic Burger Combo", text(order.getWindow().getDecorView(), R.id.window_order_option_name));
		click(order.findViewById(R.id.window_order_option_checkout));
		ShadowActivity.IntentForResult cart = shadowOf(item).getNextStartedActivityForResult();
		assertEquals(CartActivity.class.getName(), cart.intent.getComponent().getClassName());
		assertEquals(CategoryItemInfoActivity.CART_REQUEST_CODE, cart.requestCode);
	}

	/** Every unit of a combo needs its drink; a drink past the quantity is not taken. */
	@Test
	public void comboNeedsADrinkPerUnit() {
		CategoryItemInfoActivity item = openItem(startMain(), 8021);
		click(item.findViewById(R.id.activity_categoryitem_info_radio2));
		// With no drink chosen for the one unit, the add is refused with a toast and Cart stays
		// empty.
		click(item.findViewById(R.id.activity_categoryitem_info_addtocart));
		assertEquals("Please complete drinks!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, Cart.getItemCount());

		// Plus makes two combos, 2 × 169.00 = 338.00, and two drinks are now needed.
		click(item.findViewById(R.id.activity_categoryitem_info_plus));
		assertEquals("2", text(item, R.id.activity_categoryitem_info_quantity));
		assertEquals("\u20b1 338.00", text(item, R.id.activity_categoryitem_info_total));
		tap(item, COLA, true);
		// Cleared so the next toast check can't pass on the earlier message.
		ShadowToast.reset();
		click(item.findViewById(R.id.activity_categoryitem_info_addtocart));
		assertEquals("Please complete drinks!", ShadowToast.getTextOfLatestToast());
		tap(item, LEMONADE, true);
		tap(item, ORANGE, true); // no unit left for it
		assertEquals("0", label(item, ORANGE));
		// Cola and Lemonade each fill one unit, so one line goes in with quantity 2 and both
		// drinks listed in pick order.
		click(item.findViewById(R.id.activity_categoryitem_info_addtocart));
		assertEquals(1, Cart.getItemCount());
		assertEquals(2, Cart.getItem(0).getQuantity());
		assertEquals("Cola x 1\nLemonade x 1", Cart.getItem(0).getComboItemsString());

		// A solo item (meal code 8263) needs no drink.
		CategoryItemInfoActivity solo = openItem(item, 8021);
		// The new screen opens on Solo, so the add goes straight through as a second line with
		// variant id 30211.
		click(solo.findViewById(R.id.activity_categoryitem_info_addtocart));
		assertEquals(2, Cart.getItemCount());
		assertEquals(30211, Cart.getItem(1).getItem().getId());
	}

	/** A fries swap on the regular combo needs a drink first, and holds that drink. */
	@Test
	public void friesSwapNeedsADrink() {
		CategoryItemInfoActivity item = openItem(startMain(), 8022); // Bacon Burger, one combo item
		// This item shows a fries row; a Chili Cup swap tapped before any drink is refused with a
		// toast and its count stays 0.
		assertEquals(View.VISIBLE, item.findViewById(R.id.activity_categoryitem_info_fries_row).getVisibility());
		tap(item, CHILI_CUP, true);
		assertEquals("Add drink first", ShadowToast.getTextOfLatestToast());
		assertEquals("0", label(item, CHILI_CUP));

		// Once Cola is picked the swap is taken and the total becomes 234.00; taking Cola back is
		// then refused because the swap holds it, so Cola stays at 1.
		tap(item, COLA, true);
		tap(item, CHILI_CUP, true);
		assertEquals("1", label(item, CHILI_CUP));
		assertEquals("\u20b1 234.00", text(item, R.id.activity_categoryitem_info_total));
		tap(item, COLA, false);
		assertEquals("Reduce fries first", ShadowToast.getTextOfLatestToast());
		assertEquals("1", label(item, COLA));

		click(item.findViewById(R.id.activity_categoryitem_info_addtocart));
		assertEquals("Cola x 1\nChili Cup x 1", Cart.getItem(0).getComboItemsString());
		assertEquals(234.0, Cart.getTotalAmount(), 0.001);
	}

	/** A long press on minus starts the picks over as a tap does; minus at 1 keeps the picks shown. */
	@Test
	public void quantityMinusLongPressStartsPicksOver() {
		CategoryItemInfoActivity item = openItem(startMain(), 8021);
		click(item.findViewById(R.id.activity_categoryitem_info_radio2));
		click(item.findViewById(R.id.activity_categoryitem_info_plus));
		tap(item, COLA, true);
		tap(item, LEMONADE, true);
		// The long click's work is posted, hence the idle; afterwards quantity is back to 1 and
		// drink_count shows 1, so both earlier drinks were dropped.
		item.findViewById(R.id.activity_categoryitem_info_minus).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", text(item, R.id.activity_categoryitem_info_quantity));
		assertEquals("1", text(item, R.id.activity_categoryitem_info_drink_count));
		tap(item, COLA, true);
		// Minus at quantity 1 leaves the quantity and the Cola pick as they are, so the line goes
		// in with Cola alone.
		click(item.findViewById(R.id.activity_categoryitem_info_minus));
		assertEquals("1", label(item, COLA));
		click(item.findViewById(R.id.activity_categoryitem_info_addtocart));
		assertEquals("Cola x 1", Cart.getItem(0).getComboItemsString());
	}

	/** A reused combo adapter cell shows its new item's count, and no picture when it has none. */
	@Test
	public void comboAdapterCellShowsItsOwnItem() {
		CategoryItemInfoActivity item = openItem(startMain(), 8021);
		// Builds an adapter by hand over Cola and a Lemonade whose image URL is cleared, sharing
		// one empty SparseIntArray.
		CategoryItemDAO items = new CategoryItemDAO(item);
		CategoryItem plain = items.find(LEMONADE);
		plain.setImageUrl(null);
		ComboCategoryItemAdapter adapter = new ComboCategoryItemAdapter(item, Arrays.asList(
				new ComboCategoryItemContainer(items.find(COLA)), new ComboCategoryItemContainer(plain)),
				item, CategoryItemInfoActivity.DRINKS_TYPE, new SparseIntArray(), true);
		ListView parent = new ListView(item);
		// One cell is bound to Cola and its plus clicked, then rebound to Lemonade: it must show
		// Lemonade's 0 and drop the old picture, and rebinding to Cola shows 1 again, so the count
		// is held outside the view.
		View cell = adapter.getView(0, null, parent);
		click(cell.findViewById(R.id.grid_item_combo_plus));
		adapter.getView(1, cell, parent);
		assertEquals("0", text(cell, R.id.grid_item_combo_label));
		assertNull(((ImageView) cell.findViewById(R.id.grid_item_combo_image)).getDrawable());
		assertEquals("1", text(adapter.getView(0, cell, parent), R.id.grid_item_combo_label));
	}

	/** A large combo adds the size line; the order dialog's Cancel takes the line back. */
	@Test
	public void largeComboAndOrderDialogCancel() {
		CategoryItemInfoActivity item = openItem(startMain(), 8021);
		click(item.findViewById(R.id.activity_categoryitem_info_radio2));
		// Large adds 25.00 to the combo, 169.00 + 25.00 = 194.00, and the radio label reports the
		// one unit.
		click(item.findViewById(R.id.activity_categoryitem_info_radio_large));
		tap(item, COLA, true);
		assertEquals("LARGE - Add 25.00 [1 item/s]", text(item, R.id.activity_categoryitem_info_radio_large));
		assertEquals("\u20b1 194.00", text(item, R.id.activity_categoryitem_info_total));
		click(item.findViewById(R.id.activity_categoryitem_info_addtocart));
		CartItem line = Cart.getItem(0);
		assertTrue(line.getComboItems().isEmpty());
		assertEquals(59123, line.getLargeComboItems().get(0).getItem().getId());
		assertEquals(1, line.getLargeComboItems().get(0).getQuantity());
		assertEquals(COLA, line.getLargeComboItems().get(1).getItem().getId());
		assertEquals(194.0, Cart.getTotalAmount(), 0.001);

		// Cancel in the order dialog takes back the line just added and toasts.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.window_order_option_cancel));
		assertEquals("Item removed!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, Cart.getItemCount());

		// Adding again and pressing Back in the dialog closes the item screen but keeps the line
		// in Cart.
		click(item.findViewById(R.id.activity_categoryitem_info_addtocart));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.window_order_option_back));
		assertTrue(item.isFinishing());
		assertEquals(1, Cart.getItemCount());
	}

	/** The order dialog comes back with its item after a rotation, and Back still leaves. */
	@Test
	public void orderDialogOutlivesARotation() {
		// Built through an ActivityController so recreate can rebuild the same screen; the latest
		// dialog must then be an order dialog naming the Solo item, and its Back finishes the new
		// instance.
		Intent intent = new Intent(startMain(), CategoryItemInfoActivity.class).putExtra("EXTRA_ITEM_ID", 8021);
		ActivityController<CategoryItemInfoActivity> item = Robolectric.buildActivity(CategoryItemInfoActivity.class, intent).setup();
		click(item.get().findViewById(R.id.activity_categoryitem_info_addtocart));
		item.recreate();
		Dialog order = ShadowDialog.getLatestDialog();
		assertEquals("Classic Burger Solo", text(order.getWindow().getDecorView(), R.id.window_order_option_name));
		click(order.findViewById(R.id.window_order_option_back));
		assertTrue(item.get().isFinishing());
	}

	/** Job 6: the cart control opens the cart: rows, total, remove, edit, add more. */
	@Test
	public void cartShowsRemovesEditsAndAddsMore() throws Exception {
		MainActivity main = startMain();
		CategoryItemDAO items = new CategoryItemDAO(main);
		// Seeds Cart directly: a Classic Burger Combo line whose second list holds the large size
		// line and Cola, and a plain line of two of item 30412.
		Cart.addItem(new CartItem(items.find(30212), 1, new ArrayList<CartItem>(),
				Arrays.asList(new CartItem(items.find(59123), 1), new CartItem(items.find(COLA), 1)),
				new ArrayList<CartItem>(), new ArrayList<CartItem>()));
		Cart.addItem(new CartItem(items.find(30412), 2));
		CartActivity cart = openCart(main);
		ListView list = cart.findViewById(R.id.activity_cart_list);
		assertEquals(3, list.getAdapter().getCount()); // two rows and the footer
		// Row 0 shows the unit price 169.00 but a line total of 194.00 with the 25.00 size line;
		// row 1's 158.00 plus 194.00 gives the footer's 352.00.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Classic Burger Combo", text(row, R.id.list_item_cart_name));
		assertEquals("\u20b1 169.00", text(row, R.id.list_item_cart_price));
		assertEquals("1", text(row, R.id.list_item_cart_quantity));
		assertEquals("LARGE [25.00] x 1\nCola x 1", text(row, R.id.list_item_cart_combo_details));
		assertEquals("\u20b1 194.00", text(row, R.id.list_item_cart_total));
		assertEquals("\u20b1 158.00", text(list.getAdapter().getView(1, null, list), R.id.list_item_cart_total));
		assertEquals("TOTAL : \u20b1 352.00", text(cart, R.id.fragment_cart_footer_total_amount));

		// Removing row 1 asks first; confirming drops it and the footer falls to 194.00.
		click(list.getAdapter().getView(1, null, list).findViewById(R.id.list_item_cart_remove));
		AlertDialog remove = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Remove Chocolate Shake Large?", shadowOf(remove).getMessage().toString());
		click(remove.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(1, Cart.getItemCount());
		assertEquals("TOTAL : \u20b1 194.00", text(cart, R.id.fragment_cart_footer_total_amount));

		// Edit: the line opens in the item screen with its picks, and is replaced in place.
		click(list.getAdapter().getView(0, null, list).findViewById(R.id.list_item_cart_edit));
		// Edit starts the item screen for a result with request code 1; that intent is built here
		// into a live screen showing the line's picks and total, with its button labelled Update
		// Order.
		ShadowActivity.IntentForResult edit = shadowOf(cart).getNextStartedActivityForResult();
		assertEquals(1, edit.requestCode);
		CategoryItemInfoActivity item = Robolectric.buildActivity(CategoryItemInfoActivity.class, edit.intent)
				.setup().get();
		assertEquals("Update Order", text(item, R.id.activity_categoryitem_info_addtocart));
		assertEquals("LARGE - Add 25.00 [1 item/s]", text(item, R.id.activity_categoryitem_info_radio_large));
		assertEquals("\u20b1 194.00", text(item, R.id.activity_categoryitem_info_total));
		// Plus adds a unit at 169.00, so 194.00 + 169.00 = 363.00, and the new unit needs its own
		// drink before the update is taken.
		click(item.findViewById(R.id.activity_categoryitem_info_plus));
		assertEquals("\u20b1 363.00", text(item, R.id.activity_categoryitem_info_total));
		tap(item, COLA, true);
		click(item.findViewById(R.id.activity_categoryitem_info_addtocart));
		assertEquals("Successfully updated order item!", ShadowToast.getTextOfLatestToast());
		// The item screen sets RESULT_EDIT_ITEM; handing it to the cart makes it redraw, and the
		// line was replaced rather than added, so Cart still has one line, now of 2.
		assertEquals(CartActivity.RESULT_EDIT_ITEM, shadowOf(item).getResultCode());
		shadowOf(cart).receiveResult(edit.intent, CartActivity.RESULT_EDIT_ITEM, null);
		assertEquals(1, Cart.getItemCount());
		assertEquals(2, Cart.getItem(0).getQuantity());
		assertEquals("TOTAL : \u20b1 363.00", text(cart, R.id.fragment_cart_footer_total_amount));

		// Add more: back on the main screen with the menu grid.
		click(cart.findViewById(R.id.fragment_cart_footer_add_more));
		// Add more finishes the cart; its result and intent go back to the main screen, which must
		// switch to the category grid and show a cart count of 1.
		assertTrue(cart.isFinishing());
		shadowOf(main).receiveResult(cartIntent,
				shadowOf(cart).getResultCode(), shadowOf(cart).getResultIntent());
		waitUntil(() -> shown(main) instanceof CategoryFragment);
		assertEquals("1", text(main, R.id.activity_main_menu_cart_count));
	}

	/** Checkout needs a login first, then a total of at least P250. */
	@Test
	public void checkoutNeedsLoginAndMinimum() throws Exception {
		MainActivity main = startMain();
		CategoryItemDAO items = new CategoryItemDAO(main);
		Cart.addItem(new CartItem(items.find(30211), 2)); // 198.00
		CartActivity cart = openCart(main);
		// No member is stored, so checkout asks for a login; OK sets RESULT_NO_MEMBER, and passing
		// that to the main screen must bring up the login page.
		click(cart.findViewById(R.id.fragment_cart_footer_continue_checkout));
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Kindly login first before checking out your orders.", shadowOf(login).getMessage().toString());
		click(login.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(CartActivity.RESULT_NO_MEMBER, shadowOf(cart).getResultCode());
		shadowOf(main).receiveResult(cartIntent,
				CartActivity.RESULT_NO_MEMBER, null);
		waitUntil(() -> shown(main) instanceof LoginFragment);

		// A stored member row counts as logged in; with 198.00 below the P250 minimum the cart
		// shows a failure dialog and starts nothing.
		new MemberDAO(main).insert(new Member(new JSONObject().put("id", 801).put("email", "i8-cart@example.com")));
		CartActivity member = openCart(main);
		click(member.findViewById(R.id.fragment_cart_footer_continue_checkout));
		Dialog failed = ShadowDialog.getLatestDialog();
		assertEquals("Checkout Failed", text(failed.getWindow().getDecorView(), R.id.dialog_message_title));
		assertEquals("You need to have a minimum purchase of P250 to continue.",
				text(failed.getWindow().getDecorView(), R.id.dialog_message_content));
		assertNull(shadowOf(member).getNextStartedActivityForResult());

		Cart.addItem(new CartItem(items.find(30411), 1)); // 257.00 in all
		// With item 30411 added the total reaches 257.00, past the minimum, so checkout starts
		// CheckoutActivity with request code 1.
		click(member.findViewById(R.id.fragment_cart_footer_continue_checkout));
		ShadowActivity.IntentForResult checkout = shadowOf(member).getNextStartedActivityForResult();
		assertEquals(CheckoutActivity.class.getName(), checkout.intent.getComponent().getClassName());
		assertEquals(1, checkout.requestCode);
	}

	/**
	 * Opens the item screen for the given menu code; setup runs it through create, start and
	 * resume so its views are ready.
	 */
	private static CategoryItemInfoActivity openItem(Activity from, int categoryId) {
		Intent intent = new Intent(from, CategoryItemInfoActivity.class).putExtra("EXTRA_ITEM_ID", categoryId);
		return Robolectric.buildActivity(CategoryItemInfoActivity.class, intent).setup().get();
	}

	/** The intent of the last cart opened by openCart. */
	private Intent cartIntent;

	/**
	 * Clicks the cart control, checks the cart was started for a result with request code 21, and
	 * builds that intent into a live CartActivity; the intent is kept in cartIntent for later
	 * receiveResult calls.
	 */
	private CartActivity openCart(MainActivity main) {
		click(main.findViewById(R.id.activity_main_menu_cart));
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(21, started.requestCode);
		cartIntent = started.intent;
		return Robolectric.buildActivity(CartActivity.class, started.intent).setup().get();
	}

	/** Taps + or - in the combo cell of the given item. */
	private static void tap(Activity item, int itemId, boolean plus) {
		// Finds the item's cell by its id, then the plus or minus button inside that cell.
		click(item.findViewById(itemId).findViewById(plus ? R.id.grid_item_combo_plus : R.id.grid_item_combo_minus));
	}

	/** Clicks the view and runs what the click posted (dialogs, transactions). */
	private static void click(View view) {
		view.performClick();
		// Idling runs work the click posted so its effects are visible to the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reads the count label of the given item's combo cell.
	 */
	private static String label(Activity item, int itemId) {
		return text(item.findViewById(itemId), R.id.grid_item_combo_label);
	}

	/**
	 * Reads text by id from the activity's whole window, so views outside the content area are
	 * found too.
	 */
	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View root, int id) {
		// Delegates to MenuTest.text so both test classes read views the same way.
		return MenuTest.text(root, id);
	}
}
