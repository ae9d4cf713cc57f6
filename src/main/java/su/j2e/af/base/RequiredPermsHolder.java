package su.j2e.af.base;

import android.app.Activity;

/**
 * Names the permissions an activity needs before it is created, and the activity that asks for
 * them when one is missing.
 */
public interface RequiredPermsHolder {
    /**
     * Each listed permission must be granted, or the permissions activity starts.
     */
    String[] getRequiredPerms();

    Class<? extends Activity> getPermsActivity();
}
