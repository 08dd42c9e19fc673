// Stand-in for the Stripe Android SDK's CardMultilineWidget (Stripe is a billing service that
// can't be had here): three fields for card number, expiry (MM/YY) and CVC.
package com.stripe.android.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.stripe.android.model.Card;

public class CardMultilineWidget extends LinearLayout {
    private final EditText numberField;
    private final EditText expiryField;
    private final EditText cvcField;

    public CardMultilineWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        numberField = addField(context, "Card number");
        expiryField = addField(context, "MM/YY");
        cvcField = addField(context, "CVC");
    }

    private EditText addField(Context context, String hint) {
        EditText field = new EditText(context);
        field.setHint(hint);
        field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        addView(field, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return field;
    }

    public void setCardNumber(String number) {
        numberField.setText(number);
    }

    public void setExpiryDate(int month, int year) {
        expiryField.setText(String.format("%02d/%02d", month, year % 100));
    }

    public void setCvcCode(String cvc) {
        cvcField.setText(cvc);
    }

    /** The card typed in, or null while a field is empty or the expiry isn't MM/YY. */
    public Card getCard() {
        String number = numberField.getText().toString().trim();
        String cvc = cvcField.getText().toString().trim();
        String[] expiry = expiryField.getText().toString().trim().split("/");
        // Only empty fields and the shape of the expiry are checked here, while the SDK's widget
        // also gives null for an invalid number, expiry or CVC.
        if (number.isEmpty() || cvc.isEmpty() || expiry.length != 2 || !expiry[0].matches("\\d{1,2}") || !expiry[1].matches("\\d{2}")) {
            return null;
        }
        return new Card(number, Integer.parseInt(expiry[0]), 2000 + Integer.parseInt(expiry[1]), cvc);
    }
}
