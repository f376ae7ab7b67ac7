/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: it makes no network call and delivers no ad. */
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {

    public static class Builder {
        /**
         * Drops the extras; the real builder attaches them to the request.
         */
        public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
