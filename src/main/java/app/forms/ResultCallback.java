/*
 * Two-way outcome: onSuccess with the result, or onFailure with the error.
 */
package app.forms;

/**
 * Receives the outcome of a submission on the main thread.
 */
public interface ResultCallback<T> {
    void onSuccess(T result);

    void onFailure(Exception error);
}
