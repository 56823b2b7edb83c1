// Stand-in for Google Play services' Task (for this plug-in's build and tests).
// Only completed, successful tasks exist here: addOnCompleteListener calls the listener at once.
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<T> {
    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }

    public boolean isSuccessful() {
        return true;
    }

    @Override
    public String toString() {
        return "Task{complete, successful}";
    }
}
