/*
 * Checks how the main screen reflects the device's NFC: with NFC on it shows the touch prompt with
 * no settings button or disabled image; turning NFC off and cycling pause and resume shows the
 * disabled state and a button that opens NFC settings; with no NFC hardware an error dialog
 * appears whose OK finishes the activity.
 */
package com.jallevio.garakuta.nfcreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.dialog.OkDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NfcStateTest {

    @Test
    public void everyResumeShowsTheNfcStateAndTheSettingsButtonOpensNfcSettings() {
        ActivityController<ActivityMain> app = Start.launch("on", 1);
        ActivityMain activity = app.get();
        assertEquals(activity.getString(R.string.explain_touch), activity.explainText.getText().toString());
        assertEquals(View.GONE, activity.nfcSettingButton.getVisibility());
        assertEquals(View.GONE, activity.disabledImage.getVisibility());

        // Only the shadow adapter changes here; the screen follows after pause and resume, so the
        // state is read again on each resume rather than watched.
        shadowOf(NfcAdapter.getDefaultAdapter(activity)).setEnabled(false);
        app.pause().resume();
        assertEquals(activity.getString(R.string.error_nfc_is_not_enable), activity.explainText.getText().toString());
        assertEquals(View.VISIBLE, activity.disabledImage.getVisibility());
        assertEquals(View.VISIBLE, activity.nfcSettingButton.getVisibility());

        activity.nfcSettingButton.performClick();
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void withoutNfcAnErrorDialogClosesTheApp() {
        ActivityMain activity = Start.launch("none", 1).get();
        assertEquals(View.VISIBLE, activity.disabledImage.getVisibility());
        assertEquals(activity.getString(R.string.error_no_nfc_device), activity.explainText.getText().toString());

        // The fragment tag has to match the one the activity uses when it shows the dialog.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("tag") instanceof OkDialogFragment);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dismissal and finish may be posted to the main looper, so it is drained before
        // checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
