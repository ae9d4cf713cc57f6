/*
 * Contract for fragments that have their own lifecycle and MVP event sources but share the host
 * activity's back events and dialogs.
 */
package su.j2e.af.base;

import su.j2e.af.base.event.BackEvent;
import su.j2e.af.base.event.FragmentEvent;
import su.j2e.af.base.event.MvpEvent;
import su.j2e.af.dialog.DialogEvent;

public interface BaseFragment extends FragmentAware, Statable.Host, DialogEvent.Source {
    MvpEvent.Source mvpEventSrc();

    AbsBaseActivity getAfActivity();

    FragmentEvent.Source fragmentEventSrc();

    BackEvent.Source backEventSrc();
}
