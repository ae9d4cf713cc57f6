/*
 * Contract through which fragments and helpers reach the host activity: it combines the
 * permission, intent, statable and dialog hosts with event sources, restart, info dialogs and
 * screen queries, all implemented by AbsBaseActivity.
 */
package su.j2e.af.base;

import android.view.View;

import su.j2e.af.base.event.BackEvent;
import su.j2e.af.dialog.DialogEvent;
import su.j2e.af.system.intent.IntentHelper;
import su.j2e.af.system.perm.PermHelper;
import su.j2e.afcommon.ActivityEvent;

public interface BaseActivity extends PermHelper.PermHost, IntentHelper.IntentHost, Statable.Host,
        DialogEvent.Host, DialogEvent.Source {
    ActivityEvent.Source activityEventSrc();

    BackEvent.Source backEventSrc();

    boolean isChangingConfig();

    View getRoot();

    void restart();

    void showInfoDialog(int messageRes);

    void showInfoDialog(String message);

    void finishWithPurchaseCongratulations();

    void removeAllFragments();

    boolean isMultiWindow();

    boolean isSmallScreen();
}
