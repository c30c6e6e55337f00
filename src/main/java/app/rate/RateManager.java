/*
 * Holds the rate-prompt rule, the values read at launch and the optional callback in static fields
 * shared across the whole process, and writes the prompt's counters to the private "RateThisApp"
 * preferences. The key names written here are the ones read back at launch and checked by the
 * tests, so renaming one splits the reader from the writer.
 */
package app.rate;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import java.lang.ref.WeakReference;
import java.util.Date;

/**
 * State of the rate prompt. The counters live in the "RateThisApp" preferences that ActivityMain
 * reads on every launch; the fields hold what the last launch read.
 */
public final class RateManager {
    public static RateThisAppRule rule;
    public static Date installDate;
    public static int launchTimes;
    public static boolean optOut;
    public static Date askLaterDate;
    /**
     * A weak reference, so keeping the shown dialog here does not hold it or its activity in
     * memory once they are gone.
     */
    public static WeakReference<AlertDialog> dialog;
    public static RateCallback callback;

    /**
     * When the prompt shows: after minLaunchTimes launches, or days after install and after
     * "later". A string id of 0 takes the default from StringResourceIds.
     */
    public static final class RateThisAppRule {
        public final int minLaunchTimes;
        public final int days;
        public int titleResId;
        public int messageResId;
        public int cancelResId;
        public int noResId;
        public int okResId;
        public boolean cancelable = true;
        public String storeUrl;

        public RateThisAppRule(int minLaunchTimes, int days) {
            this.minLaunchTimes = minLaunchTimes;
            this.days = days;
        }
    }

    public interface RateCallback {
        void onRate();

        void onLater();

        void onDecline();
    }

    /** A rated (or declined) app is never asked again. */
    public static void setRated(Context context, boolean rated) {
        // apply() updates the in-memory preferences at once and writes to disk later, so a read
        // straight after sees the new value.
        context.getSharedPreferences("RateThisApp", Context.MODE_PRIVATE).edit()
                .putBoolean("rta_opt_out", rated).apply();
    }

    /** Starts the launch count and the days since install again. */
    public static void resetCounters(Context context) {
        // Install date becomes now and the launch count 0, so both the launch rule and the days
        // rule start over; the opt-out flag and the later date are left as they are.
        context.getSharedPreferences("RateThisApp", Context.MODE_PRIVATE).edit()
                .putLong("rta_install_date", new Date().getTime()).putInt("rta_launch_times", 0).apply();
    }

    /** Records the time "later" was chosen. */
    public static void saveLastPrompt(Context context) {
        // Stored as milliseconds since the epoch, the same unit as the install date.
        context.getSharedPreferences("RateThisApp", Context.MODE_PRIVATE).edit()
                .putLong("rta_ask_later_date", new Date().getTime()).apply();
    }
}
