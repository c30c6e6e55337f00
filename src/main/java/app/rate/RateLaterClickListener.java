/*
 * Handles the later button the same way RateCancelListener handles a cancel: onLater callback,
 * counter reset, last prompt saved. Unlike decline, it leaves the rated flag unchanged.
 */
package app.rate;

import android.content.Context;
import android.content.DialogInterface;

public final class RateLaterClickListener implements DialogInterface.OnClickListener {
    public final Context context;

    public RateLaterClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        RateManager.RateCallback callback = RateManager.callback;
        if (callback != null) {
            callback.onLater();
        }
        RateManager.resetCounters(context);
        RateManager.saveLastPrompt(context);
    }
}
