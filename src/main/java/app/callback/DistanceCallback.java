/*
 * Both outcomes arrive as plain text, so the receiver has to parse or compare the string.
 */
package app.callback;

/**
 * Result of a distance or delivery-range check: onSuccess gets a distance in metres, or "true"
 * / "false" for "outside the delivery range".
 */
public interface DistanceCallback {
    void onSuccess(String result);

    void onError(String errorMessage);
}
