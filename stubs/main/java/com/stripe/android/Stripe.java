// Stand-in for the Stripe Android SDK's Stripe client (Stripe is a billing service that can't be
// had here). createCardToken checks the card and makes the token locally; the token id carries
// what a card processor would keep for it, "tok_<brand>_<last4>_<month>_<year>_<nonce>", which
// the stub backend reads when the card is saved. Nothing is charged here.
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.util.UUID;

public class Stripe {
    private final String publishableKey;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public Stripe(Context context, String publishableKey) {
        this.publishableKey = publishableKey;
    }

    public void createCardToken(final Card card, final ApiResultCallback<Token> callback) {
        // The answer is posted to the main looper without any network call, while the SDK sends
        // the card to Stripe's servers to make the token.
        handler.post(() -> {
            if (publishableKey == null || publishableKey.isEmpty()) {
                callback.onError(new IllegalArgumentException("Invalid Publishable Key"));
            } else if (!card.validateCard()) {
                callback.onError(new IllegalArgumentException("Your card's details are invalid."));
            } else {
                String brand = card.getBrand().equals("American Express") ? "amex" : card.getBrand().toLowerCase();
                String id = "tok_" + brand + "_" + card.getLast4() + "_" + card.getExpMonth()
                        + "_" + card.getExpYear() + "_" + UUID.randomUUID().toString().substring(0, 8);
                callback.onSuccess(new Token(id));
            }
        });
    }
}
