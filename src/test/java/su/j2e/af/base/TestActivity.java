package su.j2e.af.base;

import android.os.Bundle;

import su.j2e.af.R;
import su.j2e.af.function.Consumer;

/**
 * An app's activity as the tests use it: an AppCompat theme, and what a test sets up in onCreate.
 */
public class TestActivity extends AbsBaseActivity {
    public static Consumer<TestActivity> onCreate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate, as AppCompat requires.
        setTheme(R.style.Theme_AppCompat);
        super.onCreate(savedInstanceState);
        // The hook runs after base setup, so tests get a created activity.
        if (onCreate != null) {
            onCreate.accept(this);
        }
    }
}
