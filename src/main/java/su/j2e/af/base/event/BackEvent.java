/*
 * Pairs a back-press consumer callback with a source that holds consumers.
 */
package su.j2e.af.base.event;

import su.j2e.afcommon.Container;

public interface BackEvent {

    interface Consumer {
        boolean onBackPressed();
    }

    interface Source extends Container<Consumer> {
    }
}
