/*
 * On any dismissal, clears RateManager's dialog reference so the closed dialog is not held.
 */
package app.rate;

import android.content.DialogInterface;

public final class RateDismissListener implements DialogInterface.OnDismissListener {
    @Override public void onDismiss(DialogInterface dialog) {
        RateManager.dialog.clear();
    }
}
