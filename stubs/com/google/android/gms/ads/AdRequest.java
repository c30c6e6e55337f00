// Stand-in for the ad service's request, which is not served (see README).
package com.google.android.gms.ads;

/**
 * Stand-in for an ad request: it carries nothing.
 */
public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
