/*
 * Screen where a signed-in user registers a vehicle by number and type. Tapping the type field
 * calls the vehicle type service; resultCallback turns the returned data array into a popup list
 * backed by dropDownList, and tapping a row fills the type text and vehicle_id. The save button
 * runs ValidDataNew and, if it passes, addVehicleNew posts the number, type, vehicle_id and stored
 * user_id, with the access token appended to the URL; a SUCCESS status closes the screen and any
 * other status shows the server's message. popupWindow, vehicleTypeList and vehicle_id are the
 * state shared by the click handlers, the callback and the adapter. addVehicle and ValidData send
 * and check a longer set of fields, and setDateField fills a registration date and the age derived
 * from it.
 */
package com.melsafen.payswift.AfterLogin;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsafen.payswift.R;
import com.melsafen.payswift.ResultCallback;
import com.melsafen.payswift.customviews.CustomButton;
import com.melsafen.payswift.customviews.CustomEditText;
import com.melsafen.payswift.customviews.CustomTextView;
import com.melsafen.payswift.others.Urls;
import com.melsafen.payswift.util.CommonUtill;
import com.melsafen.payswift.util.NetworkUtill;
import com.melsafen.payswift.webservices.RequestWithJSON;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description - Add vehicle information screen
 */
public class AddVehicle extends Activity implements View.OnClickListener {

    /**
     * Fields of the longer vehicle form read by ValidData and addVehicle; vehicle_age is filled
     * only from the chosen registration date.
     */
    CustomEditText vehicle_no, rto, vehicle_age, vehicle_class, vehicle_chassis_no,
            maker_model, vehicle_type, owner_name, vehicle_descp;

    CustomTextView info_text, reg_date, headerTV, instruct_txt,info_txt;
    /**
     * Number and type used by the save path; the type is a text view filled from the popup list.
     */
    EditText  edit_vehicle_number_new;
    CustomTextView edit_vehicle_type_new;

    Activity activity;
    ImageView back,img_tick;
    LinearLayout main_linear_layout;
    RelativeLayout vehicle_type_dd;
    View view_white_line;

    CustomButton submit_btn, save_btn,save_btn_new;

    /**
     * Rebuilt on each vehicle type reply and handed by reference to the popup's adapter.
     */
    ArrayList<JSONObject> vehicleTypeList;
    PopupWindow popupWindow;
    SharedPreferences preferences;
    /**
     * Server id of the chosen vehicle type, set when a popup row is tapped; it stays empty until
     * then and is sent as it stands.
     */
    String vehicle_id = "";

    /**
     *  date picker variable
     */
    Calendar dateSelected = Calendar.getInstance();
    /**
     * Recreated on every tap of the registration date field.
     */
    private DatePickerDialog datePickerDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_add_vehical_info);

        activity = this;
        CommonUtill.statusBarColor(activity);
        // The user_id and access_token for every request come from these preferences, with an
        // empty string when absent.
        preferences = activity.getSharedPreferences("App_preference", Context.MODE_PRIVATE);

        initViews();
        initClick();
        setContent();

        // The cursor stays hidden until the field is first touched; the listener returns false, so
        // the EditText still handles the touch itself and takes focus and the keyboard.
        edit_vehicle_number_new.setCursorVisible(false);
        edit_vehicle_number_new.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                edit_vehicle_number_new.setCursorVisible(true);
                return false;
            }
        });

        // Letters are uppercased as typed, which the validation pattern needs because it accepts
        // only capital letters.
        edit_vehicle_number_new.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        vehicle_no.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The tick appears only when vehicle_no holds exactly 13 characters and hides
                // again at any other length.
                if (vehicle_no.getText().length() == 13) {
                    img_tick.setVisibility(View.VISIBLE);
                } else {
                    img_tick.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    /**
     *  initial views.
     */
    private void initViews() {
        vehicle_no = (CustomEditText) findViewById(R.id.vehicle_no);
        owner_name = (CustomEditText) findViewById(R.id.owner_name);
        vehicle_type = (CustomEditText) findViewById(R.id.vehicle_type);
        maker_model = (CustomEditText) findViewById(R.id.maker_model);
        reg_date = (CustomTextView) findViewById(R.id.reg_date);
        vehicle_age = (CustomEditText) findViewById(R.id.vehicle_age);
        rto = (CustomEditText) findViewById(R.id.rto);
        vehicle_class = (CustomEditText) findViewById(R.id.vehicle_class);
        vehicle_chassis_no = (CustomEditText) findViewById(R.id.vehicle_chassis_no);
        vehicle_descp = (CustomEditText) findViewById(R.id.vehicle_descp);
        edit_vehicle_number_new = (EditText) findViewById(R.id.edit_vehicle_number_new);
        back = (ImageView) findViewById(R.id.back);
        img_tick = (ImageView) findViewById(R.id.img_tick);
        headerTV = (CustomTextView) findViewById(R.id.headerTV);
        info_text = (CustomTextView) findViewById(R.id.info_text);
        info_txt = (CustomTextView) findViewById(R.id.info_txt);
        edit_vehicle_type_new = (CustomTextView) findViewById(R.id.edit_vehicle_type_new);
        instruct_txt = (CustomTextView) findViewById(R.id.instruct_txt);
        submit_btn = (CustomButton) findViewById(R.id.submit_btn);
        save_btn = (CustomButton) findViewById(R.id.save_btn);
        save_btn_new = (CustomButton) findViewById(R.id.save_btn_new);
        main_linear_layout = (LinearLayout) findViewById(R.id.main_linear_layout);
        vehicle_type_dd = (RelativeLayout) findViewById(R.id.vehicle_type_dd);
        view_white_line = findViewById(R.id.view_white_line);
    }

    /**
     * initial click
     */
    private void initClick() {
        vehicle_no.setOnClickListener(this);
        submit_btn.setOnClickListener(this);
        save_btn.setOnClickListener(this);
        main_linear_layout.setOnClickListener(this);
        back.setOnClickListener(this);
        reg_date.setOnClickListener(this);
        save_btn_new.setOnClickListener(this);
        vehicle_type_dd.setOnClickListener(this);
        edit_vehicle_number_new.setOnClickListener(this);
    }

    /**
     * set content for views.
     */
    private void setContent() {
        headerTV.setText("ADD VEHICLE");
        save_btn_new.setVisibility(View.VISIBLE);

        // The cursor is shown later, on the first click, in onClick.
        vehicle_no.setCursorVisible(false);

        // The age is derived from the registration date and is never typed.
        vehicle_age.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Most branches hide the keyboard and dismiss the type popup first, so touching another
        // control closes an open list.
        switch (id) {

            case R.id.back:
                CommonUtill.hideSoftKeyboard(activity);
                if (popupWindow != null && popupWindow.isShowing())
                    popupWindow.dismiss();
                finish();

                break;

            // Tapping the page background just closes the keyboard and any open type list.
            case R.id.main_linear_layout:
                CommonUtill.hideSoftKeyboard(activity);
                if (popupWindow != null && popupWindow.isShowing())
                    popupWindow.dismiss();
                break;

            // This button only closes the keyboard and popup; submitting goes through
            // save_btn_new.
            case R.id.submit_btn:
                CommonUtill.hideSoftKeyboard(activity);
                if (popupWindow != null && popupWindow.isShowing())
                    popupWindow.dismiss();
                break;

            // No dismiss here: the popup is opened or closed in resultCallback once the type list
            // arrives, so a second tap refetches the list and then closes the popup.
            case R.id.vehicle_type_dd:
                CommonUtill.hideSoftKeyboard(activity);
                openListOfVehicleType(activity);
                break;

            case R.id.reg_date:
                CommonUtill.hideSoftKeyboard(activity);
                if (popupWindow != null && popupWindow.isShowing())
                    popupWindow.dismiss();
                setDateField();
                break;

            case R.id.edit_vehicle_number_new:
                edit_vehicle_number_new.setCursorVisible(true);
                if (popupWindow != null && popupWindow.isShowing())
                    popupWindow.dismiss();
                break;

            // Each number field's cursor is shown on click after being hidden at start.
            case R.id.vehicle_no:
                vehicle_no.setCursorVisible(true);
                if (popupWindow != null && popupWindow.isShowing())
                    popupWindow.dismiss();
                break;

            case R.id.save_btn_new:
                CommonUtill.hideSoftKeyboard(activity);
                if (popupWindow != null && popupWindow.isShowing())
                    popupWindow.dismiss();
                // addVehicleNew runs only after every check in ValidDataNew passes.
                if (ValidDataNew()) {
                    addVehicleNew();
                }
                break;

        }
    }

    /**
     * Handles replies to both requests this screen sends, branching on the action; a null reply is
     * ignored without any message.
     */
    ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(Object object, Action action) {

            if (action == Action.ADD_VEHICLE) {
                if (object != null) {        CommonUtill.write("ADD_VEHICLE== ResultCallback == result ==" + object.toString());

                    try {
                        // The reply is reparsed from its string form; a missing status or message
                        // key throws JSONException, which is only logged.
                        JSONObject jsonObject = new JSONObject(object.toString());
                        String status = jsonObject.getString("status");
                        if (status.equalsIgnoreCase("SUCCESS")) {
                            // SUCCESS is matched case-insensitively and closes this screen.
                            finish();
                        } else {
                            CommonUtill.showTost(activity, jsonObject.getString("message"));
                        }

                    } catch (JSONException j) {
                        Log.wtf("error", j.getMessage());
                    }


                }
            } else if (action == Action.GET_VEHICLE_TYPE) {
                // The list is replaced on every reply, even a null one, before any popup is built.
                vehicleTypeList = new ArrayList<>();
                if (object != null) {
                    CommonUtill.write("VEHICLE_TYPE== ResultCallback == result ==" + object.toString());
                    try {
                        JSONObject jsonObject = new JSONObject(object.toString());
                        String status = jsonObject.getString("status");
                        if (status.equalsIgnoreCase("SUCCESS")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                vehicleTypeList.add(jsonArray.getJSONObject(i));
                            }
                            // Acts as a toggle: if a popup is already showing, the fresh list only
                            // closes it; otherwise a new popup is built over the list just filled.
                            if (popupWindow != null && popupWindow.isShowing())
                                popupWindow.dismiss();
                            else {
                                LayoutInflater layoutInflater = activity.getLayoutInflater();
                                View popupView = layoutInflater.inflate(R.layout.selectors_list, null);
                                ListView vehicle_types = (ListView) popupView.findViewById(R.id.item_list);
                                // 310 dp is converted to pixels for the current screen density; at
                                // a density of 2.0 that gives 620 pixels.
                                int widthInDip = 310;
                                int widthInPixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                        widthInDip, activity.getResources().getDisplayMetrics());
                                // Height wraps the list content, and the popup is anchored just
                                // below the type field.
                                popupWindow = new PopupWindow(popupView, widthInPixel, WindowManager.LayoutParams.WRAP_CONTENT);
                                vehicle_types.setAdapter(new dropDownList(activity, vehicleTypeList, "vehicle_type"));
                                popupWindow.showAsDropDown(edit_vehicle_type_new);
                                popupWindow.setOutsideTouchable(false);
                            }

                        } else {
                            CommonUtill.showTost(activity, jsonObject.getString("message"));
                        }

                    } catch (JSONException j) {
                        Log.wtf("error", j.getMessage());
                    }
                }
            }

        }
    };

    /**
     * Adapter for the popup list; each row shows a type name and its id, and the from string
     * selects what a tap does.
     */
    private class dropDownList extends BaseAdapter {

        ArrayList<JSONObject> data = new ArrayList<JSONObject>();
        Context con;
        int index;
        String from;

        dropDownList(Context con, ArrayList<JSONObject> data, String from) {
            // Clearing the initial empty list has no lasting effect, because the field is then
            // pointed at the caller's list rather than a copy.
            this.data.clear();
            this.con = con;
            this.data = data;
            this.from = from;

        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            // The row id is simply the position.
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;

            // Rows are inflated once and reused; the holder stored in the tag saves repeated view
            // lookups.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.layout_selectors, null);
                holder = new ViewHolder();

                holder.item_val = (TextView) view.findViewById(R.id.item_val);
                holder.vehicle_type_id = (TextView) view.findViewById(R.id.id_leave_type);

                view.setTag(holder);

            } else
                holder = (ViewHolder) view.getTag();

            // A missing vehicle_type or id key leaves that text as it was in a reused row.
            try {
                holder.item_val.setText(data.get(position).getString("vehicle_type"));
                holder.vehicle_type_id.setText(data.get(position).getString("id"));
            } catch (JSONException j) {
                j.printStackTrace();
            }

            holder.item_val.setTag(String.valueOf(index));
            holder.vehicle_type_id.setTag(String.valueOf(index));

            // The listener captures this row's position, so a tap reads the same JSON object the
            // row shows.
            holder.item_val.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (from.equalsIgnoreCase("vehicle_type")) {

                        // Text and id are set only while the popup is showing; the text is set
                        // first, so a missing id key changes the text but leaves vehicle_id at its
                        // earlier value.
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                            try {
                                edit_vehicle_type_new.setText(data.get(position).getString("vehicle_type"));
                                vehicle_id = data.get(position).getString("id");
                            } catch (JSONException j) {
                                j.printStackTrace();
                            }
                        }

                    } else if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }

                }
            });

            return view;
        }

        private class ViewHolder {
            TextView item_val, vehicle_type_id;
        }

    }

    /**
     * validate all data.
     *
     * @return boolean
     */
    private boolean ValidDataNew() {

        // Checks run in order, and the first failure shows its toast and returns false. The
        // emptiness check trims, but the pattern check uses the raw text, so a leading or trailing
        // space fails the format check.
        if (TextUtils.isEmpty(edit_vehicle_number_new.getText().toString().trim())) {
            CommonUtill.showTost(activity, "Enter vehicle number.");
            return false;
        } else if (!isValidVehicleNum(edit_vehicle_number_new.getText().toString())) {
            CommonUtill.showTost(activity, "Enter correct vehicle number (format/spaces).");
            return false;
        } else if (TextUtils.isEmpty(edit_vehicle_type_new.getText().toString().trim())) {
            CommonUtill.showTost(activity, "Enter vehicle type.");
            return false;
        }

        return true;
    }

    /**
     * check vehicle number format.
     * @param vehicle_num
     * @return
     */
    private boolean isValidVehicleNum(String vehicle_num)
    {
        // Two capital letters, a space or hyphen, one or two digits, an optional space plus one
        // letter, an optional space plus any run of letters, then a space and four digits. AB 12
        // CD 3456 matches through the second optional group: the single-letter group would take C,
        // then find D where a space is needed, so it backs off. AB-1 3456 matches with both groups
        // skipped.
        String Vehicle_PATTERN = "^[A-Z]{2}[ -][0-9]{1,2}(?: [A-Z])?(?: [A-Z]*)? [0-9]{4}$";

        Pattern pattern = Pattern.compile(Vehicle_PATTERN);
        Matcher matcher = pattern.matcher(vehicle_num);
        return matcher.matches();
    }

    /**
     * calling add vehicle webservice
     */
    private void addVehicleNew() {

        // Connectivity is checked twice; offline at the first check, the method returns with no
        // message, and the inner toast shows only if the connection drops between the two checks.
        if (NetworkUtill.isConnected(activity)) {

            try {

                JSONObject object = new JSONObject();
                // Number and type are trimmed before sending; the type is the display text from
                // the popup, and vehicle_id is its server id.
                object.put("vehicle_number", edit_vehicle_number_new.getText().toString().trim());
                object.put("vehicle_type", edit_vehicle_type_new.getText().toString().trim());
                object.put("vehicle_id", vehicle_id);
                object.put("id_user", preferences.getString("user_id", ""));

                CommonUtill.write("input to add vehicle new ==" + object.toString());
                Bundle bundle = new Bundle();
                bundle.putString("data", object.toString());
                // The access token is appended directly to the service URL, and the request is
                // tagged ADD_VEHICLE, the action resultCallback checks to close the screen on
                // success.
                bundle.putString("url", Urls.ADD_VEHICLE + preferences.getString("access_token", ""));
                bundle.putSerializable("action", ResultCallback.Action.ADD_VEHICLE);

                if (NetworkUtill.isConnected(activity)) {
                    new RequestWithJSON(activity, bundle, resultCallback).execute();
                } else
                    NetworkUtill.showNetworkTost(activity);

            } catch (JSONException j) {
                Log.wtf("error", j.getMessage());
            }

        }
    }

    /**
     * get vehicle type list webservice
     *
     * @param activity
     */
    private void openListOfVehicleType(Activity activity) {
        // Sends only the user id; the reply is handled in the GET_VEHICLE_TYPE branch of
        // resultCallback, which builds or closes the popup. Offline, a network toast is shown and
        // nothing else happens.
        try {

            JSONObject object = new JSONObject();
            object.put("id_user", preferences.getString("user_id", ""));

            Bundle bundle = new Bundle();
            bundle.putString("data", object.toString());
            bundle.putString("url", Urls.GET_VEHICLE_TYPE_LIST + preferences.getString("access_token", ""));
            bundle.putSerializable("action", ResultCallback.Action.GET_VEHICLE_TYPE);
            if (NetworkUtill.isConnected(activity)) {
                new RequestWithJSON(activity, bundle, resultCallback).execute();
            } else {
                NetworkUtill.showNetworkTost(activity);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * get date filed at every click on date edit text
     */
    private void setDateField() {
        // The picker starts on dateSelected, so it reopens on the last chosen date, or today
        // before any choice.
        final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy");

        datePickerDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {


                // The picker month is 0-based like Calendar's, so it is stored unchanged; hour and
                // minute are zeroed and the seconds keep their earlier value.
                dateSelected.set(year, monthOfYear, dayOfMonth, 0, 0);
                // Shown as day, month and year separated by hyphens.
                reg_date.setText(dateFormatter.format(dateSelected.getTime()));
                // getAge expects a 1-based month
                vehicle_age.setText(String.valueOf(getAge(dateSelected.get(Calendar.YEAR), dateSelected.get(Calendar.MONTH) + 1, dateSelected.get(Calendar.DAY_OF_MONTH))));

            }

        }, dateSelected.get(Calendar.YEAR), dateSelected.get(Calendar.MONTH), dateSelected
                .get(Calendar.DAY_OF_MONTH));

        // The newest selectable day is just before now, so a future registration date can't be
        // chosen and the derived age is never negative.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
        datePickerDialog.show();

    }

    /**
     * Add vehicle webservice.
     */
    private void addVehicle() {

        if (NetworkUtill.isConnected(activity)) {

            try {

                JSONObject object = new JSONObject();
                // Sends the longer form: car_make and car_model both take the untrimmed
                // maker_model text, vehicle_id is always empty, and the registration date goes as
                // its displayed day-month-year text.
                object.put("vehicle_number", vehicle_no.getText().toString().trim());
                object.put("description", vehicle_descp.getText().toString().trim());
                object.put("registration_year", reg_date.getText().toString().trim());
                object.put("car_make", maker_model.getText().toString());
                object.put("car_model", maker_model.getText().toString());
                object.put("vehicle_type", vehicle_type.getText().toString().trim());
                object.put("vehicle_class", vehicle_class.getText().toString().trim());
                object.put("owner_name", owner_name.getText().toString().trim());
                object.put("chasiss_number", vehicle_chassis_no.getText().toString().trim());
                object.put("location", rto.getText().toString().trim());
                object.put("vehicle_id", "");
                object.put("id_user", preferences.getString("user_id", ""));

                CommonUtill.write("input to add vehicle" + object.toString());
                Bundle bundle = new Bundle();
                bundle.putString("data", object.toString());
                bundle.putString("url", Urls.ADD_VEHICLE + preferences.getString("access_token", ""));
                bundle.putSerializable("action", ResultCallback.Action.ADD_VEHICLE);

                if (NetworkUtill.isConnected(activity)) {
                    new RequestWithJSON(activity, bundle, resultCallback).execute();
                } else
                    NetworkUtill.showNetworkTost(activity);

            } catch (JSONException j) {
                Log.wtf("error", j.getMessage());
            }

        }
    }

    /**
     * validate input data
     *
     * @return
     */
    private boolean ValidData() {
        // Only the vehicle number is trimmed before its emptiness check; the other fields fail
        // only when they hold no characters at all, so whitespace passes. Checks stop at the first
        // failure and show its toast.
        if (TextUtils.isEmpty(vehicle_no.getText().toString().trim())) {
            CommonUtill.showTost(activity, "Enter vehicle number.");
            return false;
        } else if (TextUtils.isEmpty(owner_name.getText())) {
            CommonUtill.showTost(activity, "Owner name can't be blank.");
            return false;
        } else if (TextUtils.isEmpty(vehicle_type.getText())) {
            CommonUtill.write("TEXT getting for petropbhfh" + vehicle_type.getText().toString());
            CommonUtill.showTost(activity, "Vehicle type can't be blank.");
            return false;
        } else if (TextUtils.isEmpty(maker_model.getText())) {
            CommonUtill.showTost(activity, "Maker model can't be blank.");
            return false;
        } else if (TextUtils.isEmpty(reg_date.getText())) {
            CommonUtill.showTost(activity, "Registration date can't be blank.");
            return false;
        } else if (TextUtils.isEmpty(rto.getText())) {
            CommonUtill.showTost(activity, "RTO can't be blank.");
            return false;
        } else if (TextUtils.isEmpty(vehicle_class.getText())) {
            CommonUtill.showTost(activity, "Vehicle class can't be blank.");
            return false;
        } else if (TextUtils.isEmpty(vehicle_chassis_no.getText())) {
            CommonUtill.showTost(activity, "Chassis number can't be blank.");
            return false;
        }
        return true;
    }

    /**
     * get age from given date.
     *
     * @param year
     * @param month
     * @param day
     * @return
     */
    public int getAge(int year, int month, int day) {

        // Counts full years from the given date to today: the year difference drops by one while
        // this year's anniversary is still ahead. For example, a year difference of 3 with month 8
        // against a current month of 5 gives 2; with equal months, day 20 against a current day of
        // 10 also gives 2, while day 10 against day 10 gives 3.
        Calendar now = Calendar.getInstance();

        int currentYear = now.get(Calendar.YEAR);
        // Calendar months are 0-based, so adding 1 matches the 1-based month parameter.
        int currentMonth = now.get(Calendar.MONTH) + 1;
        int currentDayOfMonth = now.get(Calendar.DAY_OF_MONTH);

        int age = currentYear - year;
        if (month > currentMonth) {
            --age;
        } else if (month == currentMonth) {
            if (day > currentDayOfMonth) {
                --age;
            }
        }
        return age;
    }
}
