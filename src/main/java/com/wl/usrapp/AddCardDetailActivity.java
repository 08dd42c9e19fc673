/*
 * Lets the user enter a payment card, turns it into a Stripe card token, and hands that token to
 * the backend to save. submitCard checks the widget's card and the session's publishable key,
 * shows a loading dialog, and asks Stripe for a token. On success, saveCard sends the token id
 * through BackendService and posts the result to the main thread, where the dialog is closed and
 * the screen finishes with RESULT_OK or shows the error. The progressDialog field is shared across
 * these steps, so every exit path after it is shown dismisses it.
 */
package com.wl.usrapp;

import app.order.UserSession;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.payment.PaymentMethod;

import com.stripe.android.ApiResultCallback;
import com.stripe.android.Stripe;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.stripe.android.view.CardMultilineWidget;

import app.backend.ApiClient;
import app.backend.AppUtils;
import app.backend.BackendService;

import app.dialogs.LoadingDialog;

import freshbytes.sliceeat.R;

import java.util.ArrayList;

import app.config.Constants;

import app.callback.ResultCallback;

public class AddCardDetailActivity extends BaseActionBarActivity {

    /**
     * Created in submitCard and dismissed by whichever later step ends the flow.
     */
    LoadingDialog progressDialog;
    /**
     * Bound to the main looper so backend results can update the UI from any calling thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    CardMultilineWidget cardWidget;

    private void navigateToLogin() {
        startActivity(new Intent(this, LoginActivity.class));
    }

    void submitCard() {
        // retrieve card info from views
        Card card = cardWidget.getCard();

        // A missing or incomplete card stops the flow before any network call.
        if (card == null || !card.validateCard()) {
            AppUtils.createAlertDialog(context, "Alert", Constants.invalidCardMessage, "Ok").show();
            return;
        }

        String publishKey = UserSession.getStripePublishableKey();

        // Without a publishable key no Stripe client can be built, so the user gets a generic
        // alert and the loading dialog is never shown.
        if (publishKey == null){
            AppUtils.createAlertDialog(context, "Alert", "This action could not be complete.", "Ok").show();
            System.out.println(context.getClass().getSimpleName() + ": Stripe publish key is null");
            return;
        }

        progressDialog = LoadingDialog.show(context, "", false, false, null);

        Stripe stripe = new Stripe(context, publishKey);

        stripe.createCardToken(card, new ApiResultCallback<Token>() {
            @Override
            public void onSuccess(Token token) {
                // The session's payment type is set to Card as soon as the token exists, before
                // the backend has saved it.
                UserSession.getPaymentMethod().setType(PaymentMethod.PaymentMethodType.Card);
                saveCard(token.getId());
            }

            @Override
            public void onError(Exception e) {
                // Tokenisation failed, so the dialog is closed and Stripe's message is shown; no
                // backend call is made.
                progressDialog.dismiss();

                AppUtils.createAlertDialog(context, "Error", e.getLocalizedMessage(), "Ok").show();
            }
        });
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        menuButton.setImageResource(R.drawable.ic_arrow_back_black_24dp);
    }

    @Override
    public void onBackPressed() {
        // Going back reports RESULT_CANCELED, so the caller can tell that no card was added.
        setResult(Activity.RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.btnDialogOk) {
            AppUtils.dismissCurrentDialog();
        }

        if (view.getId() ==  R.id.footer_btn) {
            submitCard();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitles("Add Card Detail", null);
        setMode(ActionBarMode.None);

        initViews();
    }

    public void saveCard(final String cardToken){
        if (ApiClient.isNotLoggedIn()) {
            // The dialog opened in submitCard must be closed here, because this path never reaches
            // the backend callback.
            progressDialog .dismiss();

            navigateToLogin();
            return;
        }
        BackendService.saveCard(context,cardToken, new ResultCallback() {
            @Override
            public void onResult(ArrayList<String> results, final String error) {
                // The callback may arrive off the main thread, so dialog and activity work is
                // posted to the handler.
                AddCardDetailActivity.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        // A non-null error is a message to show; null means success.
                        if (error != null) {
                            AppUtils.createAlertDialog(context, "Error!", error, "Ok").show();
                            return;
                        }
                        Intent intent = new Intent();
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                });
            }
        });
    }

    public void initViews() {
        LayoutInflater layoutInflater = getLayoutInflater();
        LinearLayout parent = findViewById(R.id.base_container);
        ViewGroup cardFormView = (ViewGroup)layoutInflater.inflate(R.layout.add_card_detail_screen, null);
        parent.addView(cardFormView);

        cardWidget = findViewById(R.id.cardInputWidget);

        // The footer button label comes from a string resource, and taps on it go to this
        // activity's onClick.
        footerButton.setText(getResources().getString(R.string.saveProfile));
        footerButton.setOnClickListener(this);
    }
}
