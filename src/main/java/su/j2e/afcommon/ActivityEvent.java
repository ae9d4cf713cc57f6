/*
 * Groups the activity event types; a Source both exposes its Activity and holds int-event
 * consumers.
 */
package su.j2e.afcommon;

public interface ActivityEvent {

    interface Source extends ActivityAware, IntEventSource {
    }
}
