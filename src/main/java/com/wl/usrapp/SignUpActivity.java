/*
 * Sign-up screen that collects name, email, password and phone, checks that none of them is empty,
 * and then creates a Parse user account in the background. The trimmed email is used as both the
 * username and the email. On success the current user is refreshed and the activity finishes; on
 * failure the error is shown in an alert. A footer line carries two clickable spans that open the
 * terms and privacy URLs from string resources, and tapping the sign-in row just finishes this
 * activity.
 */
package com.wl.usrapp;

import app.order.OrderConfig;
import app.order.ParseUserAccount;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.SignUpCallback;

import com.bumptech.glide.Glide;

import app.backend.AppUtils;

import app.dialogs.LoadingDialog;

import freshbytes.sliceeat.R;

import app.config.Constants;

public class SignUpActivity extends Activity implements View.OnClickListener {

    /**
     * Assigned in onCreate before initViews, because initViews passes it to Glide.
     */
    Context context;

    EditText phoneField;
    EditText passwordField;
    EditText emailField;
    EditText nameField;

    /**
     * Checks name, email, password and phone in that order and returns the message for the first
     * empty one; null means all four are filled. The raw text is checked without trimming, so
     * whitespace counts as content here.
     */
    private String validateInput() {
        if(nameField.getText().toString().isEmpty()){
            return Constants.nameRequiredMessage;
        }if(emailField.getText().toString().isEmpty()){
            return Constants.emailRequired;
        }if(passwordField.getText().toString().isEmpty()){
            return Constants.passwordRequired;
        }if(phoneField.getText().toString().isEmpty()){
            return Constants.phoneRequiredMessage;
        }
        return null;
    }

    /**
     * Each span runs from the text length before the phrase was appended to the length after it,
     * so it covers exactly that phrase. The lead sentence is 48 characters, so "Terms of services"
     * spans 48 to 65. After " and", the text is 69 long, so " Privacy Policy" spans 69 to 84,
     * including its leading space.
     */
    private void setupTermsText(TextView textView) {
        SpannableStringBuilder biography = new SpannableStringBuilder();
        biography.append("By creating an account, you are agreeing to the ");

        // Append a terms action
        String terms = "Terms of services";
        biography.append(terms);
        biography.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.URL_TERMS_OF_SERVICES)));
                    startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }

            }
        }, biography.length() - terms.length(), biography.length(), 0);

        biography.append(" and");

        // Append a policies action
        String privacy = " Privacy Policy";
        biography.append(privacy);
        biography.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                try {
                    Intent browserIntent  = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.URL_POLICY_OF_PRIVACY)));
                    startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }, biography.length() - privacy.length(), biography.length(), 0);

        biography.append(" of Example Eats");

        // Set the text view's text
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(biography, TextView.BufferType.SPANNABLE);
    }

    private void initViews() {
        TextView termsTextView = (TextView) findViewById(R.id.signUpHyperLinksTxtVw);
        setupTermsText(termsTextView);
        LinearLayout signInLayout = (LinearLayout) findViewById(R.id.sign_in_ll);
        signInLayout.setOnClickListener(this);
        Button signUpButton = (Button) findViewById(R.id.signUpBtn);
        signUpButton.setOnClickListener(this);

        ImageView imgVw_logo  = (ImageView) findViewById(R.id.logoImageVw);
        Glide.with(context)
                .load(OrderConfig.getLogoUrl())
                .placeholder(R.drawable.ic_fresh_bytes_logo)
                .into(imgVw_logo);

        phoneField = (EditText) findViewById(R.id.phoneNumberSignupEdtTxt);
        passwordField = (EditText) findViewById(R.id.passwordSignupEdtTxt);
        emailField = (EditText) findViewById(R.id.emailSignupEdtTxt);
        nameField = (EditText) findViewById(R.id.nameRegisterEdtTxt);
        // From API 21 on, numbers are formatted with US rules. Earlier versions use the formatter
        // for the device's default locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            phoneField.addTextChangedListener(new PhoneNumberFormattingTextWatcher("US"));
        } else {
            phoneField.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        }
    }

    /**
     * Validation failures stop here with an alert. The fields are trimmed only when copied into
     * the account, after validation has already passed.
     */
    private void signUp() {
        String validateStatus = validateInput();
        if (validateStatus != null) {
            AppUtils.createAlertDialog(context, "Alert!", validateStatus, "Ok").show();
            return;
        }
        final LoadingDialog loading = LoadingDialog.show(context, "", false, false, null);
        ParseUserAccount user = new ParseUserAccount();
        user.setUsername(this.emailField.getText().toString().trim());
        user.setEmail(this.emailField.getText().toString().trim());
        user.setPassword(this.passwordField.getText().toString().trim());
        user.setName(this.nameField.getText().toString().trim());
        user.setPhoneNumber(this.phoneField.getText().toString().trim());

        // The callback runs when the background sign-up completes, and it always dismisses the
        // loading dialog first.
        user.signUpInBackground(new SignUpCallback() {
            public void done(ParseException parseException) {
                loading.dismiss();
                if (parseException == null) {
                    ParseUserAccount.refreshCurrentUser();
                    SignUpActivity.this.finish();
                } else {
                    AppUtils.createAlertDialog(SignUpActivity.this.context, "Alert!", parseException.getLocalizedMessage(), "Ok").show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.signUpBtn:
                signUp();
                break;
            case R.id.sign_in_ll:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        context = this;
        initViews();
    }

}
