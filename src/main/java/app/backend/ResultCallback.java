/*
 * Receives a task's result, or an error message plus a code.
 */
package app.backend;

public interface ResultCallback<T> {
    public void onSuccess(T result);

    public void onError(String error, String code);
}
