/*
 * Shows a password-reset screen inside the base activity's content container. Tapping the footer
 * "Send" button asks Parse to send a reset email to the typed address. The sign-in button returns
 * to the login screen. onCreate sets the title, action bar mode and footer text before calling
 * init, which inflates the layout and points both buttons at onClick, where they are told apart by
 * view id.
 */
package com.wl.usrapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;

import app.backend.AppUtils;

import app.dialogs.LoadingDialog;

import freshbytes.sliceeat.R;

public class ForgetPasswordActivity extends BaseActionBarActivity {

    EditText emailField;
    /**
     * The layout is added to base_container before the field and button are looked up, because
     * findViewById only finds views already in the hierarchy. The footer button comes from the
     * base activity and shares onClick with the sign-in button.
     */
    private void init() {
        LinearLayout baseLayout = (LinearLayout) findViewById(R.id.base_container);
        LayoutInflater inflater = getLayoutInflater();
        View forgetPwdView = inflater.inflate(R.layout.activity_forget_password, null);
        baseLayout.addView(forgetPwdView);
        emailField = (EditText) findViewById(R.id.email_forget_pwd);
        Button singInBtn = (Button) findViewById(R.id.signinForgetBtn);
        singInBtn.setOnClickListener(this);

        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.forgetPasswordLayout);
        footerButton.setOnClickListener(this);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        menuButton.setImageResource(R.drawable.ic_arrow_back_black_24dp);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId())
        {
            case R.id.signinForgetBtn:
            {
                // Finishing after starting login keeps this screen off the back stack.
                Intent intent = new Intent(context, LoginActivity.class);
                startActivity(intent);
                finish();
            }
            break;

            case R.id.footer_btn:
            {
                resetPassword();
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitles("Forget Password",null);
        setMode(ActionBarMode.None);
        setFooterText("Send");
        init();
    }

    /**
     * An empty field shows an alert and returns before any network call. Text of only spaces is
     * not empty, so it is sent as typed.
     */
    void resetPassword(){

        String email = emailField.getText().toString();
        if(email.isEmpty())
        {
            AppUtils.createAlertDialog(context,"Alert!","Please enter email id","Ok").show();
            emailField.requestFocus();
            return;
        }
        final LoadingDialog dialog = LoadingDialog.show(context,"",false,false,null);
        ParseUser.requestPasswordResetInBackground(email, new RequestPasswordResetCallback() {
            @Override
            public void done(ParseException e) {
                // The loading dialog is dismissed before either outcome is handled, so it never
                // stays up after the request ends.
                dialog.dismiss();
                if(e != null){
                    AppUtils.createAlertDialog(context,"Error!",e.getLocalizedMessage(), "Ok").show();
                }
                else
                {
                    // On success, the SIGN IN button opens login and finishes this screen, just as
                    // the sign-in button in onClick does.
                    new AlertDialog.Builder(context)
                            .setTitle("EMAIL SENT!")
                            .setMessage(getString(R.string.forget_msg2))
                            .setPositiveButton("SIGN IN", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Intent intent = new Intent(context, LoginActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }).show();
                }
            }
        });

    }
}
