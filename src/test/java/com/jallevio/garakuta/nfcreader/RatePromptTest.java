/*
 * Runs the rate prompt over several launches that share the "RateThisApp" preferences and checks
 * when the dialog appears and what each button stores. launch() builds a new activity without
 * clearing preferences, so launch counts add up within a test.
 */
package com.jallevio.garakuta.nfcreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import app.rate.RateManager;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RatePromptTest {
    final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("RateThisApp", 0);

    @Before
    public void noDialogLeftFromAnotherTest() {
        // RateManager's fields are static and last from one test to the next in the same process;
        // clearing dialog starts each test without one.
        RateManager.dialog = null;
    }

    /** One more launch with the same preferences; the rate dialog it shows, or null. */
    static AlertDialog launch() {
        // Clears the last-shown dialog so shownDialog can only return one raised by this launch.
        ShadowDialog.reset();
        Start.launch("on", 1);
        return (AlertDialog) Start.shownDialog();
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theThirdLaunchAsksAndRateOpensTheStoreOnce() {
        assertNull(launch());
        assertNull(launch());
        // From empty preferences the counts go 1, 2 and 3, and the prompt first appears at 3.
        AlertDialog dialog = launch();
        assertEquals(3, prefs.getInt("rta_launch_times", 0));

        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.jallevio.garakuta.nfcreader",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        assertNull(launch());
    }

    @Test
    public void noNeverAsksAgain() {
        // Starting from 2, the next launch counts 3 and shows the dialog at once.
        prefs.edit().putInt("rta_launch_times", 2).apply();
        press(launch(), DialogInterface.BUTTON_NEGATIVE);
        assertNull(launch());
        assertTrue(prefs.getBoolean("rta_opt_out", false));
    }

    @Test
    public void laterOrBackRestartsTheCounters() {
        prefs.edit().putInt("rta_launch_times", 2).apply();
        press(launch(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(0, prefs.getInt("rta_launch_times", -1));
        assertTrue(prefs.getLong("rta_ask_later_date", 0) > 0);
        assertNull(launch());
        assertNull(launch());

        // The two launches after later count 1 and 2 with no dialog, so this third one shows it
        // again; back must reset the count to 0 as well.
        launch().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, prefs.getInt("rta_launch_times", -1));
        assertNull(launch());
    }

    @Test
    public void fiveDaysAfterInstallAskOnlyFiveDaysAfterLater() {
        // Install is six days back while later was just now, so only the later date holds the
        // prompt back; moving later six days back too lets it show.
        long sixDaysAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(6);
        prefs.edit().putLong("rta_install_date", sixDaysAgo).putLong("rta_ask_later_date", System.currentTimeMillis()).apply();
        assertNull(launch());
        prefs.edit().putLong("rta_ask_later_date", sixDaysAgo).apply();
        assertTrue(launch().isShowing());
    }
}
