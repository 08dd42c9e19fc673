/*
 * Runs the account screen inside the drawer layout: a fixed list of account rows, a
 * sign-in/sign-out button, and edit-mode hooks that switch the adapter's mode. On resume with a
 * signed-in user, it shows a loading dialog, loads saved cards, reloads saved addresses and
 * refreshes the rows. The button label always follows whether a current user exists. The button's
 * own text decides its action, so updateLoginButton and handleLoginLogout must use the same
 * labels.
 */
package com.wl.usrapp;

import app.backend.AppUtils;
import app.backend.BackendService;
import app.order.ParseUserAccount;
import app.order.UserSession;

import app.adapters.MyAccountAdapter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import app.dialogs.LoadingDialog;

import freshbytes.sliceeat.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.config.Constants;
import app.config.ThemeColors;

import app.callback.ResultCallback;

public class MyAccountActivity extends BaseActionBarActivity {

    /**
     * Bound to the main looper so that runnables posted from the card-loading callback run on the
     * UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    Button loginButton;
    ListView accountList;
    MyAccountAdapter accountAdapter;
    /**
     * The order of these constants sets the row order the adapter shows.
     */
    private String[] accountItems = new String[]{Constants.ACCOUNT_INFO, Constants.DELIVERY_ADDRESSES, Constants.PAYMENT_CARDS, Constants.NOTIFICATIONS, Constants.PRIVACY_POLICY, Constants.TERMS_OF_SERVICE};

    private void setupViews() {
        loginButton = (Button) findViewById(R.id.login_btn);
        loginButton.setOnClickListener(this);
        loginButton.setBackgroundColor(ThemeColors.primaryColor);
        accountList = (ListView) findViewById(R.id.my_account);
        final List<String> items = Arrays.asList(accountItems);
        accountAdapter = new MyAccountAdapter(context, items);
        accountList.setAdapter(accountAdapter);

        accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each branch compares against indexOf on the same list, so a row's action follows
                // its label, not a fixed position.
                if (position == items.indexOf(Constants.ACCOUNT_INFO))
                    openEditProfile();
                else if (position == items.indexOf(Constants.NOTIFICATIONS))
                    ;
                else if (position == items.indexOf(Constants.PRIVACY_POLICY))
                    openPrivacyPolicy();
                else if (position == items.indexOf(Constants.TERMS_OF_SERVICE))
                    openTermsOfService();
            }

        });
    }

    private void fetchAccountData() {
        // With no session token there is nothing to load, so no dialog is shown either.
        if (ParseUserAccount.getCurrentUser().getSessionToken() == null)
            return;

        final LoadingDialog dialog = LoadingDialog.show(context, "", false, false, null);
        BackendService.loadCards(new ResultCallback() {
            @Override
            public void onResult(ArrayList<String> payload, final String error) {
                // The dialog is dismissed and the rows and button are refreshed even when an error
                // alert is shown.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        if (error != null)
                            AppUtils.createAlertDialog(context, "Error!", error, "Ok").show();
                        accountAdapter.notifyDataSetChanged();
                        updateLoginButton();
                    }
                });
            }
        });
    }

    void openEditProfile() {
        // Opens only when there is a current user; otherwise the tap does nothing.
        if (ParseUserAccount.getCurrentUser() != null) {
            Intent i = new Intent(this, EditProfileActivity.class);
            startActivity(i);
        }
    }

    void openPrivacyPolicy() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getString(R.string.URL_POLICY_OF_PRIVACY)));
        startActivity(intent);
    }

    void openTermsOfService() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getString(R.string.URL_TERMS_OF_SERVICES)));
        startActivity(intent);
    }

    @Override
    public void onEditEnd() {
        List<String> items = Arrays.asList(accountItems);
        // Leaving edit mode resets the adapter with the same items and the flag false; onEditStart
        // passes true instead.
        accountAdapter.setItems(false, items);
    }

    @Override
    public void onEditStart() {
        List<String> items = Arrays.asList(accountItems);
        accountAdapter.setItems(true, items);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_btn:
                handleLoginLogout();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The drawer layout must be set before the toolbar, stub and drawer lookups.
        setContentView(R.layout.drawer00base);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);

        ViewStub stub = (ViewStub) findViewById(R.id.includeBase);
        stub.setLayoutResource(R.layout.my_account_screen);
        stub.inflate();

        ListView drawerList = (ListView) findViewById(R.id.left_drawer);
        setupDrawer(drawerList, "MyAccount");

        setupViews();
        setMode(ActionBarMode.Edit);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cards and addresses load only for a signed-in user, but the button label is refreshed in
        // both cases.
        if (ParseUserAccount.getCurrentUser() != null) {
            fetchAccountData();
            UserSession.loadSavedAddresses();
        }
        updateLoginButton();
    }

    public void updateLoginButton() {
        loginButton.setText(ParseUserAccount.getCurrentUser() == null ? "SIGN IN" : "SIGN OUT");
        accountAdapter.notifyDataSetChanged();
    }

    public void openPaymentCards() {
        Intent i = new Intent(context, PaymentCardListActivity.class);
        startActivity(i);
    }

    void handleLoginLogout() {
        // The choice reads the label set by updateLoginButton. SIGN IN opens the login screen with
        // comingFrom set to MyAccount.
        if (loginButton.getText().toString().equalsIgnoreCase("SIGN IN")) {
            Intent i = new Intent(context, LoginActivity.class);
            i.putExtra("comingFrom", "MyAccount");
            startActivity(i);
        } else {
            // Sign-out clears the session and the stored payment options, then the label flips
            // back to SIGN IN.
            UserSession.logOut();
            UserSession.clearPaymentOptions();
            updateLoginButton();
        }
    }

}
