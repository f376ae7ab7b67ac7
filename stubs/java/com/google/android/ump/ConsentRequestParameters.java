/* Stand-in for the Google User Messaging Platform (consent) SDK, which no registry here serves: consent needs no form. */
package com.google.android.ump;

public class ConsentRequestParameters {

    public static class Builder {
        /**
         * Drops the flag; the real builder sends it.
         */
        public Builder setTagForUnderAgeOfConsent(boolean underAge) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
