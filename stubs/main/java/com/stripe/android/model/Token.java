// Stand-in for the Stripe Android SDK's Token (Stripe is a billing service that can't be had
// here): a one-time token for a card.
package com.stripe.android.model;

public class Token {
    private final String id;
    private final Card card;

    public Token(String id, Card card) {
        this.id = id;
        this.card = card;
    }

    public String getId() {
        return id;
    }

    public Card getCard() {
        return card;
    }
}
