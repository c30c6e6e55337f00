/*
 * Launches the main activity once with NFC on and checks the first screen: the theme's primary
 * color, the explanation layout shown instead of the app bar, the station and bus code tables
 * loaded, the banner text, and one launch counted in the rate preferences.
 */
package com.jallevio.garakuta.nfcreader;

import static org.junit.Assert.assertEquals;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launchShowsTheExplainScreenInBlueWithTablesLoadedBannerStartedAndLaunchCounted() {
        ActivityMain activity = Start.launch("on", 1).get();

        TypedValue primary = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        assertEquals(0xFF1976D2, primary.data);
        assertEquals(View.VISIBLE, activity.explainLayout.getVisibility());
        assertEquals(View.GONE, activity.appBarLayout.getVisibility());
        assertEquals(4, activity.stationCodes.size());
        // iruca rows first, then ica rows
        assertEquals(4, activity.busCodes.size());
        assertEquals("中央駅前", activity.busCodes.get(0).stopName);
        assertEquals("別の停留所", activity.busCodes.get(3).stopName);
        // The banner reads "AD" only after loadAd is called, so this shows the ad request was made
        // at start.
        assertEquals("AD", ((TextView) activity.findViewById(R.id.adView)).getText().toString());
        assertEquals(1, activity.getSharedPreferences("RateThisApp", 0).getInt("rta_launch_times", 0));
    }
}
