/*
 * Shows a one-button alert built from the public title and message fields, passes the OK press to
 * an optional listener and then dismisses itself. It also dismisses whenever the host pauses. Set
 * the fields before the dialog is created, because onCreateDialog reads them only once.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.jallevio.garakuta.nfcreader.R;

public class OkDialogFragment extends DialogFragment {

    public String title = "";
    public String message = "";
    public DialogInterface.OnClickListener positiveListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (positiveListener != null) {
                    positiveListener.onClick(dialog, which);
                }
                // Runs whether or not a listener is set, and only after the listener has returned.
                dismiss();
            }
        });

        return builder.create();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A pause closes the dialog, so it is not shown again when the host resumes.
        dismiss();
    }
}
