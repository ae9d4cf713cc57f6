/*
 * Checks that FragmentPersistSaver writes a fragment's view values to shared preferences when the
 * fragment is removed, and restores them into the views of the next fragment made with the same
 * key. Each test gets its own activity and PrefsHelper. A stored key is the saver key followed by
 * the view's name, e.g. "screenname".
 */
package su.j2e.af.ui;

import android.support.v4.app.FragmentManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import su.j2e.af.base.TestActivity;
import su.j2e.af.base.TestFragment;
import su.j2e.af.system.pref.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FragmentPersistSaverTest {

    private final TestActivity mActivity = Robolectric.setupActivity(TestActivity.class);
    private final PrefsHelper mPrefs = new PrefsHelper(mActivity);

    /** Adds a fragment whose form is kept by a saver, as an app wires it. */
    private TestFragment addFragment() {
        TestFragment fragment = new TestFragment();
        // The saver follows the fragment's lifecycle through fragmentEventSrc(), and "screen"
        // prefixes the keys it stores.
        fragment.saver = new FragmentPersistSaver.Provider(mPrefs, fragment.fragmentEventSrc()).get("screen");
        mActivity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "f").commitNow();
        return fragment;
    }

    private void removeFragment(TestFragment fragment) {
        mActivity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
    }

    @Test
    public void viewValuesComeBackInANewFragment() {
        TestFragment first = addFragment();
        assertEquals("-", first.name.getText().toString());
        assertTrue(first.agree.isChecked());
        assertEquals(-1, first.choice.getCheckedRadioButtonId());
        first.name.setText("Ann");
        first.agree.setChecked(false);
        first.choice.check(2);
        removeFragment(first);
        // Removing the fragment writes the values, so the text is already in preferences before a
        // second fragment exists.
        assertEquals("Ann", mPrefs.get().getString("screenname", null));

        TestFragment second = addFragment();
        assertEquals("Ann", second.name.getText().toString());
        assertFalse(second.agree.isChecked());
        assertEquals(2, second.choice.getCheckedRadioButtonId());
    }

    @Test
    public void staleRadioIdIsSkippedAndOtherViewsThrow() {
        // No radio button in the group has id 99, so restoring it leaves the group unchecked
        // instead of failing.
        mPrefs.putInt("screenchoice", 99);
        TestFragment fragment = addFragment();
        assertEquals(-1, fragment.choice.getCheckedRadioButtonId());

        fragment.saver.add("plain", new View(mActivity));
        try {
            removeFragment(fragment);
            // This error is not the caught type, so the test fails if removal saves the plain view
            // without complaint.
            throw new AssertionError("no exception");
        } catch (UnsupportedOperationException e) {
            assertTrue(e.getMessage().endsWith("View not supported"));
        }
    }
}
