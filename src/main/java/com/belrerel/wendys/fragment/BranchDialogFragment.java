/*
 * Shows a dialog listing the stores that deliver to a given city and are open 30 minutes from the
 * reference time, then passes the chosen branch name back to the hosting CheckoutActivity. The
 * reference time is a DateTime built from a JSON object given to the constructor. When the system
 * recreates the dialog, that DateTime is restored from the fragment arguments instead.
 * onCreateView loads all stores from StoreDAO, filters them through listOfDeliveryStore and
 * isTimeBetweenTwoTime, and fills a plain list of names. Tapping a name only records it; Continue
 * then dismisses the dialog and hands either the name or a prompt to choose one to the activity.
 */
package com.belrerel.wendys.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrerel.wendys.CheckoutActivity;
import com.belrerel.wendys.R;
import com.belrerel.wendys.db.dao.StoreDAO;
import com.belrerel.wendys.db.entity.Store;
import com.belrerel.wendys.enums.RequestMethod;
import com.belrerel.wendys.model.DateTime;
import com.belrerel.wendys.model.DateTimeRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class BranchDialogFragment extends DialogFragment {

   /**
    * Names shown in the list, index-aligned with deliveryStoreList, so a tapped position maps
    * straight to a name.
    */
   private String[] stringArray;
   List<Store> deliveryStoreList;
   List<Store> allStoreList;

   private String city;
   private JSONObject jsonDateTime;
   /**
    * Holds the request used by LoadDateTime; both it and dateTime are replaced when that task
    * starts.
    */
   private DateTimeRequest dateTimeRequest;
   private DateTime dateTime;
   private StoreDAO storeDAO;

   private ListView storeListView;
   private ArrayAdapter<String> storeItemArrayAdapter;

   /**
    * Reset on every view creation, so a previous selection never carries over to a new showing.
    */
   private Boolean hasSelectedItemOnBranchList = false;
   private String selectedBranchName = "";

   /**
    * Used by the system when it recreates the dialog; city and date come back from the arguments.
    */
   public BranchDialogFragment() {
   }

   /**
    * The date JSON must carry every field as a numeric string; if any is missing or bad, the
    * fields set before it are kept and the rest stay at DateTime defaults. City and parsed date
    * are kept in the arguments for a recreated dialog.
    */
   public BranchDialogFragment(String city, JSONObject date) {
      System.out.println("flag inside BranchDialogFragment");

      hasSelectedItemOnBranchList = false;
      selectedBranchName = "";

      dateTime = new DateTime();
      this.city = city;
      this.jsonDateTime = date;

      try {
         String tryData = date.getString("ampm");
         System.out.println("test data : " + tryData);

         dateTime.setAmpm(Integer.parseInt(date.getString("ampm")));
         dateTime.setDay(Integer.parseInt(date.getString("day")));
         dateTime.setHour(Integer.parseInt(date.getString("hour")));
         dateTime.setMillisecond(Integer.parseInt(date.getString("millisecond")));
         dateTime.setMinute(Integer.parseInt(date.getString("minute")));
         dateTime.setMonth(Integer.parseInt(date.getString("month")));
         dateTime.setSecond(Integer.parseInt(date.getString("second")));
         dateTime.setYear(Integer.parseInt(date.getString("year")));

      } catch (Exception e) {
         e.printStackTrace();
      }

      // The arguments carry the city and the parsed DateTime so onCreateView can restore them
      // after the system rebuilds the fragment through the empty constructor.
      Bundle bundle = new Bundle(2);
      bundle.putString("city", city);
      bundle.putSerializable("dateTime", dateTime);
      setArguments(bundle);
   }

   /**
    * Starts an asynchronous reload of the date and time. dateTime is replaced with a fresh object
    * at once and is filled only when the request finishes.
    */
   public void loadDateAndTimeData() {
      new LoadDateTime().execute();
   }

   class LoadDateTime extends AsyncTask<Void, Void, Void> {
      
      JSONObject jsonObject;
      @Override
      protected void onPreExecute() {
         // Runs on the UI thread before the request, so anything reading dateTime meanwhile sees a
         // new, unfilled DateTime.
         dateTimeRequest = new DateTimeRequest();
         dateTime = new DateTime();
      }

      @Override
      protected Void doInBackground(Void... params) {
         try {
            // Runs the network call on the background thread; any failure leaves jsonObject null.
            dateTimeRequest.execute(RequestMethod.POST);
            jsonObject = dateTimeRequest.getDateTime();

         } catch (Exception e) {
            e.printStackTrace();
         }
         return null;
      }

      @Override
      protected void onPostExecute(Void arr) {
         try {

            // Runs on the UI thread. If jsonObject is null, or a field is missing or not a number,
            // parsing stops and dateTime keeps only the fields set before that point.
            dateTime.setAmpm(Integer.parseInt(jsonObject.getString("ampm")));
            dateTime.setDay(Integer.parseInt(jsonObject.getString("day")));
            dateTime.setHour(Integer.parseInt(jsonObject.getString("hour")));
            dateTime.setMillisecond(Integer.parseInt(jsonObject.getString("millisecond")));
            dateTime.setMinute(Integer.parseInt(jsonObject.getString("minute")));
            dateTime.setMonth(Integer.parseInt(jsonObject.getString("month")));
            dateTime.setSecond(Integer.parseInt(jsonObject.getString("second")));
            dateTime.setYear(Integer.parseInt(jsonObject.getString("year")));

         } catch (NumberFormatException e) {
            e.printStackTrace();

         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }

   /**
    * Keeps stores whose delivery flag is 1, whose info1 matches the city, and whose opening window
    * contains the time 30 minutes after dateTime. Returns an empty list, never null, for null or
    * empty input.
    */
   public List<Store> listOfDeliveryStore(List<Store> listStore, String city) {

      List<Store> resultList = new ArrayList<Store>();

      if (listStore != null && listStore.size() > 0) {

         for (Store st : listStore) {
            if (st.getDelivery() == 1) {
               st.getInfo1().toLowerCase().replace("city", "").replace(" ", "");

               city.toLowerCase().replace("city", "").replace(" ", "");

               // Both sides are lowercased with "city" and spaces removed before comparing, so
               // "Lake City" and "lakecity" both become "lake".
               if (st.getInfo1().toLowerCase().replace("city", "").replace(" ", "")
                     .equalsIgnoreCase(city.toLowerCase().replace("city", "").replace(" ", ""))) {

                  // If an opening or closing time is missing or cannot be parsed, the store is
                  // skipped.
                  Date startTime = new Date();
                  Date endTime = new Date();
                  Date currentTime = new Date();
                  try {
                     // Times are expected as 12-hour text such as "10:30:00 PM", and only the time
                     // of day is read from the parsed result.
                     startTime = new SimpleDateFormat("hh:mm:ss a").parse(st.getOpeningTime());
                     endTime = new SimpleDateFormat("hh:mm:ss a").parse(st.getClosingTime());

                     // Only the hour, minute and second of this date are read below.
                     currentTime = new Date(dateTime.getYear(), dateTime.getMonth(), dateTime.getDay(), dateTime.getHour(),
                           dateTime.getMinute(), dateTime.getSecond());

                  } catch (Exception e) {
                     e.printStackTrace();
                     continue;
                  }

                  // Shifts the check 30 minutes ahead, so a store closing at 22:00 is left out
                  // from 21:30 on.
                  currentTime = addMinutesToDate(30, currentTime);

                  // Builds zero-padded HH:mm:ss by prefixing "00" and cutting off as many
                  // characters as the number has digits. For example, 7 gives "007".substring(1) =
                  // "07", and 13 gives "0013".substring(2) = "13".
                  String strStartTime = ("00" + String.valueOf(startTime.getHours()))
                        .substring(String.valueOf(startTime.getHours()).length()) + ":"
                        + ("00" + String.valueOf(startTime.getMinutes()))
                              .substring(String.valueOf(startTime.getMinutes()).length())
                        + ":" + ("00" + String.valueOf(startTime.getSeconds()))
                              .substring(String.valueOf(startTime.getSeconds()).length());

                  String strEndTime = ("00" + String.valueOf(endTime.getHours()))
                        .substring(String.valueOf(endTime.getHours()).length()) + ":"
                        + ("00" + String.valueOf(endTime.getMinutes()))
                              .substring(String.valueOf(endTime.getMinutes()).length())
                        + ":"
                        + ("00" + String.valueOf(endTime.getSeconds()))
                              .substring(String.valueOf(endTime.getSeconds()).length());

                  String strCurrentTime = ("00" + String.valueOf(currentTime.getHours()))
                        .substring(String.valueOf(currentTime.getHours()).length()) + ":"
                        + ("00" + String.valueOf(currentTime.getMinutes()))
                              .substring(String.valueOf(currentTime.getMinutes()).length())
                        + ":" + ("00" + String.valueOf(currentTime.getSeconds()))
                              .substring(String.valueOf(currentTime.getSeconds()).length());

                  System.out.println("## strStartDate value : " + strStartTime);
                  System.out.println("## strEndDate value : " + strEndTime);
                  System.out.println("## strCurrentDate value : " + strCurrentTime);

                  // A badly formed time string makes isTimeBetweenTwoTime throw, and the store is
                  // left out of the result.
                  try {
                     if (isTimeBetweenTwoTime(strStartTime, strEndTime, strCurrentTime)) {
                        resultList.add(st);
                     }
                  } catch (Exception e) {
                     e.printStackTrace();
                  }

               }

            }
         }

         return resultList;

      }

      return resultList;
   }

   /**
    * Adds whole minutes to the instant in milliseconds, e.g. 30 minutes adds 1,800,000 ms.
    * Multiplying by a long keeps the product in long arithmetic.
    */
   private Date addMinutesToDate(int additionalMinute, Date beforeTime) {
      final long ONE_MINUTE_IN_MILLISECOND = 60000;

      long curTimeInMs = beforeTime.getTime();
      return new Date(curTimeInMs + (additionalMinute * ONE_MINUTE_IN_MILLISECOND));
   }

   @Override
   public void onViewCreated(View v, Bundle savedInstanceState) {
      super.onViewCreated(v, savedInstanceState);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      hasSelectedItemOnBranchList = false;
      selectedBranchName = "";

      View rootView = inflater.inflate(R.layout.window_branch_option, container);
      // dateTime is null only when the dialog was recreated through the empty constructor, so the
      // city and time come back from the arguments.
      if (dateTime == null) {
         city = getArguments().getString("city");
         dateTime = (DateTime) getArguments().getSerializable("dateTime");
      }

      storeDAO = new StoreDAO(this.getActivity());
      // Loaded once per fragment instance; later view creations reuse the same list but filter it
      // again.
      if (allStoreList == null) {
         allStoreList = storeDAO.findAll();
      }

      deliveryStoreList = listOfDeliveryStore(allStoreList, city);

      TextView windowCancel = (TextView) rootView.findViewById(R.id.window_branch_cancel);
      TextView windowContinue = (TextView) rootView.findViewById(R.id.window_branch_continue);

      // for listview
      stringArray = new String[deliveryStoreList.size()];
      for (int i = 0; i < deliveryStoreList.size(); i++) {
         stringArray[i] = deliveryStoreList.get(i).getName();
      }

      storeListView = (ListView) rootView.findViewById(R.id.listViewBranch);
      // Overrides getView only to center each row's text vertically in the built-in one-line
      // layout.
      storeItemArrayAdapter = new ArrayAdapter<String>(rootView.getContext(), android.R.layout.simple_list_item_1, stringArray) {

         @Override
         public View getView(int position, View convertView, ViewGroup parent) {

            View view = super.getView(position, convertView, parent);
            TextView text1 = (TextView) view.findViewById(android.R.id.text1);
            text1.setGravity(Gravity.CENTER_VERTICAL);
            return view;
         }
      };

      storeListView.setAdapter(storeItemArrayAdapter);
      storeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            hasSelectedItemOnBranchList = true;
            selectedBranchName = stringArray[position];
         }
      });

      windowCancel.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {

            dismiss();

         }
      });

      windowContinue.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {

            // The activity is called after dismiss, and the host must be a CheckoutActivity or the
            // cast fails.
            if (!hasSelectedItemOnBranchList) {
               dismiss();
               ((CheckoutActivity) getActivity()).showMessageDialog("Please Select your Preferred Branch to Continue");
            } else {
               dismiss();
               ((CheckoutActivity) getActivity()).continueToReview(selectedBranchName);
            }

         }
      });

      // Requested before the dialog's content is set, to hide the title bar.
      getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

      return rootView;
   }

   /**
    * All three strings must be 24-hour HH:mm:ss, otherwise IllegalArgumentException is thrown. The
    * times parse onto the same base day. Moving current and start a day forward when they are
    * earlier than end, and moving end forward when current has passed it, lets windows that cross
    * midnight work. For example, with 08:00–22:00, 12:00 gives true and 23:00 gives false.
    */
   private boolean isTimeBetweenTwoTime(String argStartTime, String argEndTime, String argCurrentTime) throws ParseException {
      String reg = "^([0-1][0-9]|2[0-3]):([0-5][0-9]):([0-5][0-9])$";
      if (argStartTime.matches(reg) && argEndTime.matches(reg) && argCurrentTime.matches(reg)) {
         boolean valid = false;

         // Start Time
         java.util.Date startTime = new java.text.SimpleDateFormat("HH:mm:ss").parse(argStartTime);
         Calendar startCalendar = Calendar.getInstance();
         startCalendar.setTime(startTime);

         // Current Time
         java.util.Date currentTime = new java.text.SimpleDateFormat("HH:mm:ss").parse(argCurrentTime);
         Calendar currentCalendar = Calendar.getInstance();
         currentCalendar.setTime(currentTime);

         // End Time
         java.util.Date endTime = new java.text.SimpleDateFormat("HH:mm:ss").parse(argEndTime);
         Calendar endCalendar = Calendar.getInstance();
         endCalendar.setTime(endTime);

         // For 22:00–06:00 at 03:00, current moves to the next day and start stays put. End then
         // also moves to the next day, so 03:00 next day lies between 22:00 and 06:00 next day.
         if (currentTime.compareTo(endTime) < 0) {

            currentCalendar.add(Calendar.DATE, 1);
            currentTime = currentCalendar.getTime();

         }

         if (startTime.compareTo(endTime) < 0) {

            startCalendar.add(Calendar.DATE, 1);
            startTime = startCalendar.getTime();

         }

         if (currentTime.before(startTime)) {

            System.out.println(" Time is Lesser ");

            valid = false;

         } else {

            // End is pushed a day only when current is already past it. For example, with
            // 08:00–22:00 at 12:00, current and start have both moved to the next day, so end
            // follows them.
            if (currentTime.after(endTime)) {
               endCalendar.add(Calendar.DATE, 1);
               endTime = endCalendar.getTime();

            }

            System.out.println("Comparing , Start Time /n " + startTime);
            System.out.println("Comparing , End Time /n " + endTime);
            System.out.println("Comparing , Current Time /n " + currentTime);

            // The end is exclusive: a current time equal to the closing time is not inside the
            // window.
            if (currentTime.before(endTime)) {
               System.out.println("RESULT, Time lies b/w");
               valid = true;
            } else {
               valid = false;
               System.out.println("RESULT, Time does not lies b/w");
            }

         }
         return valid;

      } else {
         throw new IllegalArgumentException("Not a valid time, expecting HH:MM:SS format");
      }
   }

}
