// Stand-in for the ad service's start-up, which is not served (see README).
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad service's start-up, which is not served here: it does nothing.
 */
public class MobileAds {
    /**
     * Does nothing here; the real call starts the ads SDK.
     */
    public static void initialize(Context context, String applicationId) {
    }
}
