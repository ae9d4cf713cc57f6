package su.j2e.af.ui;

import android.view.View;

/**
 * Keeps the values of views added under keys across their view's destruction.
 */
public interface PersistSaver {
    /**
     * Returns the saver, so adds can be chained.
     */
    PersistSaver add(String key, View view);

    interface Provider {
        PersistSaver get(String sourceKey);
    }
}
