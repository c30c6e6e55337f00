package app.rate;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public final class OpenStoreClickListener implements DialogInterface.OnClickListener {
    public final Context context;

    public OpenStoreClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        RateManager.RateCallback callback = RateManager.callback;
        if (callback != null) {
            callback.onRate();
        }
        String packageName = context.getPackageName();
        String url = "market://details?id=" + packageName;
        if (!TextUtils.isEmpty(RateManager.rule.storeUrl)) {
            url = RateManager.rule.storeUrl;
        }

        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "http://play.google.com/store/apps/details?id=" + packageName
            )));
        }
        // Runs only after a launch succeeds; if the fallback launch also throws, the rated flag is
        // not set.
        RateManager.setRated(context, true);
    }
}
