// Stand-in for Firebase Cloud Messaging (its tasks): only what the app calls.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
