/*
 * Signs a user in by email and password through Parse, by Facebook or by Google, and closes itself
 * once a session exists. onCreate stores the context and creates the SessionStore before init.
 * init wires the buttons, loads the logo, prefills the last used email and builds the
 * GoogleApiClient, which onStart and onStop connect and disconnect. Google's sign-in result
 * returns through onActivityResult under RC_SIGN_IN, and every other result goes to
 * ParseFacebookUtils. Facebook and Google logins end in UserSession callbacks that finish, go to
 * phone-number entry or open social-account connection. onResume finishes the screen whenever
 * Parse already has a current user.
 */
package com.wl.usrapp;

import app.order.OrderConfig;
import app.order.ParseUserAccount;
import app.order.UserSession;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.Auth;

import com.google.android.gms.auth.api.signin.GoogleSignInResult;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.parse.GetCallback;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.facebook.ParseFacebookUtils;

import com.bumptech.glide.Glide;

import app.backend.AppUtils;
import app.backend.DialogHelper;
import app.backend.EmailValidator;
import app.backend.SessionStore;

import com.google.android.gms.common.ConnectionResult;

import app.dialogs.LoadingDialog;

import freshbytes.sliceeat.R;

import app.callback.LoginCallback;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {

    String TAG = LoginActivity.class.getSimpleName();
    EditText emailEdit;
    EditText passwordEdit;

    TextView forgetPasswordText;
    Button facebookButton;
    SessionStore userSession;
    Context context;
    private GoogleApiClient googleApiClient;
    /**
     * This request code marks the Google sign-in result in onActivityResult.
     */
    private int RC_SIGN_IN = 100;

    /**
     * context must already be set because the listeners and Glide use it, which is why onCreate
     * assigns it first. Glide shows the bundled logo until the remote logo loads.
     */
    private void init(){
        TextView signUpTxtVw = (TextView) findViewById(R.id.signUpTxtVw);
        signUpTxtVw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,SignUpActivity.class);
                startActivity(intent);
            }
        });

        emailEdit = (EditText) findViewById(R.id.emailLoginEdtTxt);
        passwordEdit = (EditText) findViewById(R.id.passwordLoginEdtTxt);
        facebookButton = (Button) findViewById(R.id.facebookBtn);
        forgetPasswordText = (TextView) findViewById(R.id.forgetPasswordTxtVw);

        facebookButton.setOnClickListener(this);
        forgetPasswordText.setOnClickListener(this);

        Button btnLogin = (Button) findViewById(R.id.loginBtn);
        btnLogin.setOnClickListener(this);

        ImageView logoImageVw = (ImageView)findViewById(R.id.logoImageVw);
        Glide.with(context).load(OrderConfig.getLogoUrl()).placeholder(R.drawable.ic_fresh_bytes_logo).into(logoImageVw);

        // Prefills the email that onLoginSuccess saved after the last successful password login.
        emailEdit.setText(userSession.getUserEmail());

        setupGoogleSignIn();
    }

    /**
     * Nothing is sent unless validation passes. Both fields are trimmed before going to Parse. The
     * loading dialog is dismissed first in the callback, and a failure shows the exception
     * message.
     */
    private void attemptLogin(){

        if(!validateInputs()){
            return;
        }

        final LoadingDialog dialog = LoadingDialog.show(this,"", false, false, null);

        ParseUser.logInInBackground(emailEdit.getText().toString().trim(), passwordEdit.getText().toString().trim(), new LogInCallback() {
            @Override

            public void done(ParseUser user, ParseException e) {
                dialog.dismiss();
                if(e == null)
                {
                   onLoginSuccess();
                }
                else
                {
                    DialogHelper.showMessageDialog(context,e.getMessage(),false);
                }
            }
        });
    }

    private void attemptFacebookLogin(){
        final LoadingDialog dialog =LoadingDialog.show(this,"",false,false,null);
        // Every callback dismisses the loading dialog first. Phone-required goes to phone entry
        // and finishes. Social-connect opens the connect screen but keeps this one. Finish closes
        // it.
        UserSession.loginWithFacebook(this, new LoginCallback() {
            @Override
            public void onFailure(String msg) {
                dialog.dismiss();
                AppUtils.createAlertDialog(context,"SignIn Failed",msg,"Ok").show();
            }

            @Override
            public void onPhoneRequired() {
                dialog.dismiss();
                goToPhoneNumber();
            }

            @Override
            public void onSocialConnect(String data) {
                dialog.dismiss();
                openSocialConnect();
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
                finish();
            }
        });
    }

    /**
     * Checks run in order: empty email, email format, then empty password. The first failure shows
     * a message and returns false. Only the format failure moves focus to the email field.
     */
    private boolean validateInputs(){

        if(emailEdit.getText().toString().trim().length() == 0){
            DialogHelper.showMessageDialog(context,"Please enter username",false);
            return false;
        }

        if(!new EmailValidator().isValid(emailEdit.getText().toString().trim())){
            DialogHelper.showMessageDialog(context,getResources().getString(R.string.invalid_email_address),false);
            emailEdit.requestFocus();
            return false;
        }
        if(passwordEdit.getText().toString().trim().length() == 0){
            DialogHelper.showMessageDialog(context,"Please enter Password",false);
            return false;
        }

        return true;
    }

    /**
     * Saves the email for the next prefill and refreshes the cached Parse user. It then starts a
     * background fetch whose errors are only printed. finish does not wait for that fetch.
     */
    private void onLoginSuccess() {
        userSession.setUserEmail(emailEdit.getText().toString().trim());
        ParseUserAccount.refreshCurrentUser();
        if(ParseUserAccount.getCurrentUser()!=null) {
            ParseUserAccount.getCurrentUser().fetchInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    if (e != null) {
                        e.printStackTrace();
                    }
                }
            });
        }
        finish();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
    }


    void openSocialConnect(){
        Intent intent = new Intent(context,ConnectSocialAccountActivity.class);
        startActivity(intent);
    }

    /**
     * Asks Google for the account email and an ID token for the configured web client id.
     * enableAutoManage ties the client to this activity and reports connection failures to
     * onConnectionFailed.
     */
    void setupGoogleSignIn(){

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(getString(R.string.default_web_client_id))
                .build();

        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this,this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        ((Button) findViewById(R.id.google_sign_in)).setOnClickListener(this);
    }

    void goToPhoneNumber(){

        Intent intent = new Intent(context,ProvidePhoneNumber.class);
        startActivity(intent);
        finish();
    }

    private void startGoogleSignIn(){
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        // The result comes back through onActivityResult with RC_SIGN_IN.
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * A successful Google account is passed to UserSession, with the same outcomes as the Facebook
     * path but no loading dialog. A failure prints the status and shows its message.
     */
    private void handleGoogleResult(GoogleSignInResult result) {

        if (result.isSuccess()) {

            UserSession.loginWithGoogle(result.getSignInAccount(), new LoginCallback() {
                @Override
                public void onFailure(String msg) {
                    System.err.println("SignIn error:" + msg);
                    AppUtils.createAlertDialog(context,"SignIn Failed",msg,"Ok").show();
                }

                @Override
                public void onPhoneRequired() {
                    goToPhoneNumber();
                }

                @Override
                public void onSocialConnect(String redirect) {
                    openSocialConnect();
                }

                @Override
                public void onFinish() {
                    finish();
                }
            });

        } else {
            System.out.println("SignIn Failed: " + result.getStatus().getStatusMessage() + " statusCode: " + result.getStatus().getStatusCode() + " appId: example.orderapp");
            AppUtils.createAlertDialog(this,"SignIn Failed",result.getStatus().getStatusMessage(),"Ok").show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleGoogleResult(result);
        } else {
            // Any other request code is handed to ParseFacebookUtils, which completes the Facebook
            // login started in attemptFacebookLogin.
            ParseFacebookUtils.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.loginBtn: {
                attemptLogin();
            }
            break;

            case R.id.facebookBtn: {
                attemptFacebookLogin();
            }
            break;

            case R.id.forgetPasswordTxtVw: {
                // Login is finished here, and the reset screen starts a new LoginActivity when the
                // user goes back to sign in.
                Intent intent = new Intent(context, ForgetPasswordActivity.class);
                startActivity(intent);
                finish();
            }
            break;

            case R.id.google_sign_in:{
                startGoogleSignIn();
            }
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        userSession = new SessionStore(App.getAppContext());
        setContentView(R.layout.activity_login);
        init();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Connecting in onStart and disconnecting in onStop keeps the Google client alive only
        // while the screen is visible.
        googleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        googleApiClient.disconnect();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A user signed in on another screen started from here closes this one when it comes back
        // to the front.
        if(ParseUserAccount.getCurrentUser()!=null){
            finish();
        }
    }
}
