/*
 * Runs a three-page checkout in a ViewPager: billing info, delivery or pickup info, then order
 * review, with the page title kept in step by action, continueToReview and onPageSelected. A
 * server time fetch, LoadDateTime, writes the current date and time into the DatePrefStorage
 * preferences. That stored time decides which delivery stores count as open and whether items
 * limited to 6:00AM to 10:00AM may be ordered. Leaving the delivery page validates the form, then
 * either offers a branch picker for open stores in the member's city (delivery) or goes straight
 * to review (pickup). Finishing the order fetches the time again, rechecks the cart and posts the
 * order with CheckoutTask under a 60 second TaskKiller. It then reports a cash-on-delivery outcome
 * or opens a payment web page, whose result code is shown as a dialog when the activity resumes.
 */
package com.belrerel.wendys;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.wendys.adapter.FragmentViewPagerAdapter;
import com.belrerel.wendys.constant.Cart;
import com.belrerel.wendys.constant.UrlConstant;
import com.belrerel.wendys.container.CartItem;
import com.belrerel.wendys.db.dao.CategoryDAO;
import com.belrerel.wendys.db.dao.CategoryItemDAO;
import com.belrerel.wendys.db.dao.MemberDAO;
import com.belrerel.wendys.db.dao.StoreDAO;
import com.belrerel.wendys.db.entity.Category;
import com.belrerel.wendys.db.entity.CategoryItem;
import com.belrerel.wendys.db.entity.Member;
import com.belrerel.wendys.db.entity.Store;
import com.belrerel.wendys.enums.RequestMethod;
import com.belrerel.wendys.fragment.BranchDialogFragment;
import com.belrerel.wendys.fragment.CheckoutBillingInfoFragment;
import com.belrerel.wendys.fragment.CheckoutDeliveryInfoFragment;
import com.belrerel.wendys.fragment.CheckoutReviewFragment;
import com.belrerel.wendys.fragment.ConfirmDialogFragment;
import com.belrerel.wendys.fragment.MessageDialogFragment;
import com.belrerel.wendys.model.DateTime;
import com.belrerel.wendys.model.DateTimeRequest;
import com.belrerel.wendys.model.ItemNotAvailable;
import com.belrerel.wendys.model.RestClient;
import com.belrerel.wendys.transformer.ZoomOutPageTransformer;
import com.belrerel.wendys.utility.DeliveryChargeUtil;
import com.belrerel.wendys.utility.StringHelper;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnPageChangeListener only so swipes between pages update mPageTitle.
 */
public class CheckoutActivity extends FragmentActivity implements
		ViewPager.OnPageChangeListener {
	public TextView mPageTitle;
	private List<Fragment> fragmentList;
	private ViewPager mViewPager;
	private MessageDialogFragment mDialogFragment;
	private ConfirmDialogFragment mConfirmDialogFragment;
	private CheckoutBillingInfoFragment mBillingInfoFragment;
	private CheckoutDeliveryInfoFragment mDeliveryInfoFragment;
	private CheckoutReviewFragment mReviewFragment;
	private Context context;

	/**
	 * Outcome code of the last checkout attempt: one of the constants below, or a result code
	 * returned by the payment activity. getCheckoutMessage turns it into text, and
	 * dialogButtonAction decides from it whether to finish or return to page 1.
	 */
	private int dialogActionFlag = 0;

	private Member member;
	private MemberDAO memberDAO;
	private CategoryItemDAO categoryItemDAO;

	/**
	 * Description text of the catalog item looked up in initComponents, or null when that item is
	 * missing. It is quoted in the change-for message and fed to DeliveryChargeUtil.
	 */
	private String deliveryChargeValue;
	/**
	 * Computed once, from the cart total at creation time, and posted as shippingCostAmount for
	 * delivery orders only.
	 */
	private double deliveryChargeAmount;
	/**
	 * Order id taken from the checkout response's id field. CheckoutTask sets it on its background
	 * thread and reads it in onPostExecute to build the payment URL.
	 */
	private String cartId;

	/**
	 * Set by onActivityResult so that onPostResume shows the outcome dialog once, then cleared.
	 */
	private boolean returningWithResult = false;
	private StoreDAO storeDAO;
	List<Store> allStoreList;
	List<Store> deliveryStoreList;
	/**
	 * These three are replaced each time a LoadDateTime starts. jsonDateTime is an empty
	 * JSONObject from that moment until the fetch returns, and it is what the branch dialog
	 * receives.
	 */
	private DateTimeRequest dateTimeRequest;
	private DateTime dateTime;
	private JSONObject jsonDateTime;

    private BranchDialogFragment branchDialogFragment;
	/**
	 * Last non-empty branch name passed to getDeliveryInfo. An empty or null name leaves it
	 * unchanged, so an earlier choice carries over to later calls.
	 */
	private String branch;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkout);
		// Starts the asynchronous server time fetch. Its values reach the preferences only in
		// onPostExecute, some time after onCreate has returned.
		loadDateAndTimeData();
		initComponents();
	}

	private void initComponents() {
		// Keeps the soft keyboard closed when the checkout first opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		context = this;
		mPageTitle = (TextView) findViewById(R.id.fragment_checkout_pager_title);

		memberDAO = new MemberDAO(context);
		categoryItemDAO = new CategoryItemDAO(context);

		member = memberDAO.getMember();

		// Fixed catalog item id. The item's description text is used as the delivery charge value.
		CategoryItem deliveryChargeItem = categoryItemDAO
				.find(58266);
		deliveryChargeValue = deliveryChargeItem != null ? deliveryChargeItem
				.getDescription() : null;
		// The cart total is read only here, so cart changes made while this activity lives do not
		// change the charge.
		deliveryChargeAmount = DeliveryChargeUtil.compute(Cart.getTotalAmount(),
				deliveryChargeValue);

		// Builds the fragments before the adapter, because the adapter takes the list as its
		// pages.
		fragmentList = getFragments();

		// assign adapter to ViewPager
		mViewPager = (ViewPager) findViewById(R.id.activity_checkout_viewpager);
		mViewPager.setAdapter(new FragmentViewPagerAdapter(getApplicationContext(),
				getSupportFragmentManager(), fragmentList));
		// Matches page 0, the billing fragment, which the pager shows first.
		mPageTitle.setText("BILLING INFO");
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());

	}
	
	public void loadDateAndTimeData() {
		// Each call starts a new task; earlier ones are not cancelled, and whichever finishes last
		// writes the preferences last.
		new LoadDateTime().execute();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	private List<Fragment> getFragments() {

		List<Fragment> fragmentList = new ArrayList<Fragment>();

		mBillingInfoFragment = CheckoutBillingInfoFragment
				.newInstance("BILLING INFO");
		mDeliveryInfoFragment = CheckoutDeliveryInfoFragment
				.newInstance("DELIVERY INFO");
		mReviewFragment = CheckoutReviewFragment.newInstance("REVIEW ORDER");
		// After a re-creation the pager shows the pages the fragment manager restored, which it
		// finds by FragmentPagerAdapter's tag, so the fields point at those.
		FragmentManager manager = getSupportFragmentManager();
		String tag = "android:switcher:" + R.id.activity_checkout_viewpager + ":";
		if (manager.findFragmentByTag(tag + 0) != null) mBillingInfoFragment = (CheckoutBillingInfoFragment) manager.findFragmentByTag(tag + 0);
		if (manager.findFragmentByTag(tag + 1) != null) mDeliveryInfoFragment = (CheckoutDeliveryInfoFragment) manager.findFragmentByTag(tag + 1);
		if (manager.findFragmentByTag(tag + 2) != null) mReviewFragment = (CheckoutReviewFragment) manager.findFragmentByTag(tag + 2);

		// The add order fixes page indexes 0, 1 and 2, which setCurrentItem calls and
		// onPageSelected rely on.
		fragmentList.add(mBillingInfoFragment);
		fragmentList.add(mDeliveryInfoFragment);
		fragmentList.add(mReviewFragment);

		return fragmentList;
	}

	// Branch Dialog
    private void showDeliveryBranchOptions() {
       

    }

    /**
     * Fills the review page from the delivery page and moves to it. For delivery, the address
     * details carry the branch in value1 (see getDeliveryInfo) and the change amount is formatted
     * by StringHelper.getPriceFormat. For pickup, the store name and the date and time joined by a
     * space are shown instead. From action this runs with an empty name, which keeps any branch
     * already recorded.
     */
    public void continueToReview(String branchName) { 
		mReviewFragment
				.setIsDelivery(mDeliveryInfoFragment.isDelivery());

		// Only a cash on delivery order shows the change amount, and isValidChangeFor has already
		// checked that it is a number.
		double changeFor = mDeliveryInfoFragment.isCashOnDelivery() ? Double.parseDouble(mDeliveryInfoFragment
				.getChangeFor()) : 0;

		if (mDeliveryInfoFragment.isDelivery()) {
			Member deliveryDetails = getDeliveryInfo(branchName);

			mReviewFragment.setMemberDeliveryInfo(deliveryDetails,
					StringHelper.getPriceFormat(changeFor),
					mDeliveryInfoFragment.isCashOnDelivery());
		} else {
			mReviewFragment.setPickupInfo(mDeliveryInfoFragment
					.getPreferredStore().getName(), mDeliveryInfoFragment
					.getPreferredDate()
					+ " "
					+ mDeliveryInfoFragment.getPreferredTime());
		}

		mPageTitle.setText("REVIEW ORDER");
		mViewPager.setCurrentItem(2, true);
	}

	public void showMessageDialog(String strMessage) {
		mDialogFragment = new MessageDialogFragment("Cannot Continue", strMessage);
		mDialogFragment.setCancelable(false);
		// Shown with an empty tag; the dialog cannot be dismissed by back or outside taps.
		mDialogFragment.show(getSupportFragmentManager(), ""); 
	}

	/**
	 * Dispatches the checkout pages' buttons by view id. Continue buttons move forward only after
	 * their checks pass, and both cancel buttons close the activity without a result.
	 */
	public void action(View view) {
		switch (view.getId()) {
		case R.id.fragment_checkout_billinginfo_continue:
			mPageTitle.setText("DELIVERY INFO");
			mViewPager.setCurrentItem(1, true);
			break;
		case R.id.fragment_checkout_billinginfo_cancel_order:
			finish();
			break;
		case R.id.fragment_checkout_deliveryinfo_continue:
			// validateForms returns 1 when the page is complete, 2 for a non-empty contact number
			// that is not 11 characters, and 0 for any other missing or invalid field.
			if (validateForms() == 1) { 
                // Stays true only on the pickup path. Every delivery outcome below shows a dialog
                // and sets it false, so review is not opened from here for delivery.
                Boolean doNext = true; 
                // Check delivery store if is selected
                if(mDeliveryInfoFragment.isDelivery()){
   
                	 // After these steps allStoreList holds the full result of StoreDAO.findAll,
                	 // which the city filter below works on.
                	 storeDAO = new StoreDAO(this);
                	 if (allStoreList == null) {
                		   allStoreList = storeDAO.findAll();
                		   
 					}
                	 
                	 if(allStoreList != null){
                		   allStoreList = storeDAO.findAll();
                	 }
           
                	 // Load other store list based on city
                	 Member memDetails = getDeliveryInfo("");
                	 // Keeps delivery stores in the member's city whose hours contain the stored
                	 // server time plus 30 minutes.
                	 deliveryStoreList = listOfDeliveryStore(allStoreList, memDetails.getCity());
                	 
                		
                	if (deliveryStoreList != null) {
                		

						if (deliveryStoreList.size() > 0) {
	                		
		                    // The branch dialog receives the city and the latest server time JSON.
		                    // Checkout continues from that dialog rather than from this method.
		                    branchDialogFragment = new BranchDialogFragment(memDetails.getCity(),jsonDateTime);
		                    branchDialogFragment.setCancelable(false);
		                    branchDialogFragment.show(getSupportFragmentManager(), "");
		                	
	                    	doNext = false;
	                	
				         } else {
				         
				        	 mDialogFragment = new MessageDialogFragment("Alert! Cannot Continue", "Delivery is not available in your place");
								mDialogFragment.setCancelable(false);
								mDialogFragment.show(getSupportFragmentManager(), "");
								doNext = false;
				         }
                		
					} else {

						 mDialogFragment = new MessageDialogFragment("Cannot Continue", "Delivery is not available in your place");
 						mDialogFragment.setCancelable(false);
 						mDialogFragment.show(getSupportFragmentManager(), "");
 						doNext = false;
                        
					}

                }
                
               if(doNext){
            	   continueToReview("");
               }
				
			} else if(validateForms() == 2) {
				Toast.makeText(getApplication(), "Contact number must be 11 digit number format ",Toast.LENGTH_LONG).show();
			} else {
				// With a valid change-for amount, the failure lies in another field, so the
				// generic required-field message is shown. Otherwise the change-for message, which
				// quotes the delivery charge value, is shown.
				boolean isChangeForValid = mDeliveryInfoFragment
						.isValidChangeFor();
				int msgFlag = isChangeForValid ? INVALID_FORM : INVALID_CHANGE_FOR;
				showMessageDialog(msgFlag);
			}

			break;
		// Both edit buttons and previous return to the delivery page at index 1.
		case R.id.fragment_review_footer_editdetails:
		case R.id.fragment_review_footer_editpcikup:
		case R.id.fragment_review_footer_previous:
			mPageTitle.setText("DELIVERY INFO");
			mViewPager.setCurrentItem(1, true);
			break;
		case R.id.fragment_review_footer_finish_order:
			showConfirmDialog();
			break;
		case R.id.fragment_checkout_deliveryinfo_cancel_order:
			finish();
			break;

		}
	}

	/**
	 * Returns true only when no cart item falls in the 6:00AM to 10:00AM categories outside that
	 * window. Delivery is judged by the stored server time; pickup is judged by the chosen pickup
	 * time, after rejecting a past pickup date. When items are blocked, a dialog lists them and
	 * the result is false. An empty pickup date or time returns false with no dialog.
	 */
	private boolean validateFormsCart() {
		boolean isValidForm = false;
		
		
		if (mDeliveryInfoFragment.isDelivery()) {
			
			// check cart items here
			loadDateAndTimeData();
			// Reads the server time that a finished LoadDateTime stored. The ampm, hour and minute
			// strings must be present and numeric, because Integer.parseInt throws on null or on
			// non-digits.
			SharedPreferences getSprefs = getSharedPreferences("DatePrefStorage",
					0);
			int iampm = Integer
					.parseInt(getSprefs.getString("ampm", null));
			int ihour = Integer.parseInt(getSprefs.getString("hour",
					null));
			int iminute = Integer.parseInt(getSprefs.getString(
					"minute", null));
			
			
			String message = "";
			
			List<ItemNotAvailable> itemThatCannotBeOrder = new ArrayList<ItemNotAvailable>();
			// cal is the device's current calendar with only AM_PM replaced. For a stored value of
			// 0 or 1, isPM follows it directly, since Calendar.AM is 0 and Calendar.PM is 1.
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.AM_PM,iampm);
			
			boolean isPM,isAM;
	        CategoryDAO categoryDao  = new CategoryDAO(this);
	        List<Category> categoryList;
	        List<CartItem> mCartItem = Cart.getItems();
	        
	        isPM = cal.get(Calendar.AM_PM) == Calendar.PM ? true : false;
	        isAM = !isPM;
			
			// Outside the window means any PM time, or an AM hour below 6 or above 10. For
			// example, 5 AM and 3 PM match here, while 9 AM does not.
			if (( isAM &&  (ihour < 6 || ihour > 10) ) || isPM == true) { 

				try {
					// Finds the categories whose parent_category matches the fixed id in the
					// filter. A cart item is blocked when its category id equals one of theirs,
					// and it is recorded with its index in the cart.
					categoryList = categoryDao.findAllByFields(true,
							"parent_category=8796");
					if (categoryList.size()>0) {
						
						 

						for (Category breakfastCat:categoryList) {
							
							
							if (mCartItem.size() >0) {

								for(int x=0;x<mCartItem.size();x++){
									
									CartItem cartItem = mCartItem.get(x);
									CategoryItem catItem = cartItem.getItem();
									
									if(breakfastCat.getId() == catItem.getCategoryId()){
										
										itemThatCannotBeOrder.add(new ItemNotAvailable(catItem.getName(), x));
									}
									
								}
							}
							
						}

					} 
				} catch (Exception e) {
					// A lookup failure is printed and the check goes on with the items collected
					// so far, so it can still pass.
					e.printStackTrace();
				} 
			}
			
			// The 10 o'clock hour gets its own check: minutes above zero put it past the window,
			// so 10:00 AM passes and 10:15 AM is blocked. This condition and the one above never
			// both hold, so neither lists the same item twice.
			if (isAM && iminute>0 && ihour == 10) {
				try {
					categoryList = categoryDao.findAllByFields(true,
							"parent_category=8796");

					if (categoryList.size()>0) {

						for (Category breakfastCat:categoryList) {
							
							
							if (mCartItem.size() >0) {

								for(int x=0;x<mCartItem.size();x++){
									
									CartItem cartItem = mCartItem.get(x);
									CategoryItem catItem = cartItem.getItem();
									
									if(breakfastCat.getId() == catItem.getCategoryId()){
										
										itemThatCannotBeOrder.add(new ItemNotAvailable(catItem.getName(), x));
									}
									
								}
							}
							
						}
					 
					}
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
			
			// An empty list is the only way this branch returns true.
			if (itemThatCannotBeOrder.isEmpty()) {
				isValidForm = true;
			} else {
				
				 
				// Numbers the lines from 1, so two blocked items give "1) first" and "2) second",
				// each ending in a newline.
				int itemNumber = 1;
				for (ItemNotAvailable itemNotAvailable : itemThatCannotBeOrder) {

					message += itemNumber + ") " + itemNotAvailable.getItemName() + "\n";
					itemNumber++;
				}
				
				// buildNotifyDialog adds the note about the 6:00AM to 10:00AM window under this
				// list.
				buildNotifyDialog("Order not available", message, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {

							dialog.cancel();
						} 
					}
				});
				itemThatCannotBeOrder.clear();
			}
			
			
		} else {
			// check date and time for pick up available
			if (	StringHelper.isNotEmpty(mDeliveryInfoFragment
					.getPreferredDate())
					&& StringHelper.isNotEmpty(mDeliveryInfoFragment
							.getPreferredTime())) {

				
				
				loadDateAndTimeData();
				SharedPreferences getSprefs = getSharedPreferences("DatePrefStorage",
						0);
				Integer.parseInt(getSprefs.getString("ampm", null));
				Integer.parseInt(getSprefs.getString("hour",
						null));
				Integer.parseInt(getSprefs.getString(
						"minute", null));
				
				
				// Server date parts that isPastDate compares the pickup date against.
				int iMonth = Integer.parseInt(getSprefs.getString(
						"month", null));
				int iDay = Integer.parseInt(getSprefs.getString("day",
						null));
				int iYear = Integer.parseInt(getSprefs.getString("year",
						null));
				
				
				
				String sPickupDate = mDeliveryInfoFragment.getPreferredDate(); // formatted as MM-dd-YYYY
		       	String sPickupTime = mDeliveryInfoFragment.getPreferredTime();
		         
		        // The date splits into month, day and year, and the time into hour and minute. For
		        // example, 09:30 gives phour 9 and pminute 30. The time needs at least two
		        // colon-separated numeric parts.
		        String[] dateArrString  = sPickupDate.split("-");
		    	String[] timeArrString = sPickupTime.split(":");
		  
		    	Integer.parseInt(dateArrString[0]);
		    	Integer.parseInt(dateArrString[1]);
		    	Integer.parseInt(dateArrString[2]);
		    	
		    	int phour = Integer.parseInt(timeArrString[0]);
		    	int pminute = Integer.parseInt(timeArrString[1]);
				String message = "";
				
				// A pickup date that is not in the past is acceptable.
				if (!isPastDate(dateArrString, iMonth, iDay, iYear)) { 

					List<ItemNotAvailable> itemThatCannotBeOrder = new ArrayList<ItemNotAvailable>();
					
					
					boolean isPM;
			        CategoryDAO categoryDao  = new CategoryDAO(this);
			        List<Category> categoryList;
			        List<CartItem> mCartItem = Cart.getItems();
			        
			        // Hour 0, hour 12 and any hour of 12 or more count as PM; hours 1 to 11 count
			        // as AM. With the condition below, only hours 6 to 10 escape the first check,
			        // so 7:45 passes while 11:00 and 0:30 are blocked.
			        isPM = (phour % 12 == 0) || (phour >=12)  ? true : false;
			        
					
					if (( !isPM &&  (phour < 6 || phour > 10) ) || isPM == true) { 

						try {
							categoryList = categoryDao.findAllByFields(true,
									"parent_category=8796");
							if (categoryList.size()>0) {
								
								 

								for (Category breakfastCat:categoryList) {
									
									
									if (mCartItem.size() >0) {

										for(int x=0;x<mCartItem.size();x++){
											
											CartItem cartItem = mCartItem.get(x);
											CategoryItem catItem = cartItem.getItem();
											
											if(breakfastCat.getId() == catItem.getCategoryId()){
												
												itemThatCannotBeOrder.add(new ItemNotAvailable(catItem.getName(), x));
											}
											
										}
									}
									
								}

							} 
						} catch (Exception e) {
							e.printStackTrace();
						} 
					}
					
					// The same 10 o'clock rule as for delivery: 10:00 passes and 10:05 is blocked.
					if (!isPM && pminute>0 && phour == 10) {
						try {
							categoryList = categoryDao.findAllByFields(true,
									"parent_category=8796");

							if (categoryList.size()>0) {

								for (Category breakfastCat:categoryList) {
									
									
									if (mCartItem.size() >0) {

										for(int x=0;x<mCartItem.size();x++){
											
											CartItem cartItem = mCartItem.get(x);
											CategoryItem catItem = cartItem.getItem();
											
											if(breakfastCat.getId() == catItem.getCategoryId()){
												
												itemThatCannotBeOrder.add(new ItemNotAvailable(catItem.getName(), x));
											}
											
										}
									}
									
								}
							 
							}
						} catch (Exception e) {
							e.printStackTrace();
						} 
					}
					
					if (itemThatCannotBeOrder.isEmpty()) {
						isValidForm = true;
					} else {
						
						 
						int itemNumber = 1;
						for (ItemNotAvailable itemNotAvailable : itemThatCannotBeOrder) {

							message += itemNumber + ") " + itemNotAvailable.getItemName() + "\n";
							itemNumber++;
						}
						
						buildNotifyDialog("Order not available", message, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE) {

								dialog.cancel();
							} 
						}
					});
						itemThatCannotBeOrder.clear();
					}
					
				} else {
					
					// A past pickup date shows this dialog and leaves isValidForm false, so the
					// cart is not checked at all.
					buildErrorDialog("Invalid Date", "Please check your order date\nThank you!", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == DialogInterface.BUTTON_POSITIVE) {

									dialog.cancel();
								}
								
							}
						});

				}

			 
			}

		}
		return isValidForm;

	}
	
	/**
	 * Returns true when the date "MM-dd-yyyy" is before the given day, month and year, compared as
	 * a whole date: 01-05 of the next year against today 12-20 is not before it.
	 */
	private boolean isPastDate(String[] dateArrString,int iMonth,int iDay,int iYear) {

		 
		int paMonth = Integer.parseInt(dateArrString[0]);
		int paDay = Integer.parseInt(dateArrString[1]);
		int paYear = Integer.parseInt(dateArrString[2]);
		
		// Packs each date as year*10000 + month*100 + day, so any later year outweighs any month
		// or day. For example, 1-5 of year 2 gives 20105, which is not below 11220 for 12-20 of
		// year 1.
		return paYear * 10000 + paMonth * 100 + paDay < iYear * 10000 + iMonth * 100 + iDay;
		 

	}

	/**
	 * Delivery checks the contact number length before anything else, so a non-empty number that
	 * is not 11 characters returns 2 even when other fields are empty. For example, a 10-character
	 * number gives 2, while an empty number falls through to the required-field check and gives 0.
	 * Pickup needs a date, a time and a selected store.
	 */
	private int validateForms() {
		 
		int iValidationError = 0;
		
		// check delivery
		if (mDeliveryInfoFragment.isDelivery()) {
			Member memberDetails = getDeliveryInfo("");
			boolean isChangeForValid = mDeliveryInfoFragment
					.isValidChangeFor();
			
			if (StringHelper.isNotEmpty(memberDetails.getContactNumber()) &&
					memberDetails.getContactNumber().length() != 11) {
				 
					iValidationError = 2;

			} else {

				if (StringHelper.isNotEmpty(memberDetails.getFirstName())
						&& StringHelper.isNotEmpty(memberDetails.getLastName())
						&& StringHelper.isNotEmpty(memberDetails.getFloor())
						&& StringHelper.isNotEmpty(memberDetails.getStreet())
						&& StringHelper.isNotEmpty(memberDetails.getArea())
						&& StringHelper.isNotEmpty(memberDetails.getCountry())
						&& StringHelper.isNotEmpty(memberDetails.getProvince())
						&& StringHelper.isNotEmpty(memberDetails.getCity())
						&& StringHelper.isNotEmpty(memberDetails
								.getContactNumber()) && isChangeForValid) {

					iValidationError = 1;

				}

			}

			// check pick up
		} else {

			if (StringHelper.isNotEmpty(mDeliveryInfoFragment
					.getPreferredDate())
					&& StringHelper.isNotEmpty(mDeliveryInfoFragment
							.getPreferredTime())
					&& mDeliveryInfoFragment.getPreferredStore() != null) {

				iValidationError = 1;

			}

		}
		return iValidationError;
	}
	
 
	/**
	 * Non-cancelable alert that appends a fixed note about the 6:00AM to 10:00AM window to the
	 * message. It has only a positive button, so the given listener decides what pressing it does.
	 */
	public void buildNotifyDialog(
			String sDialogTitle,
			String sDialogMessage,
			DialogInterface.OnClickListener onClickListener) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder.setTitle(sDialogTitle);

		alertDialogBuilder
				.setMessage(sDialogMessage + "\nOrder(s) above are available from 6:00AM to 10:00AM only");

		alertDialogBuilder.setCancelable(false);

		alertDialogBuilder.setPositiveButton(R.string.btn_positive,
				onClickListener);

		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();
	}
	
	/**
	 * Same as buildNotifyDialog, but shows the message without the added note.
	 */
	public void buildErrorDialog(
			String sDialogTitle,
			String sDialogMessage,
			DialogInterface.OnClickListener onClickListener) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder.setTitle(sDialogTitle);

		alertDialogBuilder
				.setMessage(sDialogMessage);

		alertDialogBuilder.setCancelable(false);

		alertDialogBuilder.setPositiveButton(R.string.btn_positive,
				onClickListener);

		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();
	}

	/**
	 * Title and text both come from msgFlag, through getDialogTitle and getCheckoutMessage.
	 */
	private void showMessageDialog(int msgFlag) {

		mDialogFragment = new MessageDialogFragment(getDialogTitle(msgFlag),
				getCheckoutMessage(msgFlag));
		mDialogFragment.setCancelable(false);
		mDialogFragment.show(getSupportFragmentManager(), "");
	}

	private void showConfirmDialog() {

		mConfirmDialogFragment = new ConfirmDialogFragment(
				"Confirm Finish Order",
				"Are you sure you want to \"Finish Order\"?");
		mConfirmDialogFragment.show(getSupportFragmentManager(), "");
	}

	public CheckoutBillingInfoFragment getmBillingInfoFragment() {
		return mBillingInfoFragment;
	}

	public CheckoutDeliveryInfoFragment getmDeliveryInfoFragment() {
		return mDeliveryInfoFragment;
	}

	public CheckoutReviewFragment getmReviewFragment() {
		return mReviewFragment;
	}

	public String getDeliveryChargeValue() {
		return deliveryChargeValue;
	}

	public double getDeliveryChargeAmount() {
		return deliveryChargeAmount;
	}

	public void back(View v) {
		finish();
	}

		/**
		 * Records sBranchName only when it is not empty, and stamps the last recorded branch into
		 * value1 of the result. With the same-as-billing option, the Member is the billing page's
		 * (its edits included) and is changed in place.
		 */
		public Member getDeliveryInfo(String sBranchName) {
			
			// A null or empty name keeps the branch recorded by an earlier call.
			if(sBranchName != null && sBranchName.length() > 0){
				
				branch = sBranchName;
			}
	    	
	    	Member memberDetails;
	    	// The new-address radio takes the delivery page's own details; any other selection
	    	// uses the billing page's details.
	    	if (R.id.radio_new_address == mDeliveryInfoFragment
					.getDeliveryAddressRadio()) {
	    		
	    		
	    		memberDetails = mDeliveryInfoFragment.getMemberDetails();
	    		
			} else {
				
				memberDetails = getmBillingInfoFragment().getMemberDetails();
			}
	    	// Writes the recorded branch, which may still be null if no name was ever given, into
	    	// value1. CheckoutTask sends it as the branch parameter.
	    	memberDetails.setValue1(branch);
	    
	    	return memberDetails;
		}
	
	
	
	/**
	 * Outcome codes stored in dialogActionFlag. INVALID_FORM and INVALID_CHANGE_FOR get the
	 * "Cannot Continue" title; every other code gets "Order Checkout".
	 */
	public static final int RESULT_IPAY_SUCCESS = 100;
	public static final int RESULT_IPAY_FAILED = 101;
	public static final int RESULT_IPAY_CANCELLED = 102;
	public static final int COD_SUCCESS = 103;
	public static final int CHECKOUT_FAILED = 104;
	public static final int INVALID_FORM = 105;
	public static final int INVALID_CHANGE_FOR = 106;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Stores the payment page's result code as-is; requestCode and data are not read. A code
		// that matches none of the constants shows the default "Order checkout failed." message.
		returningWithResult = true;
		dialogActionFlag = resultCode;
	}

	private String getCheckoutMessage(int responseCode) {
		String message;
		switch (responseCode) {
		case RESULT_IPAY_SUCCESS:
		case COD_SUCCESS:
			message = "Your order was successfuly sent. Please wait for confirmation from our store or call center agent. Thank you!";
			break;
		case RESULT_IPAY_FAILED:
		case RESULT_IPAY_CANCELLED:
			message = "Your order was cancelled due to failed iPay88 transaction. Click \"Finish Order\" to reprocess your order.";
			break;
		case CHECKOUT_FAILED:
			message = "Your order failed to send. Please check your internet connection and try again later.Thanks!";
			break;
		case INVALID_FORM:
			message = "Please check required field/s.";
			break;
		case INVALID_CHANGE_FOR:
			message = "Change For amount should not be less than the Total Amount w/ "
					+ getDeliveryChargeValue() + " Delivery Charge. ";
			break;
		default:
			// Reached by any code without its own case, including RESULT_OK or RESULT_CANCELED
			// from the payment page.
			message = "Order checkout failed.";
		}

		return message;

	}

	private String getDialogTitle(int responseCode) {

		return (INVALID_FORM == responseCode || INVALID_CHANGE_FOR == responseCode) ? "Cannot Continue"
				: "Order Checkout";
	}

	public void dialogButtonAction() {
		// Only the two success codes close checkout with RESULT_OK. Any other code returns to the
		// delivery page so the order can be corrected or retried.
		if (RESULT_IPAY_SUCCESS == dialogActionFlag
				|| COD_SUCCESS == dialogActionFlag) {
			setResult(RESULT_OK);
			finish();
		} else {
			mViewPager.setCurrentItem(1, true);
		}

	}

	public void dialogFinishOrder() {

		// validateFormsCart reads the server time that this fetch stores, so it runs once the fetch
		// is done. Without that time the order cannot be checked and fails as a checkout would.
		new LoadDateTime() {
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// This jsonObject is the task's own field, which stays null when the time request
				// threw.
				if (jsonObject == null) {
					dialogActionFlag = CHECKOUT_FAILED;
					showMessageDialog(CHECKOUT_FAILED);
				} else if (validateFormsCart()) {
					// An empty name keeps the branch chosen earlier in value1.
					new CheckoutTask(getDeliveryInfo("")).execute();
				}
			}
		}.execute();
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Showing a DialogFragment before the activity has resumed its fragments can raise
		// IllegalStateException, so the outcome from onActivityResult waits until here.
		if (returningWithResult)
			showMessageDialog(dialogActionFlag);

		returningWithResult = false;
	}

	/**
	 * Posts the order and routes the outcome. Parameters are gathered on the UI thread, the
	 * request runs in the background, and success means HTTP 200 with an id in the JSON body.
	 */
	class CheckoutTask extends AsyncTask<Void, Void, Boolean> {

		private final Member deliveryDetails;
		private ProgressDialog dialog;
		private RestClient restClient;
		Timer timer = new Timer();

		public CheckoutTask(Member deliveryDetails) {
			this.deliveryDetails = deliveryDetails;
		}

		/**
		 * Runs on the UI thread before the request, so reading the fragments and member here
		 * happens before any background work starts.
		 */
		@Override
		protected void onPreExecute() {
			restClient = new RestClient(UrlConstant.CHECKOUT_URL);
			restClient.addParam("memberId", "" + member.getId());
			restClient.addParam("paymentType",
					mDeliveryInfoFragment.isCashOnDelivery() ? "COD" : "I_PAY88");
			restClient.addParam("name", deliveryDetails.getFirstName() + " "
					+ deliveryDetails.getLastName());
			restClient.addParam("address1", deliveryDetails.getFloor() + " "
					+ deliveryDetails.getStreet() + " "
					+ deliveryDetails.getArea());
			restClient.addParam("phoneNumber", deliveryDetails
					.getContactNumber());
			restClient.addParam("city", deliveryDetails.getCity());
			restClient.addParam("state", deliveryDetails.getProvince());
			restClient.addParam("country", deliveryDetails.getCountry());
			restClient
					.addParam("shippingType",
							mDeliveryInfoFragment.isDelivery() ? "DELIVERY" : "PICKUP");

			restClient.addParam("comments",
					mDeliveryInfoFragment.getComments());

			// Only delivery orders carry a shipping charge and a branch; pickup orders send
			// neither.
			if (mDeliveryInfoFragment.isDelivery()) {
				restClient.addParam("shippingCostAmount", ""
						+ deliveryChargeAmount);
				restClient.addParam("branch", deliveryDetails.getValue1());
			}

			// Each itemIds value is added right before its matching itemQtys value, so the nth id
			// pairs with the nth quantity. A main item comes first, followed by its combo and
			// add-on entries.
			List<CartItem> cartItems = Cart.getItems();
			for (CartItem cartItem : cartItems) {
				restClient.addParam("itemIds", "" + cartItem.getItem().getId());
				restClient.addParam("itemQtys", "" + cartItem.getQuantity());

				addToParams(cartItem.getComboItems());
				addToParams(cartItem.getLargeComboItems());
				addToParams(cartItem.getBiggieComboItems());
				addToParams(cartItem.getAddOnItems());
			}

			restClient.addHeader("Accept", "application/json,text/html");
			// Uses the activity context saved in initComponents; the dialog is dismissed in
			// onPostExecute or onCancelled.
			dialog = ProgressDialog.show(context, null,
					"Submitting your order. Please wait...");
		}

		private void addToParams(List<CartItem> list) {
			if (list != null) {
				for (CartItem item : list) {
					restClient.addParam("itemIds", "" + item.getItem().getId());
					restClient.addParam("itemQtys", "" + item.getQuantity());
				}
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// If the request is still running after 60000 ms, TaskKiller cancels the task with
			// interruption. AsyncTask then calls onCancelled instead of onPostExecute.
			timer.schedule(new TaskKiller(this), 60000L);
			try {
				// A thrown exception is only printed; the response code check below then decides
				// the outcome.
				restClient.execute(RequestMethod.POST);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (HttpURLConnection.HTTP_OK == restClient.getResponseCode()) {
				Log.i("REQUEST OK - RESPONSE",
						"" + restClient.getResponse());
				// parse response

				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(restClient.getResponse());

					if (jsonObject.has("id")) {
						// Stored on the activity so onPostExecute can put it into the payment URL.
						cartId = jsonObject.getString("id");
						return true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				Log.d("REQUEST NOT OKAY",
						"" + restClient.getErrorMessage());
			}

			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Stops the timer so it cannot cancel a task that has already finished.
			timer.cancel();
			if (dialog.isShowing())
				dialog.dismiss();

			if (!result) {
				dialogActionFlag = CHECKOUT_FAILED;
				showMessageDialog(CHECKOUT_FAILED);
			} else if (mDeliveryInfoFragment.isCashOnDelivery()) {
				dialogActionFlag = COD_SUCCESS;
				showMessageDialog(COD_SUCCESS);
			} else {
				// The payment page's result arrives in onActivityResult under request code 1, and
				// its dialog is shown in onPostResume.
				Intent i = new Intent(context, WebViewActivity.class);
				i.putExtra("EXTRA_URL", UrlConstant.IPAY88_URL
						+ "?cartId=" + cartId + "&paymenttype=" + "ipay");
				startActivityForResult(i, 1);
			}
		}

		@Override
		protected void onCancelled() {
			// Reports a timeout or any other cancellation the same way as a failed checkout.
			if (dialog.isShowing())
				dialog.dismiss();

			timer.cancel();
			dialogActionFlag = CHECKOUT_FAILED;
			showMessageDialog(CHECKOUT_FAILED);
		}

	}

	/**
	 * Timer job that cancels the given AsyncTask with interruption when its delay expires.
	 */
	class TaskKiller extends TimerTask {
		private AsyncTask<?, ?, ?> mTask;

		public TaskKiller(AsyncTask<?, ?, ?> task) {
			this.mTask = task;
		}

		@Override
		public void run() {
			this.mTask.cancel(true);
		}

	}

 
	@Override
	public void onPageScrollStateChanged(int state) {		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the title in step with swipes. The index follows the order of fragments in
		// getFragments.
		if(position == 0){
			mPageTitle.setText("BILLING INFO");
		}
		if(position == 1){
			mPageTitle.setText("DELIVERY INFO");
		}
		if(position == 2){
			mPageTitle.setText("REVIEW ORDER");
		}
	}
	
	/**
	 * Returns a new list, empty rather than null when nothing matches. A store is kept when its
	 * delivery flag is 1, its getInfo1 matches sUserCity, and its hours contain the stored server
	 * time plus 30 minutes. Cities are compared after lowercasing and removing every "city" and
	 * every space, so "Sample City" and "samplecity" both become "sample". sUserCity must not be
	 * null.
	 */
	public List<Store> listOfDeliveryStore(List<Store> listStore, String sUserCity) {

		List<Store> returnStoreList = new ArrayList<Store>();
		
		// Missing preference keys default to "0", so the hour, minute and second are never parsed
		// from null here.
		SharedPreferences sharedPreference = getSharedPreferences(
				"DatePrefStorage", 0);
		String sgetYear = sharedPreference.getString("year", "0");
		String sgetMonth = sharedPreference.getString("month", "0");
		String sgetDay = sharedPreference.getString("day", "0");
		String sgetHour = sharedPreference.getString("hour", "0");
		String sgetMinute = sharedPreference.getString("minute", "0");
		String sgetSecond = sharedPreference.getString("second", "0");
		
		int usYear = Integer.parseInt(sgetYear);
		int usMonth = Integer.parseInt(sgetMonth);
		int usDay = Integer.parseInt(sgetDay);

		int usHour = Integer.parseInt(sgetHour);
		int usMinute = Integer.parseInt(sgetMinute);
		int usSecond = Integer.parseInt(sgetSecond);
		if (listStore != null && listStore.size() > 0) {

			for (Store store : listStore) {

				if (store.getDelivery() == 1) {

					String sCity = store.getInfo1().toLowerCase()
							.replace("city", "").replace(" ", "");
					String sYourCity = sUserCity.toLowerCase()
							.replace("city", "").replace(" ", "");

					if (sCity.equalsIgnoreCase(sYourCity)) {

						// If an opening or closing time is missing or cannot be parsed, the store
						// is skipped.
						Date startTime = new Date();
						Date endTime = new Date();
						Date currentdate = new Date();
						try {
							startTime = new SimpleDateFormat(
									"hh:mm:ss a").parse(store
									.getOpeningTime());
							endTime = new SimpleDateFormat(
									"hh:mm:ss a").parse(store
									.getClosingTime());

							// Made with the deprecated Date constructor; only its hour, minute and
							// second are read afterwards, and those keep the stored values.
							currentdate = new Date(usYear, (usMonth),
									usDay, usHour, usMinute, usSecond);

						} catch (Exception e) {
							e.printStackTrace();
							continue;
						}
						// Checks the time half an hour ahead. For example, 21:45 becomes 22:15, so
						// a store closing at 22:00 is left out.
						currentdate = addMinutesToDate(30, currentdate);

						// "00".substring(length) supplies the leading zero, so hour 7 gives "07"
						// and hour 15 gives "15". Each time becomes HH:mm:ss, the form
						// isTimeBetweenTwoTime accepts.
						String strStartDate = "00".substring(String
								.valueOf(startTime.getHours()).length())
								+ String.valueOf(startTime.getHours())
								+ ":"
								+ "00".substring(String.valueOf(
										startTime.getMinutes()).length())
								+ String.valueOf(startTime.getMinutes())
								+ ":"
								+ "00".substring(String.valueOf(
										startTime.getSeconds()).length())
								+ String.valueOf(startTime.getSeconds());

						String strEndDate = "00".substring(String.valueOf(
								endTime.getHours()).length())
								+ String.valueOf(endTime.getHours())
								+ ":"
								+ "00".substring(String.valueOf(
										endTime.getMinutes()).length())
								+ String.valueOf(endTime.getMinutes())
								+ ":"
								+ "00".substring(String.valueOf(
										endTime.getSeconds()).length())
								+ String.valueOf(endTime.getSeconds());

						String strCurrentDate = "00".substring(String
								.valueOf(currentdate.getHours()).length())
								+ String.valueOf(currentdate.getHours())
								+ ":"
								+ "00".substring(String.valueOf(
										currentdate.getMinutes()).length())
								+ String.valueOf(currentdate.getMinutes())
								+ ":"
								+ "00".substring(String.valueOf(
										currentdate.getSeconds()).length())
								+ String.valueOf(currentdate.getSeconds());

						System
								.out.println("## strStartDate value : "
										+ strStartDate);

						System.out
								.println("## strEndDate value : "
										+ strEndDate);

						System.out
								.println("## strCurrentDate value : "
										+ strCurrentDate);
						try {

							// A format error from the comparison is printed and the store is
							// skipped.
							if (isTimeBetweenTwoTime(strStartDate,
									strEndDate, strCurrentDate) == true) {
								returnStoreList.add(store);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

				}
			}

		}

		return returnStoreList;

	}
	
	private Date addMinutesToDate(int minutes, Date beforeTime) {
		final long ONE_MINUTE_IN_MILLIS = 60000;// millisecs

		long curTimeInMs = beforeTime.getTime();
		return new Date(curTimeInMs
				+ (minutes * ONE_MINUTE_IN_MILLIS));
	}
	/**
	 * Returns true when argCurrentTime lies in the window from initialTime to before finalTime,
	 * including windows that cross midnight. Example: start 18:00, end 02:00, check 01:00. The
	 * check time is moved to the next day because it is earlier than the end; the start stays,
	 * since it is later than the end; the end then moves to the next day because the check time is
	 * after it. So next-day 01:00 lies between 18:00 and next-day 02:00, giving true.
	 */
	private boolean isTimeBetweenTwoTime(String initialTime,
			String finalTime,String argCurrentTime) throws ParseException {
		// HH:mm:ss time pattern
		String reg = "^([0-1][0-9]|2[0-3]):([0-5][0-9]):([0-5][0-9])$";
		// Each argument must be a 24-hour HH:mm:ss time from 00:00:00 to 23:59:59; anything else
		// throws IllegalArgumentException.
		if (initialTime.matches(reg) && finalTime.matches(reg)
				&& argCurrentTime.matches(reg)) {
			boolean valid = false;
			// Start Time
			java.util.Date inTime = new SimpleDateFormat("HH:mm:ss")
					.parse(initialTime);
			Calendar startCalendar = Calendar.getInstance();
			startCalendar.setTime(inTime);

			Date checkTime = new SimpleDateFormat("HH:mm:ss")
					.parse(argCurrentTime);
			Calendar currentCalendar = Calendar.getInstance();
			currentCalendar.setTime(checkTime);

			// End Time
			java.util.Date finTime = new SimpleDateFormat("HH:mm:ss")
					.parse(finalTime);
			Calendar endCalendar = Calendar.getInstance();
			endCalendar.setTime(finTime);

			// All three times parse onto the same base day. Moving a time that falls before the
			// end onto the next day lets the same comparisons handle both plain and overnight
			// windows.
			if (checkTime.compareTo(finTime) < 0) {
				currentCalendar.add(Calendar.DATE, 1);
				checkTime = currentCalendar.getTime();
			}

			if (inTime.compareTo(finTime) < 0) {
				startCalendar.add(Calendar.DATE, 1);
				inTime = startCalendar.getTime();
			}

			// For a plain window with start 08:00 and end 22:00, check 07:00 ends up at next-day
			// 07:00 and start at next-day 08:00, so the check is earlier than the start and the
			// result is false.
			if (checkTime.before(inTime)) {

				System.out.println(" Time is Lesser ");
				valid = false;
			}

			else {
				if (checkTime.after(finTime)) {
					endCalendar.add(Calendar.DATE, 1);
					finTime = endCalendar.getTime();
				}

				System.out.println("Comparing , Start Time /n " + inTime);
				System.out.println("Comparing , End Time /n " + finTime);
				System.out.println("Comparing , Current Time /n " + checkTime);

				if (checkTime.before(finTime)) {
					System.out.println("RESULT, Time lies b/w");
					valid = true;
				} else {
					valid = false;
					System.out.println("RESULT, Time does not lies b/w");
				}

			}

			return valid;

		} else {
			throw new IllegalArgumentException(
					"Not a valid time, expecting HH:MM:SS format");
		}
	}

	/**
	 * Fetches the server date and time and stores it in DatePrefStorage as strings. The jsonObject
	 * field is null when the request threw, which dialogFinishOrder treats as a failed checkout.
	 */
	class LoadDateTime extends AsyncTask<Void, Void, Void> {
		SharedPreferences.Editor editor;
		JSONObject jsonObject;

		@Override
		protected void onPreExecute() {
			
			// Fresh request and result objects on each run. jsonDateTime stays an empty object
			// until doInBackground replaces it.
			dateTimeRequest = new DateTimeRequest();
			dateTime = new DateTime();
			jsonDateTime = new JSONObject();
			editor = getSharedPreferences("DatePrefStorage",
					Context.MODE_PRIVATE).edit();
		}

		@Override
		protected Void doInBackground(Void... voids) {
			try {
				dateTimeRequest.execute(RequestMethod.POST);
				jsonObject = dateTimeRequest.getDateTime();
				jsonDateTime = dateTimeRequest.getDateTime();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				try {
					// A null jsonObject or any missing key throws before commit, so nothing from
					// this fetch is stored and the preferences keep their previous values.
					editor.putString("minute", jsonObject.getString("minute"));
					editor.putString("ampm", jsonObject.getString("ampm"));
					editor.putString("second", jsonObject.getString("second"));
					editor.putString("millisecond",
							jsonObject.getString("millisecond"));
					editor.putString("month", jsonObject.getString("month"));
					editor.putString("year", jsonObject.getString("year"));
					editor.putString("hour", jsonObject.getString("hour"));
					editor.putString("day", jsonObject.getString("day"));
					// Writes synchronously, so the stored values are readable as soon as
					// onPostExecute returns.
					editor.commit();
				} catch (Exception e) {
					e.printStackTrace();
				}

			} catch (NumberFormatException nE) {
				nE.printStackTrace();
			}
		}
	}

}
