/*
 * Checks AbsBaseActivity's permission gate. When checkPerms() returns true,
 * onCreateWithPermsGranted runs only if every permission named by getPermsHolder() is granted;
 * otherwise the activity finishes and starts the holder's permissions activity. Switching the gate
 * on without a holder makes create throw.
 */
package su.j2e.af.base;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermGateTest {

    /**
     * Redirect target, a distinct class so the started Intent can be told apart.
     */
    public static class PermsActivity extends TestActivity {
    }

    public static class GatedActivity extends TestActivity {
        /**
         * Set only by onCreateWithPermsGranted, so it shows whether the gated step ran.
         */
        boolean createdWithPerms;

        @Override
        protected boolean checkPerms() {
            // Switches the gate on.
            return true;
        }

        @Override
        protected RequiredPermsHolder getPermsHolder() {
            return new RequiredPermsHolder() {
                @Override
                public String[] getRequiredPerms() {
                    // Two permissions, so granting only one of them must still stop creation.
                    return new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS};
                }

                @Override
                public Class<? extends Activity> getPermsActivity() {
                    return PermsActivity.class;
                }
            };
        }

        @Override
        protected void onCreateWithPermsGranted(Bundle savedInstanceState) {
            createdWithPerms = true;
        }
    }

    /**
     * Switches the gate on but does not override getPermsHolder.
     */
    public static class NoHolderActivity extends TestActivity {
        @Override
        protected boolean checkPerms() {
            return true;
        }
    }

    @Test
    public void createRunsOnlyWithEveryRequiredPermission() {
        // Only CAMERA is granted, so this first creation must be redirected.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        GatedActivity denied = Robolectric.buildActivity(GatedActivity.class).create().get();
        assertFalse(denied.createdWithPerms);
        assertTrue(denied.isFinishing());
        assertEquals(PermsActivity.class.getName(),
                shadowOf(denied).getNextStartedActivity().getComponent().getClassName());

        // Grants add up, so both permissions are now held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        GatedActivity granted = Robolectric.buildActivity(GatedActivity.class).create().get();
        assertTrue(granted.createdWithPerms);
        assertFalse(granted.isFinishing());
        // With every permission present, nothing is started.
        assertNull(shadowOf(granted).getNextStartedActivity());
    }

    @Test
    public void gateWithoutHolderThrows() {
        try {
            Robolectric.buildActivity(NoHolderActivity.class).create();
            // Reached only if create did not throw; AssertionError is not a RuntimeException, so
            // the catch below lets it fail the test.
            throw new AssertionError("no exception");
        } catch (RuntimeException e) {
            // Checks only how the message ends, and shows the full message on failure.
            assertTrue(e.getMessage(), e.getMessage().endsWith("RequiredPermsHolder not provided"));
        }
    }
}
