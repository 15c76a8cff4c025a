// Stand-in for Play services' OnFailureListener (com.google.android.gms.tasks), which Maven Central does not serve.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
