/*
 * Treats a cancelled rating dialog as "later": it calls the callback's onLater, resets
 * RateManager's counters and saves the last prompt.
 */
package app.rate;

import android.content.Context;
import android.content.DialogInterface;

public final class RateCancelListener implements DialogInterface.OnCancelListener {
    public final Context context;

    public RateCancelListener(Context context) {
        this.context = context;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        RateManager.RateCallback callback = RateManager.callback;
        if (callback != null) {
            callback.onLater();
        }
        RateManager.resetCounters(context);
        RateManager.saveLastPrompt(context);
    }
}
