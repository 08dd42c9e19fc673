/*
 * Lets a signed-in user confirm their name and add a phone number on the account held in
 * UserSession.currentUser, then saves it through Parse. init fills the form from that user and
 * from the session avatar, and shows the email read-only. The footer button runs saveProfile,
 * which validates the fields, writes name and phone into the shared user object and saves it in
 * the background. On success a dialog offers to close the screen; on failure the error is shown,
 * and an invalid session token also logs the user out.
 */
package com.wl.usrapp;

import app.order.ParseUserAccount;
import app.order.UserSession;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.parse.ParseException;
import com.parse.SaveCallback;

import app.backend.AppUtils;

import com.bumptech.glide.Glide;

import app.dialogs.LoadingDialog;

import app.config.Constants;

import freshbytes.sliceeat.R;

public class ProvidePhoneNumber extends BaseActionBarActivity{

    EditText nameInput,emailInput,phoneInput;
    /**
     * Read when the activity is constructed; saveProfile changes this same object in place before
     * saving it.
     */
    ParseUserAccount user = UserSession.currentUser;

    private void init() {
        LinearLayout parentLayout = (LinearLayout) findViewById(R.id.base_container);
        // The form is inflated into the container supplied by the base class, so it must be added
        // before the findViewById calls below or they return null.
        parentLayout.addView(getLayoutInflater().inflate(R.layout.activity_socail_login, null));
        // Clicks go to this activity's onClick, which reacts only to footer_btn.
        footerButton.setOnClickListener(this);

        nameInput = (EditText) findViewById(R.id.nameSocialLoginEdtTxt);
        phoneInput = (EditText) findViewById(R.id.phoneNumberSocailEdtTxt);
        emailInput = (EditText) findViewById(R.id.emailSocailLoginEdtTxt);

        ImageView profilePicture = (ImageView) findViewById(R.id.profilePicImageVw);
        ImageView icon=(ImageView) findViewById(R.id.socailIcon);
        nameInput.setText(user.getName());
        emailInput.setText(user.getEmail());
        // The email comes from the account and cannot be edited here, yet validateInput still
        // requires it to be non-blank.
        emailInput.setEnabled(false);

        //Phone Number
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and later, numbers are formatted with the US convention explicitly; the
            // older constructor uses the default locale's country.
            phoneInput.addTextChangedListener(new PhoneNumberFormattingTextWatcher("US"));
        }
        else {
            phoneInput.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        }

        // Profile Picture
        String url= UserSession.getAvatarUrl();
        Glide.with(context).load(url).placeholder(R.drawable.com_facebook_profile_picture_blank_portrait).into(profilePicture);
        // Any provider other than the Google constant gets the second icon.
        if(UserSession.getAuthProvider().equals(Constants.GOOGLE_PROVIDER)){
            icon.setBackgroundResource(R.drawable.google_logo);
        }else {
            icon.setBackgroundResource(R.drawable.com_facebook_favicon_blue);
        }
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        // The menu button is hidden and disabled on this screen; onStop re-enables it but leaves
        // it GONE.
        menuButton.setVisibility(View.GONE);
        menuButton.setEnabled(false);
    }
    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.footer_btn) {
            saveProfile();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitles(null, null);
        setMode(ActionBarMode.None);
        setFooterText("Save");
        init();
    }

    @Override
    protected void onStop() {
        super.onStop();
        menuButton.setEnabled(true);
    }

    /**
     * "Ok" closes the screen; "Cancel" only dismisses the dialog and keeps the user on the form.
     */
    void showUpdatedDialog() {
        new AlertDialog.Builder(this)
                .setTitle("")
                .setMessage("User detail updated.")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }

                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    void saveProfile(){
        String error = validateInput();
        if(error != null) {
            AppUtils.createAlertDialog(context, "Alert!", error, "Ok").show();
            return;
        }

        // The loading dialog is dismissed in the save callback on both success and failure.
        final LoadingDialog dialog = LoadingDialog.show(context, "", false, false, null);
        user.setName(nameInput.getText().toString());
        // Name and phone are set on the user before saving, so after a failed save the local
        // object still holds the new values.
        user.setPhoneNumber(phoneInput.getText().toString());
        user.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                dialog.dismiss();
                if(e == null) {
                    showUpdatedDialog();
                } else {
                    AppUtils.createAlertDialog(context, "Alert!", e.getLocalizedMessage(), "Ok").show();
                    // Shown after the alert: an expired or invalid session signs the user out.
                    if(e.getCode() == ParseException.INVALID_SESSION_TOKEN) UserSession.logOut();
                }
            }
        });
    }

    /**
     * Checks name, email and phone in that order and returns the message for the first one that is
     * blank after trimming, or null when all three have text; for example a name of "   " and an
     * empty phone gives "Please enter name".
     */
    String validateInput(){
        if(nameInput.getText().toString().trim().length() == 0) {
            return "Please enter name";
        }

        //email
        if (emailInput.getText().toString().trim().length() == 0) {
            return "Please enter your email id";
        }

        if (phoneInput.getText().toString().trim().length() == 0) {
            return "please enter mobile number";
        }
        return null;
    }


}
