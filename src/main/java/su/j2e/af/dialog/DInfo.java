/*
 * Shows an alert dialog with one message and an OK button, keeping the message in the fragment's
 * arguments Bundle so it is read again whenever the dialog is rebuilt.
 */
package su.j2e.af.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * Dialog that shows a message with an OK button.
 */
public class DInfo extends DialogFragment {
    /**
     * Key shared by Builder.setMessage, which writes the message, and onCreateDialog, which reads
     * it.
     */
    private static final String KEY_MESSAGE = "KEY_MESSAGE";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds the dialog from the arguments, so a recreated DInfo shows the same text. The OK
        // button has no listener, so pressing it only dismisses the dialog.
        return new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString(KEY_MESSAGE))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    /**
     * Collects the arguments in one Bundle, which build() attaches to a new DInfo.
     */
    public static class Builder {
        private final Bundle mArgs = new Bundle();

        public Builder(Context context) {
            // nothing
        }

        public Builder setMessage(String message) {
            mArgs.putString(KEY_MESSAGE, message);
            return this;
        }

        public DInfo build() {
            DInfo dialog = new DInfo();
            dialog.setArguments(mArgs);
            return dialog;
        }
    }
}
