/*
 * Success and failure share one method, so receivers have to test error for null first.
 */
package app.callback;

import java.util.ArrayList;

/**
 * Outcome of a backend or session call: a null error means success. Only placing an order fills
 * data (the new order id at index 0).
 */
public interface ResultCallback {
    void onResult(ArrayList<String> data, String error);
}
