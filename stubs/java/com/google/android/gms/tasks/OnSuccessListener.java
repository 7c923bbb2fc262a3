// Stand-in for the Google Play services Tasks library's OnSuccessListener (not served here):
// receives the result of a Task that succeeded.
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {

    void onSuccess(T result);
}
