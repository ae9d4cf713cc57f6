/*
 * Integer event codes from -1 to 3, with Source as an IntSource for them.
 */
package su.j2e.af.base.event;

import su.j2e.af.function.IntSource;

public interface MvpEvent {
    int CREATED = -1;
    int LOADED = 0;
    int PRE_DESTROY = 1;
    int ON_RESUME = 2;
    int ON_PAUSE = 3;

    interface Source extends IntSource {

    }
}
