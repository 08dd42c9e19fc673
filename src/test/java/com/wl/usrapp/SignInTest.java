/*
 * Robolectric tests of email sign-in, sign-up, password reset, and Google and Facebook sign-in,
 * each run against a fresh stub server. The static helpers nextStarted, clickForDialog and type
 * are package-visible so other tests can use them. Server calls finish asynchronously, so tests
 * wait either for the screen to finish or for a new dialog. Accounts are created with
 * TestServer.signUp and then logged out, so each flow starts from a signed-out session.
 */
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.parse.facebook.ParseFacebookUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.TestServer;
import app.dialogs.LoadingDialog;
import app.config.Constants;
import app.order.ParseUserAccount;
import app.order.UserSession;
import freshbytes.sliceeat.R;

/** Sign in, sign up, password reset and the Facebook/Google sign-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Before
    public void server() throws Exception {
        TestServer.startFresh();
    }

    /**
     * Waits until some activity has been started, then removes it from the queue, so successive
     * calls return successive starts.
     */
    static Intent nextStarted() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        TestServer.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** Clicks and waits for a new dialog (not the loading one); returns its message. */
    static String clickForDialog(Activity activity, int id) throws InterruptedException {
        // The dialog that is latest before the click is recorded, so the wait can tell a new
        // dialog from an old one.
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(id).performClick();
        // LoadingDialog appears while a server call runs, so it is skipped and the wait continues
        // until the answer dialog arrives.
        TestServer.await(() -> ShadowDialog.getLatestDialog() != before && !(ShadowDialog.getLatestDialog() instanceof LoadingDialog));
        TextView text = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // Standard alerts keep their text in android.R.id.message, and the app's custom dialog in
        // txtDialogMessage. The first one found is read.
        return (text != null ? text : (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtDialogMessage)).getText().toString();
    }

    /**
     * Only sets the field's text; nothing is clicked.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static LoginActivity loginScreen() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Returns the screen filled in but not submitted, so the caller chooses which button to press.
     */
    private LoginActivity signInScreen(String email, String password) {
        LoginActivity login = loginScreen();
        type(login, R.id.emailLoginEdtTxt, email);
        type(login, R.id.passwordLoginEdtTxt, password);
        return login;
    }

    @Test
    public void signInRemembersTheEmail() throws Exception {
        String email = TestServer.signUp("Ann Lee", "5125550100").getEmail();
        // TestServer.signUp leaves the new user signed in, so the session is logged out before the
        // login screen is opened.
        UserSession.logOut();
        // "secret1" must be the password TestServer.signUp registers, since the test expects this
        // sign-in to succeed.
        LoginActivity login = signInScreen(email, "secret1");
        login.findViewById(R.id.loginBtn).performClick();
        // The screen finishing is the signal that sign-in succeeded.
        TestServer.await(login::isFinishing);
        assertEquals(email, UserSession.currentUser.getEmail());
        UserSession.logOut();
        // After logging out, a new login screen fills in the email from the last sign-in.
        LoginActivity again = loginScreen();
        assertEquals(email, ((EditText) again.findViewById(R.id.emailLoginEdtTxt)).getText().toString());
    }

    @Test
    public void signInChecksTheFieldsAndShowsTheServersAnswer() throws Exception {
        String email = TestServer.signUp("Ann Lee", "5125550100").getEmail();
        UserSession.logOut();
        // The checks run in this order: empty username, malformed email, then password. A single
        // space counts as no password, and each case uses a fresh screen.
        assertEquals("Please enter username", clickForDialog(signInScreen("", "x"), R.id.loginBtn));
        assertEquals("Please enter a valid email address.", clickForDialog(signInScreen("ann@", "x"), R.id.loginBtn));
        assertEquals("Please enter Password", clickForDialog(signInScreen(email, " "), R.id.loginBtn));
        LoginActivity login = signInScreen(email, "wrong");
        // A wrong password is rejected by the server, not by the screen, and no current user is
        // left behind.
        assertEquals("Invalid username/password.", clickForDialog(login, R.id.loginBtn));
        assertNull(ParseUserAccount.getCurrentUser());

        // Each link starts its own screen. After both clicks the login screen is finishing.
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
        // A complete, valid form signs the new user in and closes the screen.
        SignUpActivity signUp = signUpScreen("Bo Diaz", "bo@example.com", "secret1", "5125550111");
        signUp.findViewById(R.id.signUpBtn).performClick();
        TestServer.await(signUp::isFinishing);
        ParseUserAccount user = UserSession.currentUser;
        // The phone number is compared with every non-digit removed, so any formatting in the
        // stored number does not matter.
        assertEquals("bo@example.com Bo Diaz 5125550111", user.getEmail() + " " + user.getName() + " " + user.getPhoneNumber().replaceAll("\\D", ""));
    }

    @Test
    public void signUpAsksForEachFieldRefusesATakenEmailAndLinksTheTerms() throws Exception {
        // Each case leaves exactly one field empty, so only that field's message can appear.
        assertEquals(Constants.nameRequiredMessage, clickForDialog(signUpScreen("", "a@b.co", "p", "1"), R.id.signUpBtn));
        assertEquals(Constants.emailRequired, clickForDialog(signUpScreen("A", "", "p", "1"), R.id.signUpBtn));
        assertEquals(Constants.passwordRequired, clickForDialog(signUpScreen("A", "a@b.co", "", "1"), R.id.signUpBtn));
        assertEquals(Constants.phoneRequiredMessage, clickForDialog(signUpScreen("A", "a@b.co", "p", ""), R.id.signUpBtn));
        String taken = TestServer.signUp("Ann Lee", "5125550100").getEmail();
        UserSession.logOut();
        // The email belongs to an existing account, so the server refuses the sign-up.
        SignUpActivity signUp = signUpScreen("A", taken, "p", "5125550100");
        assertEquals("Account already exists for this username.", clickForDialog(signUp, R.id.signUpBtn));

        TextView terms = signUp.findViewById(R.id.signUpHyperLinksTxtVw);
        // The clickable spans come back in text order: the first opens the terms and the second
        // the privacy page. Each starts an intent whose data is the link.
        ClickableSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class);
        links[0].onClick(terms);
        assertEquals("https://example.com/terms", nextStarted().getDataString());
        links[1].onClick(terms);
        assertEquals("https://example.com/privacy", nextStarted().getDataString());
    }

    @Test
    public void resetSendsTheMailAndLeadsBackToSignIn() throws Exception {
        String email = TestServer.signUp("Ann Lee", "5125550100").getEmail();
        UserSession.logOut();
        ForgetPasswordActivity reset = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        // An empty email is caught before any request is made.
        assertEquals("Please enter email id", clickForDialog(reset, R.id.footer_btn));
        type(reset, R.id.email_forget_pwd, "nobody@example.com");
        // An unknown address gets the server's error, which includes the address.
        assertEquals("No user found with email nobody@example.com.", clickForDialog(reset, R.id.footer_btn));
        type(reset, R.id.email_forget_pwd, email);
        // A known address gets the success text from resources, in a dialog that leads back to
        // sign-in.
        assertEquals(reset.getString(R.string.forget_msg2), clickForDialog(reset, R.id.footer_btn));
        Button signIn = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("SIGN IN", signIn.getText().toString());
        signIn.performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The reset screen has started the login screen and closed itself.
        assertTrue(reset.isFinishing());
    }

    /** Taps Google sign-in and answers the sign-in screen with result. */
    private LoginActivity googleSignIn(Intent result) throws InterruptedException {
        // Tapping Google sign-in starts the sign-in intent, which is answered with a result. A
        // null result stands for a cancelled sign-in.
        LoginActivity login = loginScreen();
        login.findViewById(R.id.google_sign_in).performClick();
        Intent signIn = nextStarted();
        assertEquals(GoogleSignInApi.ACTION_SIGN_IN, signIn.getAction());
        shadowOf(login).receiveResult(signIn, result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
        return login;
    }

    @Test
    public void aNewGoogleUserGivesAPhoneNumberAndNextTimeIsDone() throws Exception {
        // A cancelled Google sign-in ends in the "SignIn Failed" alert.
        googleSignIn(null);
        TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals("SignIn Failed", title.getText().toString());

        // The result intent carries the id, email, display name and ID token under
        // GoogleSignInAccount's extra keys.
        Intent gus = new Intent().putExtra(GoogleSignInAccount.EXTRA_ID, "g-1").putExtra(GoogleSignInAccount.EXTRA_EMAIL, "gus@example.com")
                .putExtra(GoogleSignInAccount.EXTRA_DISPLAY_NAME, "Gus Ray").putExtra(GoogleSignInAccount.EXTRA_ID_TOKEN, "idtok");
        googleSignIn(gus);
        // An account not yet on the server is sent to ProvidePhoneNumber. The name and email from
        // Google are filled in, and the email cannot be edited.
        Intent next = nextStarted();
        assertEquals(ProvidePhoneNumber.class.getName(), next.getComponent().getClassName());
        ProvidePhoneNumber phone = Robolectric.buildActivity(ProvidePhoneNumber.class, next).setup().get();
        assertEquals("Gus Ray", ((EditText) phone.findViewById(R.id.nameSocialLoginEdtTxt)).getText().toString());
        EditText email = phone.findViewById(R.id.emailSocailLoginEdtTxt);
        assertEquals("gus@example.com", email.getText().toString());
        assertFalse(email.isEnabled());
        // Submitting without a number is refused. With a number the details are saved, and the
        // dialog's positive button closes the screen.
        assertEquals("please enter mobile number", clickForDialog(phone, R.id.footer_btn));
        type(phone, R.id.phoneNumberSocailEdtTxt, "5125550122");
        assertEquals("User detail updated.", clickForDialog(phone, R.id.footer_btn));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.await(phone::isFinishing);

        UserSession.logOut();
        // The same Google account now signs in directly. The stored phone number is the one given,
        // and the session records google as the provider.
        LoginActivity login = googleSignIn(gus);
        TestServer.await(login::isFinishing);
        assertEquals("5125550122", ParseUserAccount.getCurrentUser().getPhoneNumber().replaceAll("\\D", ""));
        assertEquals("google", UserSession.getAuthProvider());
    }

    @Test
    public void aFacebookEmailOfAPasswordAccountIsLinkedToItWithThePassword() throws Exception {
        String email = TestServer.signUp("Ann Lee", "5125550100").getEmail();
        UserSession.logOut();
        LoginActivity login = loginScreen();
        // Facebook sign-in starts the ParseFacebookUtils login intent, which is answered below.
        login.findViewById(R.id.facebookBtn).performClick();
        Intent facebook = nextStarted();
        assertEquals(ParseFacebookUtils.ACTION_LOGIN, facebook.getAction());
        Intent account = new Intent();
        String[][] extras = {{"id", "fb-7"}, {"access_token", "fbtok"}, {"expiration_date", "2099-01-01T00:00:00.000Z"}, {"email", email}, {"name", "Ann"}};
        // Every field goes under ParseFacebookUtils.EXTRA_PREFIX. The email is that of an existing
        // password account.
        for (String[] extra : extras) account.putExtra(ParseFacebookUtils.EXTRA_PREFIX + extra[0], extra[1]);
        shadowOf(login).receiveResult(facebook, Activity.RESULT_OK, account);
        // Because the email belongs to a password account, the user is sent to
        // ConnectSocialAccountActivity instead of being signed in.
        Intent next = nextStarted();
        assertEquals(ConnectSocialAccountActivity.class.getName(), next.getComponent().getClassName());

        ConnectSocialAccountActivity connect = Robolectric.buildActivity(ConnectSocialAccountActivity.class, next).setup().get();
        // The password proves ownership. Submitting starts the Facebook login again, and its
        // result links the two accounts.
        type(connect, R.id.connectEmailEdtTxt, email);
        type(connect, R.id.connectPasswordEdtTxt, "secret1");
        connect.findViewById(R.id.footer_btn).performClick();
        Intent again = nextStarted();
        assertEquals(ParseFacebookUtils.ACTION_LOGIN, again.getAction());
        shadowOf(connect).receiveResult(again, Activity.RESULT_OK, account);
        TestServer.await(connect::isFinishing);
        // The session is now the password account, found by its email.
        assertEquals(email, ParseUserAccount.getCurrentUser().getEmail());

        // the linked Facebook account now signs in to it
        UserSession.logOut();
        login = loginScreen();
        login.findViewById(R.id.facebookBtn).performClick();
        // The same Facebook result now signs in to the linked account without asking for a
        // password.
        shadowOf(login).receiveResult(nextStarted(), Activity.RESULT_OK, account);
        TestServer.await(login::isFinishing);
        assertEquals(email, ParseUserAccount.getCurrentUser().getEmail());
    }
}
