/*
 * Pairs a response code with a message; success means code 0, every other code is a failure, and
 * isFailure is just the negation.
 */
package com.bratevio.sdk.inner.util;

/**
 * A billing response code (0 is success) and its message.
 */
public class BillingResult {

    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == BillingHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // For example, "BillingResult: User cancelled. (response 1)".
        return "BillingResult: " + message + " (response " + response + ")";
    }
}
