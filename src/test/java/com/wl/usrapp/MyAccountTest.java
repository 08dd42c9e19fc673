/*
 * Robolectric tests for My Account and the screens it leads to: profile editing, delivery
 * addresses, payment cards and notification settings. Each test restarts the test server and signs
 * up a fresh user, then seeds data through the user object or the backend service before opening
 * screens. The screens reach the server asynchronously, so the tests poll with TestServer.await
 * for a dialog to close, a screen to finish or session data to change. Saved state is checked by
 * fetching the user again. Typing, dialog reading and started-activity lookups reuse SignInTest's
 * helpers.
 */
package com.wl.usrapp;

import static com.wl.usrapp.SignInTest.clickForDialog;
import static com.wl.usrapp.SignInTest.nextStarted;
import static com.wl.usrapp.SignInTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseInstallation;
import com.stripe.android.view.CardMultilineWidget;

import java.lang.reflect.Method;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.TestServer;
import app.backend.BackendService;
import app.config.Constants;
import app.model.Address;
import app.order.CartManager;
import app.order.ParseUserAccount;
import app.order.UserSession;
import freshbytes.sliceeat.R;
import notifications.NotificationSettings;
import stubserver.StubServer;

/** My Account, delivery addresses and payment cards. */
@RunWith(RobolectricTestRunner.class)
public class MyAccountTest {
    /**
     * The user signed up for the current test. Its addresses and customer id are read back after
     * fetch().
     */
    private ParseUserAccount user;

    @Before
    public void signedIn() throws Exception {
        TestServer.startFresh();
        user = TestServer.signUp("Ann Lee", "5125550100");
    }

    private void saveAddress(String line1) throws Exception {
        // Starts a new array when the user has none, then appends, so repeated calls keep their
        // order.
        JSONArray addresses = user.getAddresses() == null ? new JSONArray() : user.getAddresses();
        user.setAddresses(addresses.put(new Address("Ann Lee", "5125550100", line1, "", "Austin", "TX", "78701").toJson()));
        user.save();
    }

    private void saveCard() throws Exception {
        TestServer.Result saved = new TestServer.Result();
        // Saves a card token through the backend and blocks until the callback runs. Any error
        // fails the test.
        BackendService.saveCard(RuntimeEnvironment.getApplication(), "tok_visa_4242_12_2030_x1", saved.callback());
        if (saved.await().error != null) throw new AssertionError(saved.error);
    }

    private MyAccountActivity myAccount() throws InterruptedException {
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        // The screen shows a dialog while the cards load, so waiting for it to close means the
        // nested card list is filled.
        TestServer.await(() -> !ShadowDialog.getLatestDialog().isShowing()); // the cards loaded
        return account;
    }

    /** A row of My Account's list, laid out as on screen. */
    private static View row(MyAccountActivity account, int position) {
        ListView list = account.findViewById(R.id.my_account);
        // A ListView has child views only after measure and layout. 1000 by 5000 pixels lays out
        // every row, so getChildAt(position) matches the list position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 5000);
        return list.getChildAt(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The nested address (row 1) or card (row 2) list's entry. */
    private static View entry(MyAccountActivity account, int row, int position) {
        // Both rows reuse the address_list_view id for their nested RecyclerView.
        return ((RecyclerView) row(account, row).findViewById(R.id.address_list_view)).getChildAt(position);
    }

    @Test
    public void myAccountShowsTheUsersDetailsAndSignsOut() throws Exception {
        saveAddress("1 Congress Ave");
        saveCard();
        MyAccountActivity account = myAccount();
        String[] titles = {"Account Info", "Delivery Addresses", "Payment Cards", "Notifications", "Privacy Policy"};
        for (int i = 0; i < titles.length; i++) assertEquals(titles[i], text(row(account, i), R.id.title));
        assertEquals("View Terms of Service", text(row(account, 5), R.id.desc));
        // Account Info shows the name, email and formatted phone on separate lines.
        assertEquals("Ann Lee\n" + user.getEmail() + "\n(512) 555-0100", text(row(account, 0), R.id.desc));
        assertEquals("Ann Lee, 5125550100, 1 Congress Ave, Austin, TX 78701", text(entry(account, 1, 0), R.id.adapter_text));
        // The card label is the brand, masked digits, last four and expiry as MM/YY.
        assertEquals("Visa \u2022\u2022\u2022\u2022 4242 (12/30)", text(entry(account, 2, 0), R.id.adapter_text));
        // Delete buttons appear only in edit mode, which the action bar's Edit/Done text toggles.
        assertEquals(View.GONE, entry(account, 1, 0).findViewById(R.id.clear).getVisibility());

        TextView edit = account.getSupportActionBar().getCustomView().findViewById(R.id.edit);
        edit.performClick();
        assertEquals("Done", edit.getText().toString());
        assertEquals(View.VISIBLE, entry(account, 1, 0).findViewById(R.id.clear).getVisibility());
        assertEquals(View.VISIBLE, entry(account, 2, 0).findViewById(R.id.clear).getVisibility());
        edit.performClick();
        assertEquals(View.GONE, entry(account, 2, 0).findViewById(R.id.clear).getVisibility());

        TextView button = account.findViewById(R.id.login_btn);
        assertEquals("SIGN OUT", button.getText().toString());
        // Signing out keeps the screen open but switches the button to SIGN IN and the rows to
        // login prompts. The next tap opens login.
        button.performClick();
        assertEquals("SIGN IN", button.getText().toString());
        assertEquals("Please login to see details", text(row(account, 0), R.id.desc));
        assertEquals("Please login to see delivery address list", text(entry(account, 1, 0), R.id.adapter_text));
        button.performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void theRowsOpenTheProfileTheLinksAndSwitchNotifications() throws Exception {
        MyAccountActivity account = myAccount();
        ListView list = account.findViewById(R.id.my_account);
        // Clicks on the list itself with the laid-out row, so the activity's item-click handler
        // runs.
        list.performItemClick(row(account, 0), 0, 0);
        Intent profile = nextStarted();
        assertEquals(EditProfileActivity.class.getName(), profile.getComponent().getClassName());
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class, profile).setup().get();
        assertEquals("Ann Lee", ((EditText) edit.findViewById(R.id.nameSocialLoginEdtTxt)).getText().toString());
        type(edit, R.id.nameSocialLoginEdtTxt, "Ann Lee-Ray");
        // Saving the new name shows a confirmation, and fetching the user confirms the server
        // stored it.
        assertEquals("User detail updated.", clickForDialog(edit, R.id.footer_btn));
        user.fetch();
        assertEquals("Ann Lee-Ray", user.getName());

        // Rows 4 and 5 open their web links as view intents.
        list.performItemClick(row(account, 4), 4, 4);
        assertEquals("https://example.com/privacy", nextStarted().getDataString());
        list.performItemClick(row(account, 5), 5, 5);
        assertEquals("https://example.com/terms", nextStarted().getDataString());

        // The toggle acts on the installation, which first needs an object id from the server.
        TestServer.await(() -> ParseInstallation.getCurrentInstallation().getObjectId() != null);
        View toggle = row(account, 3).findViewById(R.id.notificationToggle);
        assertEquals(View.VISIBLE, toggle.getVisibility());
        // Each toggle flips the local setting at once, and the installation's channel subscription
        // shortly after.
        toggle.performClick();
        assertFalse(NotificationSettings.isEnabled(account));
        TestServer.await(() -> !ParseInstallation.getCurrentInstallation().getList("channels").contains(NotificationSettings.CHANNEL));
        row(account, 3).findViewById(R.id.notificationToggle).performClick();
        assertTrue(NotificationSettings.isEnabled(account));
        TestServer.await(() -> ParseInstallation.getCurrentInstallation().getList("channels").contains(NotificationSettings.CHANNEL));
    }

    /**
     * The form's fields in the order the screen validates them, matched to the messages below.
     */
    private static final int[] ADDRESS_FIELDS = {R.id.nameText, R.id.phoneText, R.id.addressLine1, R.id.cityText, R.id.stateText, R.id.zipcodeText};

    private AddAddressActivity addressScreen(Intent intent) {
        // With no extras the screen adds an address. With selectedIndex it edits that saved
        // address.
        AddAddressActivity screen = Robolectric.buildActivity(AddAddressActivity.class, intent).setup().get();
        // the field a user taps first (Robolectric reports focus only when told)
        shadowOf(screen).setCurrentFocus(screen.findViewById(R.id.nameText));
        return screen;
    }

    @Test
    public void anAddressIsAddedWithItsStateFromThePicker() throws Exception {
        AddAddressActivity add = addressScreen(new Intent());
        assertEquals("Save", ((TextView) add.findViewById(R.id.footer_btn)).getText().toString());
        String[] messages = {Constants.nameRequiredMessage, Constants.phoneRequiredMessage, Constants.addressRequiredMessage,
                Constants.cityRequiredMessage, Constants.stateRequiredMessage, Constants.zipcodeRequiredMessage};
        String[] values = {"Bo Diaz", "5125550111", "2 Lamar Blvd", "Austin", null, "78703"};
        // Each pass presses save, expects the message for the first empty field, then fills that
        // field. The state is picked from a popup instead of typed.
        for (int i = 0; i < ADDRESS_FIELDS.length; i++) {
            assertEquals(messages[i], clickForDialog(add, R.id.footer_btn));
            if (values[i] != null) {
                type(add, ADDRESS_FIELDS[i], values[i]);
            } else {
                add.findViewById(R.id.stateText).performClick();
                ((ListView) add.popupWindow.getContentView()).performItemClick(null, 43, 43); // Texas
            }
        }
        add.findViewById(R.id.footer_btn).performClick();
        // Saving is asynchronous, and the screen finishes with RESULT_OK once it is done.
        TestServer.await(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // The new address becomes both the first saved address and the cart's selected address.
        assertEquals(CartManager.getInstance().selectedAddress, UserSession.savedAddresses.get(0));
        user.fetch();
        Address saved = new Address(user.getAddresses().getJSONObject(0));
        // getAddressText(false) leaves the phone out, giving street, city, state and zip.
        assertEquals("Bo Diaz, 2 Lamar Blvd, Austin, TX 78703", saved.getName() + ", " + saved.getAddressText(false));
    }

    @Test
    public void anAddressIsEditedAndDeletedFromMyAccount() throws Exception {
        saveAddress("1 Congress Ave");
        saveAddress("3 Main St");
        MyAccountActivity account = myAccount();
        // Tapping an address opens the edit screen with its index.
        entry(account, 1, 0).performClick();
        Intent editing = nextStarted();
        assertEquals(0, editing.getIntExtra("selectedIndex", -1));
        AddAddressActivity edit = addressScreen(editing);
        assertEquals("Update", ((TextView) edit.findViewById(R.id.footer_btn)).getText().toString());
        assertEquals("1 Congress Ave", ((TextView) edit.findViewById(R.id.addressLine1)).getText().toString());
        type(edit, R.id.addressLine1, "5 Congress Ave");
        edit.findViewById(R.id.footer_btn).performClick();
        TestServer.await(edit::isFinishing);
        user.fetch();
        // There are still two addresses, with the edited one now at index 1: an update moves it to
        // the end.
        assertEquals(2, user.getAddresses().length());
        assertEquals("5 Congress Ave", new Address(user.getAddresses().getJSONObject(1)).getAddressLine1());

        account = myAccount();
        account.getSupportActionBar().getCustomView().findViewById(R.id.edit).performClick();
        // Deletes entry 0, which is now 3 Main St, leaving only the edited address both locally
        // and on the server.
        entry(account, 1, 0).findViewById(R.id.clear).performClick();
        TestServer.await(() -> UserSession.savedAddresses.size() == 1);
        assertEquals("5 Congress Ave", UserSession.savedAddresses.get(0).getAddressLine1());
        user.fetch();
        assertEquals(1, user.getAddresses().length());

        // an expired session: saving fails and signs the user out
        StubServer.reset();
        AddAddressActivity add = addressScreen(new Intent());
        for (int id : ADDRESS_FIELDS) type(add, id, "7");
        assertEquals("Invalid session token", clickForDialog(add, R.id.footer_btn));
        assertTrue(ParseUserAccount.getCurrentUser() == null);
    }

    @Test
    public void anEditThatFailsToSaveChangesNothingAndCanBeTriedAgain() throws Exception {
        saveAddress("1 Congress Ave");
        saveAddress("3 Main St");
        // Loads the saved list into the session, because this edit screen is opened directly
        // rather than from My Account.
        UserSession.loadSavedAddresses();
        AddAddressActivity edit = addressScreen(new Intent().putExtra("selectedIndex", 0));
        type(edit, R.id.addressLine1, "5 Congress Ave");
        // the server down; the SDK retries a refused connection, here without its seconds of waiting
        Method retryDelay = Class.forName("com.parse.ParseRequest").getMethod("setDefaultInitialRetryDelay", long.class);
        retryDelay.setAccessible(true);
        retryDelay.invoke(null, 1L);
        StubServer.stop();
        try {
            clickForDialog(edit, R.id.footer_btn);
        } finally {
            StubServer.ensureStarted();
            retryDelay.invoke(null, 1000L);
        }
        // The failed save leaves the screen open, and a second press succeeds.
        assertFalse(edit.isFinishing());
        edit.findViewById(R.id.footer_btn).performClick();
        TestServer.await(edit::isFinishing);
        user.fetch();
        // The failed attempt left no duplicate, and the edited address moved to the end as in a
        // normal update.
        assertEquals(2, user.getAddresses().length());
        assertEquals("3 Main St", new Address(user.getAddresses().getJSONObject(0)).getAddressLine1());
        assertEquals("5 Congress Ave", new Address(user.getAddresses().getJSONObject(1)).getAddressLine1());
    }

    private static View cardRow(PaymentCardListActivity cards, int id) {
        // Idles first so the adapter's posted updates have laid out the first card row.
        shadowOf(Looper.getMainLooper()).idle();
        return ((RecyclerView) cards.findViewById(R.id.cardList)).getChildAt(0).findViewById(id);
    }

    private static CardMultilineWidget card(AddCardDetailActivity add, String number) {
        CardMultilineWidget widget = add.findViewById(R.id.cardInputWidget);
        widget.setCardNumber(number);
        // Expiry and CVC are fixed, so only the number varies between tests.
        widget.setExpiryDate(12, 2030);
        widget.setCvcCode("123");
        return widget;
    }

    @Test
    public void aCardIsCheckedTokenizedSavedAndListed() throws Exception {
        PaymentCardListActivity cards = Robolectric.buildActivity(PaymentCardListActivity.class).setup().get();
        // A new user starts with no cards.
        assertEquals(0, ((RecyclerView) cards.findViewById(R.id.cardList)).getAdapter().getItemCount());
        cards.findViewById(R.id.addNewCard).performClick();
        Intent started = nextStarted();
        assertEquals(AddCardDetailActivity.class.getName(), started.getComponent().getClassName());
        AddCardDetailActivity add = Robolectric.buildActivity(AddCardDetailActivity.class, started).setup().get();
        // An empty form gives the invalid-card message, and so does a number whose last digit
        // breaks the check. The corrected number is tokenized and saved.
        assertEquals(Constants.invalidCardMessage, clickForDialog(add, R.id.footer_btn));
        CardMultilineWidget widget = card(add, "4242424242424241");
        assertEquals(Constants.invalidCardMessage, clickForDialog(add, R.id.footer_btn));
        widget.setCardNumber("4242424242424242");
        add.findViewById(R.id.footer_btn).performClick();
        TestServer.await(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // Hands the add screen's result back to the list, which then shows the saved card.
        shadowOf(cards).receiveResult(started, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        assertEquals("Visa \u2022\u2022\u2022\u2022 4242 (12/30)", ((TextView) cardRow(cards, R.id.adapter_text)).getText().toString());
        user.fetch();
        // Saving a card gives the user a customer id on the server.
        assertTrue(user.getCustomerId() != null);
    }

    @Test
    public void aCardIsDeletedInEditModeAndAddingOneNeedsASignIn() throws Exception {
        saveCard();
        PaymentCardListActivity cards = Robolectric.buildActivity(PaymentCardListActivity.class).setup().get();
        assertEquals(View.GONE, cardRow(cards, R.id.clear).getVisibility());
        TextView edit = cards.findViewById(R.id.edit);
        edit.performClick();
        assertEquals("Done", edit.getText().toString());
        assertEquals(View.VISIBLE, cardRow(cards, R.id.clear).getVisibility());
        cardRow(cards, R.id.clear).performClick();
        // Waits for the deleted card to leave the session's payment options.
        TestServer.await(UserSession.getPaymentOptions()::isEmpty); // as the server deleted it

        // Once signed out, pressing save on a filled card form sends the user to login.
        UserSession.logOut();
        AddCardDetailActivity add = Robolectric.buildActivity(AddCardDetailActivity.class).setup().get();
        card(add, "4242424242424242");
        add.findViewById(R.id.footer_btn).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
