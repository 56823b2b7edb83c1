// Stand-in for Google Play services' OnCompleteListener (for this plug-in's build and tests).
// Told when a task completes.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
