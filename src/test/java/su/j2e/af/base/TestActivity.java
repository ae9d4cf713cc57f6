package su.j2e.af.base;

import android.os.Bundle;

import su.j2e.af.R;

/**
 * An app's activity as the tests use it: an AppCompat theme, nothing else.
 */
public class TestActivity extends AbsBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_AppCompat);
        super.onCreate(savedInstanceState);
    }
}
