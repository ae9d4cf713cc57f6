/*
 * Checks, under Robolectric, how AbsBaseActivity passes its lifecycle steps, configuration
 * changes, activity results, back presses and saved state to registered listeners, along with its
 * screen and restart helpers. Each test logs what the listeners receive in mGot and compares the
 * log with the expected order. The static TestActivity.onCreate hook lets a test act during
 * creation, and it is cleared after every test.
 */
package su.j2e.af.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityTest {
    /**
     * Event log; JUnit builds a new test object for each test method, so every test starts with an
     * empty list.
     */
    private final List<Object> mGot = new ArrayList<>();

    @After
    public void clearOnCreate() {
        // The hook is static, so without this reset one test's setup would also run in later
        // tests' activities.
        TestActivity.onCreate = null;
    }

    @Test
    public void lifecycleCodesReachActivityEventConsumers() {
        // buildActivity only constructs the activity; lifecycle steps run only when the controller
        // calls them, so the consumer can be added before create.
        ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class);
        List<Object> data = new ArrayList<>();
        controller.get().activityEventSrc().add((event, extData) -> {
            mGot.add(event);
            // Logs the first extra, or "none" when there is none, so the create Bundle can be
            // checked by identity.
            data.add(extData.length > 0 ? extData[0] : "none");
        });
        Bundle saved = new Bundle();
        controller.create(saved).start().postCreate(saved).resume();
        // The codes arrive as create 0, start 1, post-create 101 and resume 2; post-create comes
        // between start and resume.
        assertEquals(Arrays.<Object>asList(0, 1, 101, 2), mGot);
        // Both create (index 0) and post-create (index 2) pass the saved Bundle object itself as
        // their first extra.
        assertSame(saved, data.get(0));
        assertSame(saved, data.get(2));
        // The event source also reports the activity that owns it.
        assertSame(controller.get(), controller.get().activityEventSrc().activity());

        controller.pause().stop().destroy();
        // Pause 3, stop 4 and destroy 5 follow the earlier codes.
        assertEquals(Arrays.<Object>asList(0, 1, 101, 2, 3, 4, 5), mGot);
    }

    @Test
    public void configurationChangeSendsCode100WithTheNewConfiguration() {
        TestActivity activity = Robolectric.setupActivity(TestActivity.class);
        activity.activityEventSrc().add((event, extData) -> mGot.addAll(Arrays.asList(event, extData[0])));
        // Uses a fresh copy, so the identity check below proves this same object is forwarded.
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        activity.onConfigurationChanged(config);
        // The consumer was added after setup, so only code 100 and its configuration appear.
        assertEquals(Arrays.<Object>asList(100, config), mGot);
    }

    @Test
    public void everyIntentResultListenerGetsTheActivityResult() {
        TestActivity activity = Robolectric.setupActivity(TestActivity.class);
        // Two listeners, to show that each one is called, in the order added.
        for (int i = 0; i < 2; i++) {
            activity.addIntentResultListener((requestCode, resultCode, intent) ->
                    mGot.addAll(Arrays.asList(requestCode, resultCode, intent)));
        }
        Intent data = new Intent("result");
        // Request code 7, RESULT_OK and the Intent reach both listeners unchanged.
        activity.onActivityResult(7, TestActivity.RESULT_OK, data);
        assertEquals(Arrays.<Object>asList(7, TestActivity.RESULT_OK, data, 7, TestActivity.RESULT_OK, data), mGot);
    }

    @Test
    public void backKeyAsksConsumersInOrderUntilOneTakesIt() {
        TestActivity activity = Robolectric.setupActivity(TestActivity.class);
        // An array, so the test can change the first consumer's answer between presses.
        boolean[] firstTakes = {true};
        // List.add always returns true, so this consumer logs itself and takes the press exactly
        // when the flag is true.
        activity.backEventSrc().add(() -> mGot.add("first") && firstTakes[0]);
        // !mGot.add(...) is always false, so the second consumer logs itself but never takes the
        // press.
        activity.backEventSrc().add(() -> !mGot.add("second"));
        pressBack(activity);
        // The first consumer took the press, so the second was never asked and the activity keeps
        // running.
        assertEquals(Arrays.<Object>asList("first"), mGot);
        assertFalse(activity.isFinishing());

        firstTakes[0] = false;
        pressBack(activity);
        // This time no consumer took the press, so both were asked in order, and the default back
        // handling finished the activity.
        assertEquals(Arrays.<Object>asList("first", "first", "second"), mGot);
        assertTrue(activity.isFinishing());
    }

    /**
     * Sends both halves of a press, because the platform Activity acts on the back key when it is
     * released.
     */
    private static void pressBack(TestActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void statableSavesAndRestoresWithTheActivity() {
        // The hook adds the Statable in onCreate, so both the first instance and the recreated one
        // register it.
        TestActivity.onCreate = activity -> activity.add(new Statable() {
            @Override
            public void saveState(Bundle bundle) {
                bundle.putString("value", "kept");
            }

            @Override
            public void restoreState(Bundle bundle) {
                mGot.add(bundle.getString("value"));
            }
        });
        // setup creates, starts and resumes; recreate saves state, destroys the activity and
        // builds a new instance from that state.
        Robolectric.buildActivity(TestActivity.class).setup().recreate();
        // A single entry shows that restoreState ran once, on the recreated instance, and read
        // back what saveState wrote.
        assertEquals(Arrays.<Object>asList("kept"), mGot);
    }

    @Test
    public void utilitiesAnswerForTheActivity() {
        TestActivity activity = Robolectric.setupActivity(TestActivity.class);
        // getRoot() is the framework's content view.
        assertSame(activity.findViewById(android.R.id.content), activity.getRoot());
        // Under Robolectric's default device setup, all three helpers answer false.
        assertFalse(activity.isSmallScreen());
        assertFalse(activity.isMultiWindow());
        assertFalse(activity.isChangingConfig());

        // commitNow adds the fragment at once; removeAllFragments' removal is flushed before the
        // check.
        activity.getSupportFragmentManager().beginTransaction().add(new Fragment(), "a").commitNow();
        activity.removeAllFragments();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("a"));

        // restart finishes this activity and starts it again with its own Intent.
        activity.restart();
        assertTrue(activity.isFinishing());
        assertSame(activity.getIntent(), shadowOf(activity).getNextStartedActivity());
    }
}
