/*
 * Static, process-wide store of the signed-in user's client-side data; nothing here is persisted,
 * and logOut is the one place that wipes it all. Saved addresses are rebuilt from the user's
 * addresses column, and removeAddress keeps them in step with the server by saving first and
 * editing the local list only on success. Facebook and Google sign-ins both end in onSocialLogin.
 * It either records the user or, when the e-mail already belongs to a password account, keeps the
 * provider and auth data so linkSocialAccount can attach them after a password sign-in.
 */
package app.order;

import android.app.Activity;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.facebook.ParseFacebookUtils;
import com.wl.usrapp.App;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import app.backend.AppUtils;
import app.callback.LoginCallback;
import app.callback.ResultCallback;
import app.config.Constants;
import app.model.Address;
import app.payment.PaymentCard;
import app.payment.PaymentMethod;
import bolts.Task;
import freshbytes.sliceeat.R;

/**
 * What the app keeps about the signed-in user while it runs: saved delivery addresses, payment
 * cards and the chosen payment, past orders, the push token and the social sign-in.
 */
public class UserSession {

    /** The user who has just signed in through a social account. */
    public static ParseUserAccount currentUser;
    /** The user's saved delivery addresses (the "addresses" of the user). */
    public static final ArrayList<Address> savedAddresses = new ArrayList<>();
    /** The past orders last loaded. */
    public static final ArrayList<Fulfillment> orders = new ArrayList<>();

    private static final ArrayList<PaymentCard> paymentOptions = new ArrayList<>();
    /**
     * The object is final, and logOut resets its type instead of replacing it, so references
     * already handed out by getPaymentMethod stay current.
     */
    private static final PaymentMethod paymentMethod = new PaymentMethod();
    private static PaymentCard selectedPaymentOption;
    private static String deviceToken;
    /**
     * The page size starts at 20 orders per request until setPageSize changes it.
     */
    private static int pageSize = 20;
    private static String avatarUrl;
    /**
     * The provider starts as "" rather than null, so comparisons such as the one in
     * linkSocialAccount need no null check.
     */
    private static String authProvider = "";
    private static final List<String> FACEBOOK_PERMISSIONS = Arrays.asList("public_profile", "email");
    /** A social sign-in whose e-mail belongs to a password account, waiting to be linked to it. */
    private static String socialEmail;
    private static Map<String, String> socialAuthData;

    /** Rebuilds the saved addresses from the signed-in user; empty when no one is signed in. */
    public static void loadSavedAddresses() {
        // Clearing first lets the list be rebuilt repeatedly without duplicates; each saved entry
        // goes through Address's JSON constructor.
        savedAddresses.clear();
        ParseUserAccount user = ParseUserAccount.getCurrentUser();
        JSONArray addresses = user == null ? null : user.getAddresses();
        for (int i = 0; addresses != null && i < addresses.length(); i++) {
            savedAddresses.add(new Address(addresses.optJSONObject(i)));
        }
    }

    public static void addAddress(Address address) {
        // Only the local list changes here; the user's addresses column is left as it was.
        savedAddresses.add(address);
    }

    /** After an edit: the user's addresses now end with the edited one. */
    public static void reinsertAddress(int index) {
        loadSavedAddresses();
    }

    /** Removes the saved address at position from the user at the Parse server, then here. */
    public static void removeAddress(final int position, final ResultCallback callback) {
        ParseUserAccount user = ParseUserAccount.getCurrentUser();
        try {
            // savedAddresses is shortened only after the save succeeds, so position must point at
            // the same entry in the user's array and in the local list.
            user.setAddresses(AppUtils.removeJsonItem(user.getAddresses(), position));
        } catch (JSONException e) {
            callback.onResult(null, e.getMessage());
            return;
        }
        user.saveInBackground(e -> {
            if (e == null) {
                savedAddresses.remove(position);
                callback.onResult(null, null);
            } else {
                if (e.getCode() == ParseException.INVALID_SESSION_TOKEN) {
                    // An expired session signs the user out before the error reaches the caller.
                    logOut();
                }
                callback.onResult(null, e.getMessage());
            }
        });
    }

    /** Signs out at Parse and forgets the user's addresses, orders, cards and payment choice. */
    public static void logOut() {
        ParseUser.logOut();
        currentUser = null;
        savedAddresses.clear();
        orders.clear();
        clearPaymentOptions();
        // The payment method object is kept and only reset to None, while the cards and the
        // selection are cleared above.
        paymentMethod.setType(PaymentMethod.PaymentMethodType.None);
    }

    public static ArrayList<PaymentCard> getPaymentOptions() {
        return paymentOptions;
    }

    public static void clearPaymentOptions() {
        paymentOptions.clear();
        selectedPaymentOption = null;
    }

    /** Makes card the chosen one. */
    public static void selectPaymentOption(PaymentCard card) {
        for (PaymentCard option : paymentOptions) {
            // Cards are compared by identity, so only that exact instance is marked; a card not in
            // the list is still selected by the two lines below.
            option.setSelected(option == card);
        }
        card.setSelected(true);
        selectedPaymentOption = card;
    }

    public static PaymentCard getSelectedPaymentOption() {
        return selectedPaymentOption;
    }

    public static PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    public static String getDeviceToken() {
        return deviceToken;
    }

    public static void setDeviceToken(String token) {
        deviceToken = token;
    }

    /** How many past orders one request asks for. */
    public static int getPageSize() {
        return pageSize;
    }

    public static void setPageSize(int size) {
        pageSize = size;
    }

    /** The social account's picture, or null. */
    public static String getAvatarUrl() {
        return avatarUrl;
    }

    /** "facebook" or "google" after a social sign-in, else "". */
    public static String getAuthProvider() {
        return authProvider;
    }

    /** The card processor's publishable key (settings resource). */
    public static String getStripePublishableKey() {
        return App.getAppContext().getString(R.string.stripe_publishable_key);
    }

    public static void loginWithFacebook(Activity activity, final LoginCallback callback) {
        // The cast picks the lambda's callback type for this call; Facebook passes no photo or
        // auth data, so a pending link after a taken e-mail has a null socialEmail.
        ParseFacebookUtils.logInWithReadPermissionsInBackground(activity, FACEBOOK_PERMISSIONS,
                (LogInCallback) (user, e) -> onSocialLogin(ParseFacebookUtils.AUTH_TYPE, null, null, user, e, callback));
    }

    public static void loginWithGoogle(final GoogleSignInAccount account, final LoginCallback callback) {
        Map<String, String> authData = new HashMap<>();
        authData.put("id", account.getId());
        authData.put("id_token", account.getIdToken());
        authData.put("email", account.getEmail());
        authData.put("name", account.getDisplayName());
        // The photo url is turned into a String here because the lambda below can capture only
        // effectively final values.
        final String photo = account.getPhotoUrl() == null ? null : account.getPhotoUrl().toString();
        // continueWith on UI_THREAD_EXECUTOR makes onSocialLogin and the caller's callbacks run on
        // the main thread; on failure getResult is null and errorOf supplies the error.
        ParseUser.logInWithInBackground(Constants.GOOGLE_PROVIDER, authData).continueWith(task -> {
            onSocialLogin(Constants.GOOGLE_PROVIDER, photo, authData, task.getResult(), errorOf(task), callback);
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * A social e-mail that already belongs to a password account must be linked to it; a user
     * without a phone number must give one; otherwise the sign-in is done.
     */
    private static void onSocialLogin(String provider, String photo, Map<String, String> authData, ParseUser user,
                                      ParseException e, LoginCallback callback) {
        if (e != null) {
            // A taken e-mail or username means a password account already exists; the provider and
            // auth data are kept for linkSocialAccount instead of failing.
            if (e.getCode() == ParseException.EMAIL_TAKEN || e.getCode() == ParseException.USERNAME_TAKEN) {
                authProvider = provider;
                socialAuthData = authData;
                socialEmail = authData == null ? null : authData.get("email");
                callback.onSocialConnect(e.getMessage());
            } else {
                callback.onFailure(e.getMessage());
            }
            return;
        }
        currentUser = (ParseUserAccount) user;
        authProvider = provider;
        avatarUrl = photo;
        // Whether sign-in finishes depends on the user's phoneNumber column: without one the
        // caller must collect a phone number first.
        if (TextUtils.isEmpty(currentUser.getPhoneNumber())) {
            callback.onPhoneRequired();
        } else {
            callback.onFinish();
        }
    }

    /** The error a Parse task ended with, or null. */
    private static ParseException errorOf(Task<?> task) {
        Exception error = task.getError();
        // Errors other than ParseException are wrapped in a new ParseException, so callers always
        // receive that type or null.
        return error == null || error instanceof ParseException ? (ParseException) error : new ParseException(error);
    }

    /** The e-mail of the social sign-in waiting to be linked, when the provider gave it. */
    public static String getSocialEmail() {
        return socialEmail;
    }

    /**
     * Links the waiting social sign-in to user, who has just signed in with the password of that
     * e-mail; Facebook asks its login screen again, Google's sign-in is at hand.
     */
    public static void linkSocialAccount(Activity activity, ParseUser user, SaveCallback callback) {
        // Any provider other than Google takes the Facebook branch, which shows the Facebook login
        // screen again with the same permissions.
        if (Constants.GOOGLE_PROVIDER.equals(authProvider)) {
            user.linkWithInBackground(authProvider, socialAuthData).continueWith(task -> {
                callback.done(errorOf(task));
                return null;
            }, Task.UI_THREAD_EXECUTOR);
        } else {
            ParseFacebookUtils.linkWithReadPermissionsInBackground(user, activity, FACEBOOK_PERMISSIONS, callback);
        }
    }
}
