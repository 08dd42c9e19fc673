/*
 * Reuses the phone-number form to edit the signed-in user's profile, turning its menu button into
 * a back arrow and prefilling the current phone number.
 */
package com.wl.usrapp;

import android.os.Bundle;
import android.view.View;

import app.order.ParseUserAccount;
import freshbytes.sliceeat.R;

/**
 * The signed-in user's name and phone number, on the same form a social sign-in fills in, with
 * the way back open and no social account shown.
 */
public class EditProfileActivity extends ProvidePhoneNumber {
    {
        // An instance initializer, so user is already set when the inherited onCreate and
        // bindViews run.
        user = ParseUserAccount.getCurrentUser();
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        menuButton.setImageResource(R.drawable.ic_arrow_back_black_24dp);
        menuButton.setVisibility(View.VISIBLE);
        menuButton.setEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitles("Edit Profile", null);
        findViewById(R.id.socailIcon).setVisibility(View.GONE);
        phoneInput.setText(user.getPhoneNumber());
    }
}
