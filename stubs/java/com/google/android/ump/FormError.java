/* Stand-in for the Google User Messaging Platform (consent) SDK, which no registry here serves: consent needs no form. */
package com.google.android.ump;

public class FormError {
    /**
     * Both arguments are dropped.
     */
    public FormError(int errorCode, String message) {
    }
}
