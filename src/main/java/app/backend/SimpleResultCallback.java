/*
 * Like ResultCallback, but an error carries only its message.
 */
package app.backend;

public interface SimpleResultCallback<T> {
    public void onSuccess(T result);
    public void onError(String error);
}
