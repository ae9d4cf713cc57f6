/*
 * Checks the dialog support shared by TestActivity and TestFragment: dialogs shown from either are
 * found by tag from both, events reach consumers by dialog class, DInfo shows its message, and the
 * purchase-congratulations flow relaunches the activity and thanks the user once.
 */
package su.j2e.af.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import su.j2e.af.R;
import su.j2e.af.base.TestActivity;
import su.j2e.af.base.TestFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {

    /**
     * Attaches a TestFragment to the content view at once with commitNow.
     */
    private static TestFragment addFragment(TestActivity activity) {
        TestFragment fragment = new TestFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /** The messages of the info dialogs the activity shows. */
    private static List<String> infoMessages(TestActivity activity) {
        // Flushes pending show transactions so that newly shown dialogs appear in the fragment
        // list.
        activity.getSupportFragmentManager().executePendingTransactions();
        List<String> messages = new ArrayList<>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DInfo) {
                // AlertDialog keeps its message in the view with id android.R.id.message.
                TextView message = (TextView) ((DInfo) fragment).getDialog().findViewById(android.R.id.message);
                messages.add(message.getText().toString());
            }
        }
        return messages;
    }

    @Test
    public void shownDialogIsFoundFromTheActivityAndItsFragment() {
        TestActivity activity = Robolectric.setupActivity(TestActivity.class);
        TestFragment fragment = addFragment(activity);
        // TestDialog has a view of its own, so isDialogVisible can return true.
        DialogFragment dialog = new TestDialog();
        activity.show(dialog, "tag");
        activity.getSupportFragmentManager().executePendingTransactions();
        // Commits the show, then runs the queued main-thread work so the dialog is actually shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isDialogExist("tag"));
        assertTrue(activity.isDialogVisible("tag"));
        assertSame(dialog, activity.findDialog("tag"));
        // The fragment gives the same answers as the activity for a dialog the activity showed.
        assertTrue(fragment.isDialogExist("tag"));
        assertTrue(fragment.isDialogVisible("tag"));
        assertSame(dialog, fragment.findDialog("tag"));

        // A plain DialogFragment shown from the fragment is still found by the activity.
        DialogFragment fromFragment = new DialogFragment();
        fragment.show(fromFragment, "other");
        activity.getSupportFragmentManager().executePendingTransactions();
        assertSame(fromFragment, activity.findDialog("other"));

        // An unknown tag gives false and null, not an exception.
        assertFalse(activity.isDialogExist("missing"));
        assertFalse(fragment.isDialogVisible("missing"));
        assertNull(activity.findDialog("missing"));
    }

    @Test
    public void dialogEventReachesEveryConsumerOfItsClassOnly() {
        TestActivity activity = Robolectric.setupActivity(TestActivity.class);
        TestFragment fragment = addFragment(activity);
        List<String> got = new ArrayList<>();
        activity.addDialogEventConsumer(DInfo.class, data -> got.add("activity " + data));
        fragment.addDialogEventConsumer(DInfo.class, data -> got.add("fragment " + data));
        // DialogFragment.class is a superclass of DInfo, yet its consumer gets nothing, so
        // matching is by exact class.
        activity.addDialogEventConsumer(DialogFragment.class, data -> got.add("other " + data));
        activity.handleDialogEvent(DInfo.class, "ok");
        // No consumer is registered for TestDialog, so this event is dropped.
        activity.handleDialogEvent(TestDialog.class, "dropped");
        // Consumers run in registration order: the activity's first, then the fragment's.
        assertEquals(Arrays.asList("activity ok", "fragment ok"), got);
    }

    /** A dialog with a view of its own, so that the fragment itself can be visible. */
    public static class TestDialog extends DialogFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // A non-null view, so the dialog fragment itself can be visible.
            return new View(inflater.getContext());
        }
    }

    @Test
    public void infoDialogShowsItsMessage() {
        TestActivity activity = Robolectric.setupActivity(TestActivity.class);
        activity.showInfoDialog("text");
        // Both the String overload and the resource-id overload show a DInfo.
        activity.showInfoDialog(R.string.c_thank_you_for_purchase);
        // The messages come out in the order the dialogs were shown.
        assertEquals(Arrays.asList("text", activity.getString(R.string.c_thank_you_for_purchase)),
                infoMessages(activity));
    }

    @Test
    public void purchaseCongratulationsRelaunchAndThankOnce() {
        TestActivity activity = Robolectric.setupActivity(TestActivity.class);
        // Finishes, then starts this same activity class again.
        activity.finishWithPurchaseCongratulations();
        assertTrue(activity.isFinishing());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), intent.getComponent().getClassName());

        // After setup, a second pause and resume still leave exactly one message, so the thank-you
        // is not repeated.
        TestActivity relaunched = Robolectric.buildActivity(TestActivity.class, intent).setup().pause().resume().get();
        assertEquals(Arrays.asList(relaunched.getString(R.string.c_thank_you_for_purchase)),
                infoMessages(relaunched));
    }
}
