/*
 * Checks PermHelperImp inside a Robolectric activity. Each time TestActivity runs onCreate, a
 * static hook makes a fresh helper whose listener writes every answer into mResults as "code
 * granted data". Tests ask through the newest helper and feed onRequestPermissionsResult to the
 * activity by hand. They then pause and resume it, since answers reach listeners only after a
 * resume. The hook lives in a static field, so it is cleared after each test.
 */
package su.j2e.af.system.perm;

import android.Manifest;
import android.content.pm.PackageManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import su.j2e.af.base.TestActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermHelperTest {
    /**
     * Two permissions, so a test can grant one and deny the other; answer() always reports its
     * results against this pair.
     */
    private static final String[] PERMS = {Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS};
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    private final List<PermHelper> mHelpers = new ArrayList<>();
    /**
     * Each listener call is kept as "requestCode isGranted data", e.g. "5 true data"; a request
     * made without data prints null.
     */
    private final List<String> mResults = new ArrayList<>();
    private ActivityController<TestActivity> mController;

    /** Builds the app's activity, which makes its PermHelperImp in onCreate as an app does. */
    private void start() {
        TestActivity.onCreate = activity -> {
            PermHelper helper = new PermHelperImp(activity);
            helper.addPermListener((requestCode, isGranted, srlData) ->
                    mResults.add(requestCode + " " + isGranted + " " + srlData));
            mHelpers.add(helper);
        };
        mController = Robolectric.buildActivity(TestActivity.class).setup();
    }

    /**
     * Delivers a result and then cycles pause and resume so the helper passes it on; the number of
     * grant results need not match PERMS.
     */
    private void answer(int requestCode, int... grantResults) {
        mController.get().onRequestPermissionsResult(requestCode, PERMS, grantResults);
        mController.pause().resume();
    }

    /**
     * recreate() adds one helper per activity instance, so the newest entry belongs to the live
     * activity.
     */
    private PermHelper helper() {
        return mHelpers.get(mHelpers.size() - 1);
    }

    @After
    public void clearOnCreate() {
        // Clears the static hook so later tests that build TestActivity don't run this test's
        // helper setup.
        TestActivity.onCreate = null;
    }

    @Test
    public void requestAnswerReachesListenersAfterResumeWithItsData() {
        start();
        helper().requestPerms(PERMS, 5, "data");
        ShadowActivity.PermissionsRequest request = shadowOf(mController.get()).getLastRequestedPermission();
        assertEquals(5, request.requestCode);
        assertArrayEquals(PERMS, request.requestedPermissions);

        mController.get().onRequestPermissionsResult(5, PERMS, new int[]{GRANTED, GRANTED});
        // A result that arrives while the activity is resumed is held back until the next resume.
        assertEquals(0, mResults.size());
        mController.pause().resume();
        assertEquals(Arrays.asList("5 true data"), mResults);
        // A second resume delivers nothing new, so each answer is reported once.
        mController.pause().resume();
        assertEquals(1, mResults.size());
    }

    @Test
    public void pendingDataSurvivesRecreation() {
        start();
        helper().requestPerm(Manifest.permission.CAMERA, 6, "kept");
        // Recreation builds a new activity and, through the hook, a new helper; that the answer
        // still carries "kept" shows the request's data outlives the first helper.
        mController.recreate();
        // One grant result is enough for "true" here, even though two permission names are
        // reported with it.
        answer(6, GRANTED);
        assertEquals(Arrays.asList("6 true kept"), mResults);
    }

    @Test
    public void answerIsGrantedOnlyWhenEveryPermissionIs() {
        start();
        helper().requestPerms(PERMS, 1);
        answer(1, GRANTED, DENIED);
        helper().requestPerms(PERMS, 2);
        // No grant results, as when a request is interrupted, counts as not granted.
        answer(2);
        assertEquals(Arrays.asList("1 false null", "2 false null"), mResults);
    }

    @Test
    public void hasPermsAnswersFromTheGrantedSet() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        start();
        assertTrue(helper().hasPerm(Manifest.permission.CAMERA));
        assertFalse(helper().hasPerm(Manifest.permission.READ_CONTACTS));
        assertTrue(helper().hasPerms(new String[]{Manifest.permission.CAMERA}));
        assertFalse(helper().hasPerms(PERMS));
        // An empty array gives false rather than counting as granted.
        assertFalse(helper().hasPerms(new String[0]));
    }
}
