package su.j2e.af.dialog;

import android.content.Context;
import android.support.v4.app.DialogFragment;

/**
 * Groups the contracts for dialog results: a Source shows DialogFragments, looks them up by tag
 * and registers Consumers keyed by dialog class. A Host takes an event carrying a dialog class and
 * its data.
 */
public interface DialogEvent {

    interface Consumer {
        void onDialogEvent(Object data);
    }

    interface Source {
        Context context();

        void addDialogEventConsumer(Class<? extends DialogFragment> dialogClass, Consumer consumer);

        void show(DialogFragment dialog, String tag);

        void show(DialogFragment dialog);

        boolean isDialogExist(String tag);

        boolean isDialogVisible(String tag);

        <T extends DialogFragment> T findDialog(String tag);
    }

    interface Host {
        void handleDialogEvent(Class<? extends DialogFragment> dialogClass, Object data);
    }
}
