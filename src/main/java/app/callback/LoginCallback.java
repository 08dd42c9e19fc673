/*
 * Has one method per sign-in outcome; only the account-linking case carries data, as a single
 * string.
 */
package app.callback;

/**
 * Where a social sign-in ends: failed, the user still needs a phone number, the social e-mail
 * belongs to an existing account that must be linked, or done.
 */
public interface LoginCallback {
    void onFailure(String msg);

    void onPhoneRequired();

    void onSocialConnect(String data);

    void onFinish();
}
