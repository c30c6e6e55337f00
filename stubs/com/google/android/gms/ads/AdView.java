// Stand-in for the ad service's banner, which is not served (see README).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the ad banner: once an ad is requested it shows a plain "AD" bar in its place.
 */
public class AdView extends TextView {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets fixed text at once; the real banner fetches an ad.
     */
    public void loadAd(AdRequest request) {
        setGravity(Gravity.CENTER);
        setText("AD");
    }
}
