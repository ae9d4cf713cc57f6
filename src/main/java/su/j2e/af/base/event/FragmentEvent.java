/*
 * Integer codes 200 to 206 name fragment lifecycle events; Source joins FragmentAware with
 * IntEventSource.
 */
package su.j2e.af.base.event;

import su.j2e.af.base.FragmentAware;
import su.j2e.afcommon.IntEventSource;

public interface FragmentEvent {
    int VIEW_CREATED = 200;
    int START = 201;
    int PAUSE = 202;
    int RESUME = 203;
    int STOP = 204;
    int DESTROY_VIEW = 205;
    int VIEW_STATE_RESTORED = 206;

    interface Source extends FragmentAware, IntEventSource {
    }
}
