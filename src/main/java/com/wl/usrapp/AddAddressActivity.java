/*
 * Collects a delivery address in a form, checks its required fields and saves it to the current
 * Parse user account, either as a new address or in place of the entry at the index passed in the
 * launching intent. onCreate reads that index before initViews runs, because initViews uses it to
 * label the footer button and to prefill the form from UserSession.savedAddresses. A footer tap
 * runs validateFields and then saveAddress. saveAddress changes the account's address array, saves
 * it in the background, and on success updates the session and closes with RESULT_OK. The state
 * field opens a popup list whose chosen row writes a state code back into that field.
 */
package com.wl.usrapp;

import app.order.CartManager;
import app.order.ParseUserAccount;
import app.order.UserSession;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;

import app.model.Address;

import com.parse.ParseException;
import com.parse.SaveCallback;

import app.backend.ApiClient;
import app.backend.AppUtils;

import app.dialogs.LoadingDialog;

import freshbytes.sliceeat.R;

import org.json.JSONArray;
import org.json.JSONObject;

import app.config.Constants;

/**
 * Screen for adding a delivery address. If the launching intent carries "selectedIndex", it edits
 * the entry at that position in UserSession.savedAddresses instead.
 */
public class AddAddressActivity extends BaseActionBarActivity{

    /**
     * Holds the open state popup, or null when none is shown; showPopUp and its listeners use it
     * to decide whether to open or close the list.
     */
    PopupWindow popupWindow = null;
    /**
     * Built in initViews from Constants.stateNames and shared with each popup's list, so showPopUp
     * must not run before initViews.
     */
    ArrayAdapter<String> stateAdapter;

    /**
     * -1 means add mode; any other value is a position in the saved address list to edit.
     */
    int selectedIndex = -1;

    @Override
    protected void bindViews() {
        super.bindViews();
        menuButton.setImageResource(R.drawable.ic_arrow_back_black_24dp);
    }

    @Override
    public void onClick(View view) {
        // Dialog OK taps return early so they never reach validation or saving.
        if (view.getId() == R.id.btnDialogOk) {
            AppUtils.dismissCurrentDialog();
            return;
        }

        if (view.getId() == R.id.footer_btn) {
            String errorMessage = validateFields();
            Context context = view.getContext();
            // A non-null message is the first missing field, so an alert is shown and nothing is
            // saved.
            if (errorMessage != null) {
                AppUtils.createAlertDialog(context, "Alert", errorMessage, "Ok").show();
            } else {
                saveAddress(context);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitles("Add Delivery Address", null);
        setMode(ActionBarMode.None);

        // Read before initViews, which sets the button label and prefills the form from this
        // value.
        this.selectedIndex = getIntent().getIntExtra("selectedIndex", -1);

        initViews();
    }

    public void showPopUp(View v) {
        // Works as a toggle: a showing popup is closed and cleared. If a popup object exists but
        // is not showing, nothing happens on this call.
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                 popupWindow.dismiss();
                 popupWindow = null;
            }
        } else {
            LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater.inflate(R.layout.floating_list, null);

            Display display = getWindowManager().getDefaultDisplay();
            int width = display.getWidth();
            int height = display.getHeight();

            // With more than five states the list is capped at half the screen height and scrolls;
            // otherwise it wraps its content. On a 1080-pixel-wide screen the width is 1080 / 1.5
            // = 720 in both cases.
            if (Constants.stateNames.length > 5) {
                popupWindow = new PopupWindow(popupView,(int)(width/1.5), height/2);
            } else {
                popupWindow = new PopupWindow(popupView,(int)(width/1.5),ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            popupWindow.update();

            popupWindow.setTouchInterceptor(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    // A touch outside the popup closes it and clears the field so the next tap
                    // opens a new one.
                    if(event.getAction() == MotionEvent.ACTION_OUTSIDE){
                        popupWindow.dismiss();
                        popupWindow = null;
                        return true;
                    }
                    return false;
                }
            });

            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            popupWindow.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NEEDED);

            ListView groupList = popupView.findViewById(R.id.groupList);
            groupList.setAdapter(stateAdapter);

            groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    popupWindow.dismiss();
                    popupWindow = null;
                    // The list shows stateNames but the field receives stateCodes at the same
                    // position, so both arrays must have the same order and stateCodes must be at
                    // least as long.
                    stateEditText.setText(Constants.stateCodes[position]);
                }
            });

            popupWindow.showAsDropDown(stateEditText, 0, 0);

        }

    }

    EditText nameEditText;
    EditText phoneEditText;
    EditText addressLine1EditText;
    EditText addressLine2EditText;
    EditText cityEditText;
    EditText zipcodeEditText;
    EditText stateEditText;

    public void initViews() {
        LayoutInflater layoutInflater = getLayoutInflater();
        // The form is inflated into the base container, and only after addView do the findViewById
        // lookups below find its fields.
        LinearLayout parent = findViewById(R.id.base_container);
        ViewGroup addressFormView = (ViewGroup)layoutInflater.inflate(R.layout.activity_add_address, null);
        parent.addView(addressFormView);

        nameEditText = findViewById(R.id.nameText);

        phoneEditText = findViewById(R.id.phoneText);
        // From Lollipop on, numbers are formatted with US rules; older versions use the watcher's
        // default.
        phoneEditText.addTextChangedListener((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? new PhoneNumberFormattingTextWatcher("US") : new PhoneNumberFormattingTextWatcher());

        addressLine1EditText = findViewById(R.id.addressLine1);
        addressLine2EditText = findViewById(R.id.addressLine2);

        cityEditText = findViewById(R.id.cityText);

        zipcodeEditText = findViewById(R.id.zipcodeText);

        stateEditText = findViewById(R.id.stateText);
        stateAdapter = new ArrayAdapter<>(this, R.layout.state, R.id.stateText, Constants.stateNames);
        stateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard before the state list drops down below the field.
                InputMethodManager inputManager = (InputMethodManager) AddAddressActivity.this.
                        getSystemService(Context.INPUT_METHOD_SERVICE);

                inputManager.hideSoftInputFromWindow(AddAddressActivity.this.
                                getCurrentFocus().getWindowToken(),
                        0);

                showPopUp(view);
            }
        });

        // The edit index chooses the label: "Save" when adding, "Update" when editing.
        footerButton.setText(selectedIndex == -1 ? "Save" : "Update");
        footerButton.setOnClickListener(this);

        if (selectedIndex != -1) {
            fillFields();
        }

    }

    /**
     * selectedIndex must be a valid position in UserSession.savedAddresses.
     */
    void fillFields() {
        // The same index is later used to remove an entry from the account's JSON address array in
        // saveAddress, so both lists are expected to be in the same order.
        Address address = UserSession.savedAddresses.get(selectedIndex);
        nameEditText.setText(address.getName());
        addressLine1EditText.setText(address.getAddressLine1());
        addressLine2EditText.setText(address.getAddressLine2());
        cityEditText.setText(address.getCity());
        stateEditText.setText(address.getState());
        zipcodeEditText.setText(address.getZipcode());
        phoneEditText.setText(address.getPhone());
    }

    void saveAddress(Context context) {
        // A user who is not logged in is sent to the login screen and nothing is changed.
        if (ApiClient.isNotLoggedIn()) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }

        // removed current item
        if (selectedIndex != -1) {
            try {
                JSONArray array = AppUtils.removeJsonItem(ParseUserAccount.getCurrentUser().getAddresses(), selectedIndex);
                ParseUserAccount.getCurrentUser().setAddresses(array);
            } catch (Exception ex) {
                ex.printStackTrace();
                AppUtils.createAlertDialog(context, "", "This operation could not be completed", "Ok").show();
                return;
            }
        }

        String name = nameEditText.getText().toString().trim();
        String phone = phoneEditText.getText().toString().trim();
        String address1 = addressLine1EditText.getText().toString().trim();
        String address2 = addressLine2EditText.getText().toString().trim();
        String city = cityEditText.getText().toString().trim();
        String state = stateEditText.getText().toString().trim();
        String zipcode = zipcodeEditText.getText().toString().trim();


        Address address = new Address(name, phone, address1, address2, city, state, zipcode);

        JSONObject jsonObject = address.toJson();
        // If the address cannot be turned into JSON, nothing is saved and no message is shown.
        if (jsonObject != null) {

            ParseUserAccount userAccount = ParseUserAccount.getCurrentUser();

            LoadingDialog loadingDialog = LoadingDialog.show(context, "", false, false, null);
            // An account with no address array yet gets a new array holding only this address.
            if (userAccount.getAddresses() == null) {
                userAccount.setAddresses(new JSONArray().put(jsonObject));
            } else {
                JSONArray jsonArray = userAccount.getAddresses();
                jsonArray.put(jsonObject);

                userAccount.setAddresses(jsonArray);
            }

            userAccount.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    // The loading dialog shown before the save is closed on both success and
                    // failure.
                    loadingDialog.dismiss();
                    if (e != null) {
                        // The failed attempt's address change is dropped, so a retry starts again
                        // from the saved addresses.
                        userAccount.revert("addresses");
                        // check if it is an token expired error
                        AppUtils.createAlertDialog(context, "Error", e.getLocalizedMessage(), "Ok").show();
                        // An invalid session token also logs the user out of the session.
                        if (e.getCode() == ParseException.INVALID_SESSION_TOKEN) {
                            UserSession.logOut();
                        }
                        return;
                    }
                    // A new address is added to the session and becomes the cart's selected
                    // address. An edit calls reinsertAddress with the same index.
                    if (selectedIndex == -1) {
                        UserSession.addAddress(address);
                        CartManager.getInstance().selectedAddress = address;
                    } else {
                        UserSession.reinsertAddress(selectedIndex);
                    }
                    // RESULT_OK tells the launching screen that the address list changed.
                    setResult(RESULT_OK);
                    finish();

                }
            });
        }
    }

    public String validateFields() {
        String name = nameEditText.getText().toString().trim();

        if (name.isEmpty()) {
            return Constants.nameRequiredMessage;
        }

        String phone = phoneEditText.getText().toString().trim();
        if (phone.isEmpty()) {
            return Constants.phoneRequiredMessage;
        }

        String addressLine1 = addressLine1EditText.getText().toString().trim();
        if (addressLine1.isEmpty()) {
            return Constants.addressRequiredMessage;
        }

        String city = cityEditText.getText().toString().trim();
        if (city.isEmpty()) {
            return Constants.cityRequiredMessage;
        }

        String state = stateEditText.getText().toString().trim();
        if (state.isEmpty()) {
            return Constants.stateRequiredMessage;
        }

        String zipcode = zipcodeEditText.getText().toString().trim();
        if (zipcode.isEmpty()) {
            return Constants.zipcodeRequiredMessage;
        }

        return null;
    }
}
