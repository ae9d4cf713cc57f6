/*
 * Gives callers the support-library Fragment that an implementing object returns from fragment().
 */
package su.j2e.af.base;

import android.support.v4.app.Fragment;

public interface FragmentAware {
    Fragment fragment();
}
