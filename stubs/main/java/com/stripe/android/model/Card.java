// Stand-in for the Stripe Android SDK's Card (Stripe is a billing service that can't be had here):
// the card the user typed, checked locally (Luhn number, expiry not past, 3-4 digit CVC).
package com.stripe.android.model;

import java.util.Calendar;

public class Card {
    private final String number;
    private final Integer expMonth;
    private final Integer expYear;
    private final String cvc;

    public Card(String number, Integer expMonth, Integer expYear, String cvc) {
        this.number = number == null ? null : number.replaceAll("[\\s-]", "");
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc;
    }

    public boolean validateCard() {
        return validateNumber() && validateExpiryDate() && validateCVC();
    }

    public boolean validateNumber() {
        // Any length from 12 to 19 digits passes here, while the SDK also checks that the length
        // fits the card's brand.
        if (number == null || !number.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    public boolean validateExpiryDate() {
        if (expMonth == null || expYear == null || expMonth < 1 || expMonth > 12) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        return expYear > year || expYear == year && expMonth >= now.get(Calendar.MONTH) + 1;
    }

    public boolean validateCVC() {
        // Three or four digits pass for any brand here, while the SDK wants four for American
        // Express and three for the other brands.
        return cvc != null && cvc.matches("\\d{3,4}");
    }

    public String getLast4() {
        return number == null || number.length() < 4 ? null : number.substring(number.length() - 4);
    }

    /** Visa, MasterCard, American Express, Discover, or Unknown, from the number's prefix. */
    public String getBrand() {
        if (number == null) return "Unknown";
        if (number.startsWith("4")) return "Visa";
        if (number.matches("5[1-5].*|2[2-7].*")) return "MasterCard";
        if (number.matches("3[47].*")) return "American Express";
        if (number.matches("6(011|5).*")) return "Discover";
        return "Unknown";
    }

    public Integer getExpMonth() {
        return expMonth;
    }

    public Integer getExpYear() {
        return expYear;
    }
}
