/*
 * Checks AbsBaseFragment inside a TestActivity: lifecycle codes on two event sources, Statable
 * state kept across activity recreation, a single measure callback, and answers to the fragment's
 * own permission requests.
 */
package su.j2e.af.base;

import android.Manifest;
import android.os.Looper;
import android.support.v4.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentTest {

    @Test
    public void lifecycleCodesReachFragmentAndMvpConsumers() {
        // setup brings the activity to resumed, so commitNow below runs the fragment's whole
        // start-up at once.
        ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class).setup();
        TestFragment fragment = new TestFragment();
        List<Object> events = new ArrayList<>();
        List<Integer> mvp = new ArrayList<>();
        // Code 200 carries two extras, which the consumer checks: the created view and a Bundle.
        fragment.fragmentEventSrc().add((event, extData) -> {
            events.add(event);
            if (event == 200) {
                // Logs whether extra 0 is the fragment's own view, then extra 1 itself.
                events.addAll(Arrays.asList(extData[0] == fragment.getView(), extData[1]));
            }
        });
        // The mvp codes are Integers, so List.add serves as the consumer.
        fragment.mvpEventSrc().add(mvp::add);
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        // Start-up order is 200, 206, 201, 203; on a first creation the Bundle extra is null.
        assertEquals(Arrays.<Object>asList(200, true, null, 206, 201, 203), events);
        // Over the same start-up, the mvp source sends -1, 0, 2.
        assertEquals(Arrays.asList(-1, 0, 2), mvp);
        // The fragment hands out its activity's back-event source instead of one of its own.
        assertSame(controller.get().backEventSrc(), fragment.backEventSrc());

        // Runs the queued main-thread work once before and once after a new layout request; after
        // both, onViewMeasured has run exactly once.
        shadowOf(Looper.getMainLooper()).idle();
        fragment.getView().requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, fragment.measured);

        controller.pause().stop().destroy();
        // Tear-down appends 202, 204 and 205 in that order.
        assertEquals(Arrays.<Object>asList(200, true, null, 206, 201, 203, 202, 204, 205), events);
        // The mvp source appends 3, then 1.
        assertEquals(Arrays.asList(-1, 0, 2, 3, 1), mvp);
    }

    @Test
    public void statableOfFragmentSavesAndRestoresWithTheActivity() {
        ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class).setup();
        TestFragment fragment = new TestFragment();
        // Set before adding the fragment; the Statable from TestFragment's constructor saves this
        // field.
        fragment.state = "kept";
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment, "f").commitNow();
        // recreate destroys the activity and its fragment and rebuilds both from saved state, so
        // the fragment found below is a new object.
        controller.recreate();
        FragmentManager manager = controller.get().getSupportFragmentManager();
        assertEquals("kept", ((TestFragment) manager.findFragmentByTag("f")).state);
    }

    @Test
    public void fragmentGetsTheAnswerToItsOwnPermissionRequest() {
        ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class).setup();
        TestFragment fragment = new TestFragment();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        // The activity receives a rewritten request code, not 7, so the test reads it back from
        // the shadow.
        fragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, 7);
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        // Passes that activity-level code so the activity can route the answer back to the
        // fragment; 0 is PackageManager.PERMISSION_GRANTED.
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        // The fragment sees its own request code 7.
        assertEquals("7 " + Manifest.permission.CAMERA + " 0", fragment.permAnswer);
    }
}
