/*
 * Handles the decline button: it calls onDecline and sets RateManager's rated flag, the same flag
 * OpenStoreClickListener sets after opening the store.
 */
package app.rate;

import android.content.Context;
import android.content.DialogInterface;

public final class RateDeclineClickListener implements DialogInterface.OnClickListener {
    public final Context context;

    public RateDeclineClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        RateManager.RateCallback callback = RateManager.callback;
        if (callback != null) {
            callback.onDecline();
        }
        RateManager.setRated(context, true);
    }
}
