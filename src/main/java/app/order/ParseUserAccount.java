/*
 * Subclass of ParseUser declared for the _User class, whose typed accessors read and write that
 * class's columns. Setters change only the local object, and the changes reach the server when a
 * caller saves, as UserSession.removeAddress does with saveInBackground.
 */
package app.order;

import com.parse.ParseAnonymousUtils;
import com.parse.ParseClassName;
import com.parse.ParseUser;

import org.json.JSONArray;

/**
 * The app's user (Parse "_User") with its profile fields: name, phoneNumber, the saved delivery
 * addresses and the payment customer id.
 */
@ParseClassName("_User")
public class ParseUserAccount extends ParseUser {

    /**
     * The signed-in user, or null when no one is signed in: the automatic (anonymous) user the
     * app starts with counts as signed out.
     */
    public static ParseUserAccount getCurrentUser() {
        ParseUser user = ParseUser.getCurrentUser();
        // A user with no session token is treated like a missing or anonymous one.
        if (user == null || ParseAnonymousUtils.isLinked(user) || user.getSessionToken() == null) {
            return null;
        }
        // The cast requires the Parse SDK to hand back this subclass for the current user.
        return (ParseUserAccount) user;
    }

    /** After signing in or up: the session's user is the signed-in user. */
    public static void refreshCurrentUser() {
        // The result is null when no real user is signed in, so this can also clear the field.
        UserSession.currentUser = getCurrentUser();
    }

    /** The payment customer id; null until the first card is saved. */
    public String getCustomerId() {
        return getString("customerId");
    }

    public String getName() {
        return getString("name");
    }

    public void setName(String name) {
        put("name", name);
    }

    public String getPhoneNumber() {
        return getString("phoneNumber");
    }

    public void setPhoneNumber(String phoneNumber) {
        put("phoneNumber", phoneNumber);
    }

    /** The saved delivery addresses (Address.toJson() each); null when there are none. */
    public JSONArray getAddresses() {
        return getJSONArray("addresses");
    }

    public void setAddresses(JSONArray addresses) {
        put("addresses", addresses);
    }
}
