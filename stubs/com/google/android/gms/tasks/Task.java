// Stand-in for Firebase Cloud Messaging (its tasks): only what the app calls.
package com.google.android.gms.tasks;

/** A task that is already complete: with its result, or failed when there is none. */
public class Task<T> {

    private final T result;

    public Task(T result) {
        this.result = result;
    }

    public boolean isSuccessful() {
        return result != null;
    }

    public T getResult() {
        return result;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
