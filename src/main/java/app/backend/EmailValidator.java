/*
 * Checks text against Android's stock e-mail pattern, requiring the whole string to match; null is
 * invalid.
 */
package app.backend;

import android.util.Patterns;

public class EmailValidator {

    public boolean isValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
