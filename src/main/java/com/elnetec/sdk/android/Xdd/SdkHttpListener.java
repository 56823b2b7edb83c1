/*
 * Callback pair for an HTTP request: a JSON response string, or cancellation.
 */
package com.elnetec.sdk.android.Xdd;

public interface SdkHttpListener {

    public void onResponse(String jsonString);

    public void onCancelled();

}
