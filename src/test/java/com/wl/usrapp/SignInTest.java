package com.wl.usrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.parse.ParseUser;
import com.parse.facebook.ParseFacebookUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.TestServer;
import app.config.Constants;
import app.order.ParseUserAccount;
import app.order.UserSession;
import freshbytes.sliceeat.R;

/** Jobs 10-13: sign in, sign up, password reset and the Facebook/Google sign-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void server() throws Exception {
        TestServer.startFresh();
    }

    static Intent nextStarted() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        TestServer.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** The text of the dialog on screen: an alert's message or the app's message dialog. */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog.findViewById(android.R.id.message);
        return (text != null ? text : (TextView) dialog.findViewById(R.id.txtDialogMessage)).getText().toString();
    }

    /** Clicks and idles until a new dialog (not the loading one) is on screen; returns its text. */
    static String clickForDialog(Activity activity, int id) throws InterruptedException {
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(id).performClick();
        TestServer.await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof app.dialogs.LoadingDialog));
        return dialogText();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private LoginActivity signInScreen(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.emailLoginEdtTxt, email);
        type(login, R.id.passwordLoginEdtTxt, password);
        return login;
    }

    @Test
    public void signInRemembersTheEmail() throws Exception {
        String email = TestServer.signUp("Ann Lee", "5125550100").getEmail();
        UserSession.logOut();
        LoginActivity login = signInScreen(email, "secret1");
        login.findViewById(R.id.loginBtn).performClick();
        TestServer.await(login::isFinishing);
        assertEquals(email, ParseUserAccount.getCurrentUser().getEmail());
        assertEquals(email, UserSession.currentUser.getEmail());

        UserSession.logOut();
        assertEquals(email, ((EditText) signInScreen(email, "").findViewById(R.id.emailLoginEdtTxt)).getText().toString());
    }

    @Test
    public void signInChecksTheFieldsAndShowsTheServersAnswer() throws Exception {
        String email = TestServer.signUp("Ann Lee", "5125550100").getEmail();
        UserSession.logOut();
        assertEquals("Please enter username", clickForDialog(signInScreen("", "x"), R.id.loginBtn));
        assertEquals("Please enter a valid email address.", clickForDialog(signInScreen("ann@", "x"), R.id.loginBtn));
        assertEquals("Please enter Password", clickForDialog(signInScreen(email, " "), R.id.loginBtn));
        LoginActivity login = signInScreen(email, "wrong");
        assertEquals("Invalid username/password.", clickForDialog(login, R.id.loginBtn));
        assertFalse(login.isFinishing());
        assertNull(ParseUserAccount.getCurrentUser());

        login.findViewById(R.id.signUpTxtVw).performClick();
        assertEquals(SignUpActivity.class.getName(), nextStarted().getComponent().getClassName());
        login.findViewById(R.id.forgetPasswordTxtVw).performClick();
        assertEquals(ForgetPasswordActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    private SignUpActivity signUpScreen(String name, String email, String password, String phone) {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        type(signUp, R.id.nameRegisterEdtTxt, name);
        type(signUp, R.id.emailSignupEdtTxt, email);
        type(signUp, R.id.passwordSignupEdtTxt, password);
        type(signUp, R.id.phoneNumberSignupEdtTxt, phone);
        return signUp;
    }

    @Test
    public void signUpMakesTheAccountAndSignsIn() throws Exception {
        SignUpActivity signUp = signUpScreen("Bo Diaz", "bo@example.com", "secret1", "5125550111");
        signUp.findViewById(R.id.signUpBtn).performClick();
        TestServer.await(signUp::isFinishing);
        ParseUserAccount user = ParseUserAccount.getCurrentUser();
        assertEquals("bo@example.com", user.getEmail());
        assertEquals("Bo Diaz", user.getName());
        assertEquals("5125550111", stripFormat(user.getPhoneNumber()));
        assertEquals(user, UserSession.currentUser);
    }

    @Test
    public void signUpAsksForEachFieldRefusesATakenEmailAndLinksTheTerms() throws Exception {
        assertEquals(Constants.nameRequiredMessage, clickForDialog(signUpScreen("", "a@b.co", "p", "1"), R.id.signUpBtn));
        assertEquals(Constants.emailRequired, clickForDialog(signUpScreen("A", "", "p", "1"), R.id.signUpBtn));
        assertEquals(Constants.passwordRequired, clickForDialog(signUpScreen("A", "a@b.co", "", "1"), R.id.signUpBtn));
        assertEquals(Constants.phoneRequiredMessage, clickForDialog(signUpScreen("A", "a@b.co", "p", ""), R.id.signUpBtn));
        String taken = TestServer.signUp("Ann Lee", "5125550100").getEmail();
        UserSession.logOut();
        SignUpActivity signUp = signUpScreen("A", taken, "p", "5125550100");
        assertEquals("Account already exists for this username.", clickForDialog(signUp, R.id.signUpBtn));
        assertFalse(signUp.isFinishing());

        TextView terms = signUp.findViewById(R.id.signUpHyperLinksTxtVw);
        ClickableSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class);
        links[0].onClick(terms);
        assertEquals("https://example.com/terms", nextStarted().getDataString());
        links[1].onClick(terms);
        Intent privacy = nextStarted();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https://example.com/privacy", privacy.getDataString());
    }

    @Test
    public void resetSendsTheMailAndLeadsBackToSignIn() throws Exception {
        String email = TestServer.signUp("Ann Lee", "5125550100").getEmail();
        UserSession.logOut();
        ForgetPasswordActivity reset = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        assertEquals("Please enter email id", clickForDialog(reset, R.id.footer_btn));
        type(reset, R.id.email_forget_pwd, "nobody@example.com");
        assertEquals("No user found with email nobody@example.com.", clickForDialog(reset, R.id.footer_btn));
        type(reset, R.id.email_forget_pwd, email);
        assertEquals(reset.getString(R.string.forget_msg2), clickForDialog(reset, R.id.footer_btn));
        AlertDialog sent = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("SIGN IN", sent.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        sent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(reset.isFinishing());
    }

    private static Intent googleAccount(String id, String email, String name) {
        return new Intent().putExtra(GoogleSignInAccount.EXTRA_ID, id).putExtra(GoogleSignInAccount.EXTRA_EMAIL, email)
                .putExtra(GoogleSignInAccount.EXTRA_DISPLAY_NAME, name).putExtra(GoogleSignInAccount.EXTRA_ID_TOKEN, "idtok-" + id);
    }

    /** Taps Google sign-in and answers the sign-in screen with result. */
    private LoginActivity googleSignIn(Intent result) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.google_sign_in).performClick();
        Intent signIn = nextStarted();
        assertEquals(GoogleSignInApi.ACTION_SIGN_IN, signIn.getAction());
        shadowOf(login).receiveResult(signIn, result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
        return login;
    }

    @Test
    public void aNewGoogleUserGivesAPhoneNumberAndNextTimeIsDone() throws Exception {
        googleSignIn(googleAccount("g-1", "gus@example.com", "Gus Ray"));
        Intent next = nextStarted();
        assertEquals(ProvidePhoneNumber.class.getName(), next.getComponent().getClassName());
        ProvidePhoneNumber phone = Robolectric.buildActivity(ProvidePhoneNumber.class, next).setup().get();
        assertEquals("Gus Ray", ((EditText) phone.findViewById(R.id.nameSocialLoginEdtTxt)).getText().toString());
        EditText email = phone.findViewById(R.id.emailSocailLoginEdtTxt);
        assertEquals("gus@example.com", email.getText().toString());
        assertFalse(email.isEnabled());
        assertEquals("please enter mobile number", clickForDialog(phone, R.id.footer_btn));
        type(phone, R.id.phoneNumberSocailEdtTxt, "5125550122");
        assertEquals("User detail updated.", clickForDialog(phone, R.id.footer_btn));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.await(phone::isFinishing);

        UserSession.logOut();
        LoginActivity login = googleSignIn(googleAccount("g-1", "gus@example.com", "Gus Ray"));
        TestServer.await(login::isFinishing);
        assertEquals("5125550122", stripFormat(ParseUserAccount.getCurrentUser().getPhoneNumber()));
        assertEquals("google", UserSession.getAuthProvider());
    }

    private static String stripFormat(String phone) {
        return phone.replaceAll("\\D", "");
    }

    @Test
    public void aFailedSignInSaysSo() throws Exception {
        googleSignIn(null);
        TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals("SignIn Failed", title.getText().toString());
    }

    @Test
    public void aFacebookEmailOfAPasswordAccountIsLinkedToItWithThePassword() throws Exception {
        String email = TestServer.signUp("Ann Lee", "5125550100").getEmail();
        UserSession.logOut();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.facebookBtn).performClick();
        Intent facebook = nextStarted();
        assertEquals(ParseFacebookUtils.ACTION_LOGIN, facebook.getAction());
        Intent account = new Intent().putExtra(ParseFacebookUtils.EXTRA_PREFIX + "id", "fb-7")
                .putExtra(ParseFacebookUtils.EXTRA_PREFIX + "access_token", "fbtok")
                .putExtra(ParseFacebookUtils.EXTRA_PREFIX + "expiration_date", "2099-01-01T00:00:00.000Z")
                .putExtra(ParseFacebookUtils.EXTRA_PREFIX + "email", email)
                .putExtra(ParseFacebookUtils.EXTRA_PREFIX + "name", "Ann Lee");
        shadowOf(login).receiveResult(facebook, Activity.RESULT_OK, account);
        Intent next = nextStarted();
        assertEquals(ConnectSocialAccountActivity.class.getName(), next.getComponent().getClassName());

        ConnectSocialAccountActivity connect = Robolectric.buildActivity(ConnectSocialAccountActivity.class, next).setup().get();
        type(connect, R.id.connectEmailEdtTxt, email);
        type(connect, R.id.connectPasswordEdtTxt, "secret1");
        connect.findViewById(R.id.footer_btn).performClick();
        Intent again = nextStarted();
        assertEquals(ParseFacebookUtils.ACTION_LOGIN, again.getAction());
        shadowOf(connect).receiveResult(again, Activity.RESULT_OK, account);
        TestServer.await(connect::isFinishing);
        assertEquals(email, ParseUserAccount.getCurrentUser().getEmail());

        // the linked Facebook account now signs in to it
        UserSession.logOut();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.facebookBtn).performClick();
        shadowOf(login).receiveResult(nextStarted(), Activity.RESULT_OK, account);
        TestServer.await(login::isFinishing);
        assertEquals(email, ParseUser.getCurrentUser().getEmail());
    }
}
