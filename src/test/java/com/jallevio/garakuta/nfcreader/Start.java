/*
 * Runs the app in Robolectric as a single test driven by system properties, and also serves as the
 * helper the other tests use: launch sets up the device and repeats launches, tap delivers a card,
 * selectTab switches pages, and screen and writePng capture what is visible. Launches share one
 * application, so preferences carry from one to the next within a run; tap and selectTab drain the
 * main looper so posted work is done before anything is read.
 */
package com.jallevio.garakuta.nfcreader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import felica.FelicaCard;

import java.io.FileOutputStream;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in its host, Robolectric, as a device and its user would, then prints what the
 * screen shows and writes it to target/screen.png. Run by name (see README):
 * -Dnfc=on|off|none, -Dlaunches=N (same preferences), -Dcard=FILE (a card file tapped),
 * -Dtab=0|1 (a tab selected).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h1400dp")
public class Start {

    @Test
    public void start() throws Exception {
        ActivityController<ActivityMain> app =
                launch(System.getProperty("nfc", "on"), Integer.getInteger("launches", 1));
        if (System.getProperty("card") != null) {
            tap(app, FelicaCard.read(Paths.get(System.getProperty("card"))));
        }
        if (System.getProperty("tab") != null) {
            selectTab(app.get(), Integer.parseInt(System.getProperty("tab")));
        }
        System.out.print(screen(app.get()));
        writePng(app.get(), "target/screen.png");
    }

    /** The device (NFC "on", "off" or "none"), the app installed now, then launches in a row. */
    public static ActivityController<ActivityMain> launch(String nfc, int launches) {
        Application app = RuntimeEnvironment.getApplication();
        // Marks the app as installed at this moment, so each call to launch starts the
        // days-since-install clock from now.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .firstInstallTime = System.currentTimeMillis();
        // With "none" the NFC feature is never declared, so the device has no NFC; any other value
        // declares it and only "on" enables it, so "off" and unknown values both give a disabled
        // adapter.
        if (!nfc.equals("none")) {
            shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
            shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(nfc.equals("on"));
        }
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        // Starts at 1 because the first launch is already done: with launches 3 the activity is
        // built three times, each one torn down before the next.
        for (int i = 1; i < launches; i++) {
            controller.pause().stop().destroy();
            controller = Robolectric.buildActivity(ActivityMain.class).setup();
        }
        return controller;
    }

    /** The card held to the phone: the tag reaches the running activity as NFC dispatches it. */
    public static void tap(ActivityController<ActivityMain> app, FelicaCard card) {
        app.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, card.tag()));
        // Drains the main looper so the read and any toast it posts are finished when tap returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void selectTab(ActivityMain activity, int index) {
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(index).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the shown views, a list row a line, then an open dialog and the last toast. */
    public static String screen(ActivityMain activity) {
        StringBuilder out = new StringBuilder();
        // Starts with a newline separator, so the output always begins with one and each view's
        // text stands on its own line.
        print(activity.getWindow().getDecorView(), out, "\n");
        Dialog dialog = shownDialog();
        if (dialog != null) {
            out.append("\n[dialog]");
            print(dialog.getWindow().getDecorView(), out, "\n");
        }
        if (ShadowToast.getLatestToast() != null) {
            out.append("\n[toast] ").append(ShadowToast.getTextOfLatestToast());
        }
        return out.append("\n").toString();
    }

    /** The dialog on the screen, or null. */
    public static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    public static void print(View view, StringBuilder out, String separator) {
        // isShown also checks the ancestors, so a hidden container prunes its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(separator).append(((TextView) view).getText());
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            // An image prints as its resource entry name in brackets, such as [image_type]; the
            // view needs an id, since getResourceEntryName throws for a view that has none.
            out.append(separator).append("[").append(view.getResources().getResourceEntryName(view.getId())).append("]");
        } else if (view instanceof ViewGroup) {
            // Inside a list each child is printed into its own buffer with " | " between its
            // texts, then added as one "row:" line.
            boolean list = view instanceof RecyclerView || view instanceof AdapterView;
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                StringBuilder row = list ? new StringBuilder() : out;
                print(((ViewGroup) view).getChildAt(i), row, list ? " | " : separator);
                if (list) {
                    // Drops the leading separator: a row built as " | a | b" becomes "a | b", and
                    // Math.min keeps an empty row from failing.
                    out.append("\n  row: ").append(row.substring(Math.min(3, row.length())));
                }
            }
        }
    }

    public static void writePng(ActivityMain activity, String file) throws Exception {
        View window = activity.getWindow().getDecorView();
        // Needs a laid-out window; a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        window.draw(canvas);
        Dialog dialog = shownDialog();
        if (dialog != null) {
            View box = dialog.getWindow().getDecorView();
            // A dialog has its own window, so it is drawn over the activity image, centred by
            // shifting the canvas half the size difference in each direction.
            canvas.translate((window.getWidth() - box.getWidth()) / 2f, (window.getHeight() - box.getHeight()) / 2f);
            box.draw(canvas);
        }
        try (FileOutputStream png = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }
}
