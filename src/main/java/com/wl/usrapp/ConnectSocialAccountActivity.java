/*
 * Lets a user whose social sign-in matched an existing account prove ownership with that account's
 * password, then links the social sign-in to it. onCreate fills the shared base layout and
 * prefills the e-mail from the session. The footer button runs link, which signs in through Parse
 * and, on success, asks UserSession to link, then refreshes the cached user and closes.
 */
package com.wl.usrapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.parse.ParseUser;
import com.parse.facebook.ParseFacebookUtils;

import app.backend.AppUtils;
import app.dialogs.LoadingDialog;
import app.order.ParseUserAccount;
import app.order.UserSession;
import freshbytes.sliceeat.R;

/**
 * A social sign-in whose e-mail already belongs to a password account: the user signs in with
 * that account's password, and the social sign-in is linked to it.
 */
public class ConnectSocialAccountActivity extends BaseActionBarActivity {
    private EditText emailInput;
    private EditText passwordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((LinearLayout) findViewById(R.id.base_container)).addView(getLayoutInflater().inflate(R.layout.activity_connect_social, null));
        setTitles("Link Account", null);
        setMode(ActionBarMode.None);
        setFooterText("Link Account");
        footerButton.setOnClickListener(this);
        ((TextView) findViewById(R.id.connectSocialMessage)).setText("An account with this e-mail already exists. "
                + "Enter its password to sign in and link your " + UserSession.getAuthProvider() + " sign-in to it.");
        emailInput = (EditText) findViewById(R.id.connectEmailEdtTxt);
        passwordInput = (EditText) findViewById(R.id.connectPasswordEdtTxt);
        String email = UserSession.getSocialEmail();
        emailInput.setText(email);
        // The e-mail field is editable only when the session has no social e-mail to prefill.
        emailInput.setEnabled(email == null);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.footer_btn) {
            link();
        }
    }

    private void link() {
        String email = emailInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        // Both fields are trimmed, so input made only of whitespace counts as empty and is
        // rejected before any network call.
        if (email.isEmpty() || password.isEmpty()) {
            AppUtils.createAlertDialog(this, "Alert!", "Please enter your e-mail and password", "Ok").show();
            return;
        }
        // The dialog is dismissed on every path below: a sign-in error, or once linking finishes
        // either way.
        final LoadingDialog dialog = LoadingDialog.show(this, "", false, false, null);
        ParseUser.logInInBackground(email, password, (user, e) -> {
            if (e != null) {
                dialog.dismiss();
                AppUtils.createAlertDialog(this, "Error!", e.getMessage(), "Ok").show();
                return;
            }
            // Linking runs only after a successful sign-in because it needs the signed-in user; on
            // failure the activity stays open so the user can retry.
            UserSession.linkSocialAccount(this, user, linkError -> {
                dialog.dismiss();
                if (linkError != null) {
                    AppUtils.createAlertDialog(this, "Error!", linkError.getMessage(), "Ok").show();
                } else {
                    ParseUserAccount.refreshCurrentUser();
                    finish();
                }
            });
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on to ParseFacebookUtils, which needs them to finish a Facebook
        // login flow.
        ParseFacebookUtils.onActivityResult(requestCode, resultCode, data);
    }
}
