/*
 * Lets objects write their state into a Bundle and read it back, and lets a host collect such
 * objects.
 */
package su.j2e.af.base;

import android.os.Bundle;

public interface Statable {
    void saveState(Bundle bundle);

    void restoreState(Bundle bundle);

    interface Host {
        void add(Statable statable);
    }
}
