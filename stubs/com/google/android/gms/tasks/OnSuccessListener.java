// Stand-in for Play services' OnSuccessListener (com.google.android.gms.tasks), which Maven Central does not serve.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
