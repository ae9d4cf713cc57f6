/*
 * Base activity that passes lifecycle callbacks, permission and activity results, back key
 * presses, dialog events and state saving on to listeners registered on it. Lifecycle callbacks
 * call super before passing events on, except onDestroy and onSaveInstanceState, which pass them
 * on first. Permission results are held until onPostResume, while activity results go straight to
 * their listeners. When a subclass turns the check on, onCreate verifies the required permissions
 * and hands off to a permissions activity if any is missing.
 */
package su.j2e.af.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import su.j2e.af.R;
import su.j2e.af.base.event.BackEvent;
import su.j2e.af.dialog.DInfo;
import su.j2e.af.dialog.DialogEvent;
import su.j2e.af.function.BiFunction;
import su.j2e.af.function.Consumer;
import su.j2e.af.function.Stream;
import su.j2e.af.system.intent.IntentHelper;
import su.j2e.af.system.perm.PermHelper;
import su.j2e.afcommon.ActivityEvent;
import su.j2e.afcommon.BaseIntEventSource;

public abstract class AbsBaseActivity extends AppCompatActivity implements BaseActivity {
    /**
     * Intent extra that marks a relaunch after a purchase; while it is true, onResume shows the
     * thank-you dialog once.
     */
    private static final String KEY_EXTRA_PURCHASE_COMPLETE = "KEY_EXTRA_PURCHASE_COMPLETE";

    /**
     * Run from onPostResume with the stored permission result; every listener gets every request
     * code and must match its own.
     */
    private final List<PermHelper.RawPermResultListener> mRawPermResultListeners = new ArrayList<>();
    /**
     * Every listener receives every activity result, so matching the request code is up to each
     * listener.
     */
    private final List<IntentHelper.IntentResultListener> mIntentResultListeners = new ArrayList<>();
    /**
     * Source for the integer lifecycle codes; the anonymous subclass supplies the activity that
     * listeners are given.
     */
    private final ActivityEventSrc mActivityEventSrc = new ActivityEventSrc() {
        @Override
        public Activity activity() {
            return AbsBaseActivity.this;
        }
    };
    private final BackEventSrc mBackEventSrc = new BackEventSrc();
    private final Stream<Statable> mStatables = Stream.create();
    /**
     * One consumer stream per dialog class, created on the first registration for that class in
     * addDialogEventConsumer.
     */
    private final Map<Class<? extends DialogFragment>, Stream<DialogEvent.Consumer>> mDialogEventConsumers = new HashMap<>();
    /**
     * Latest permission result waiting for onPostResume; null when nothing is pending.
     */
    private PermResultInfo mPermResultInfo;
    /**
     * Content view cached by getRoot.
     */
    private View mRoot;

    @Override
    public void handleDialogEvent(final Class<? extends DialogFragment> dialogClass, final Object data) {
        // A dialog class with no registered consumers is ignored, so events from such dialogs are
        // dropped.
        if (mDialogEventConsumers.containsKey(dialogClass)) {
            mDialogEventConsumers.get(dialogClass).foreach(new Consumer<DialogEvent.Consumer>() {
                @Override
                public void accept(DialogEvent.Consumer consumer) {
                    consumer.onDialogEvent(data);
                }
            });
        }
    }

    @Override
    public BackEvent.Source backEventSrc() {
        return mBackEventSrc;
    }

    @Override
    public ActivityEvent.Source activityEventSrc() {
        return mActivityEventSrc;
    }

    @SuppressLint("NewApi")
    @Override
    public boolean isChangingConfig() {
        // isChangingConfigurations exists from API 11; on older devices the && short-circuits to
        // false before the call, which is why the NewApi lint is suppressed.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && isChangingConfigurations();
    }

    @Override
    public void addDialogEventConsumer(Class<? extends DialogFragment> dialogClass, DialogEvent.Consumer consumer) {
        if (!mDialogEventConsumers.containsKey(dialogClass)) {
            mDialogEventConsumers.put(dialogClass, Stream.<DialogEvent.Consumer>create());
        }
        mDialogEventConsumers.get(dialogClass).add(consumer);
    }

    @Override
    public void show(DialogFragment dialog, String tag) {
        dialog.show(getSupportFragmentManager(), tag);
    }

    @Override
    public void show(DialogFragment dialog) {
        show(dialog, null);
    }

    @SuppressLint("NewApi")
    @Override
    public boolean isMultiWindow() {
        // Multi-window mode exists from API 24; earlier versions report false without making the
        // call.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode();
    }

    @Override
    public boolean isSmallScreen() {
        // Keeps only the size bits of screenLayout, so other flags such as the long-screen bits
        // don't affect the test; a small, non-long screen masks down to SCREENLAYOUT_SIZE_SMALL
        // and returns true.
        return (getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL;
    }

    @Override
    public Context context() {
        return this;
    }

    @Override
    public boolean isDialogExist(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag) != null;
    }

    @Override
    public boolean isDialogVisible(String tag) {
        Fragment f = getSupportFragmentManager().findFragmentByTag(tag);
        // A dialog that is still in the manager but is being removed counts as not visible,
        // although isDialogExist still reports it.
        return f != null && !f.isRemoving() && f.isVisible();
    }

    @Override
    public <T extends DialogFragment> T findDialog(String tag) {
        // The cast is unchecked, so if the tag belongs to a fragment of another type, the
        // ClassCastException appears where the caller uses the result.
        return (T) getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The super call hands a fragment's own request back to that fragment.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For the listeners the result is only stored here and delivered from onPostResume, so
        // they run once the activity has resumed and its fragments are usable. Only the latest
        // result is kept; a second result arriving before resume replaces the first.
        mPermResultInfo = new PermResultInfo(requestCode, permissions, grantResults);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Delivers the stored result to every listener, then clears it so a later resume doesn't
        // deliver it again.
        if (mPermResultInfo != null) {
            for (PermHelper.RawPermResultListener listener : mRawPermResultListeners) {
                listener.onRawPermResult(mPermResultInfo.requestCode, mPermResultInfo.permissions,
                        mPermResultInfo.grantResults);
            }
            mPermResultInfo = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        for (IntentHelper.IntentResultListener listener : mIntentResultListeners) {
            listener.onIntentResult(requestCode, resultCode, intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // checkPerms returns false here, so the permission gate and onCreateWithPermsGranted run
        // only in subclasses that override it. Such subclasses must also override getPermsHolder,
        // whose default throws.
        if (checkPerms()) {
            boolean hasPerms = true;
            // Stops at the first permission that is not granted; an empty required list leaves
            // hasPerms true.
            for (String perm : getPermsHolder().getRequiredPerms()) {
                int permResult = ContextCompat.checkSelfPermission(this, perm);
                if (permResult != PackageManager.PERMISSION_GRANTED) {
                    hasPerms = false;
                    break;
                }
            }
            if (hasPerms) {
                onCreateWithPermsGranted(savedInstanceState);
            } else {
                // Removes any fragments that super.onCreate restored, opens the permissions
                // activity and finishes this one.
                removeAllFragments();
                startActivity(new Intent(this, getPermsHolder().getPermsActivity()));
                finish();
            }
        }

        // Code 0 is sent on every creation, even when the branch above has already called finish,
        // and after onCreateWithPermsGranted when that ran.
        mActivityEventSrc.acceptAll(0, savedInstanceState);
    }

    /**
     * Called from onCreate only when checkPerms is true and every required permission is granted.
     */
    protected void onCreateWithPermsGranted(Bundle savedInstanceState) {
        // nothing
    }

    protected RequiredPermsHolder getPermsHolder() {
        throw new RuntimeException(String.format("%s not provided", RequiredPermsHolder.class.getName()));
    }

    protected boolean checkPerms() {
        return false;
    }

    @Override
    public void removeAllFragments() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // getFragments can return null on older support libraries, hence both checks.
        if (fragments == null || fragments.isEmpty()) {
            return;
        }

        // All removals go into one transaction; commit is asynchronous, so the fragments are gone
        // only after the manager executes it.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : fragments) {
            transaction.remove(fragment);
        }
        transaction.commit();
    }

    @Override
    public View getRoot() {
        // Looked up once and then reused; a null lookup is not cached and is tried again on the
        // next call.
        if (mRoot == null) {
            mRoot = findViewById(android.R.id.content);
        }
        return mRoot;
    }

    @Override
    public void finishWithPurchaseCongratulations() {
        // Reuses the launching intent with the flag set, so the new instance opens the same screen
        // and shows the thank-you dialog in its onResume.
        Intent intent = getIntent();
        intent.putExtra(KEY_EXTRA_PURCHASE_COMPLETE, true);
        finish();
        startActivity(intent);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Codes sent through acceptAll: 0 from onCreate, 101 here, 1 to 5 from onStart through
        // onDestroy and 100 on a configuration change. The bundle or configuration is passed along
        // where the callback has one.
        mActivityEventSrc.acceptAll(101, savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mActivityEventSrc.acceptAll(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mActivityEventSrc.acceptAll(2);

        // The flag is cleared on the intent before the dialog is shown, so later resumes of this
        // instance don't show it again.
        if (getIntent().getBooleanExtra(KEY_EXTRA_PURCHASE_COMPLETE, false)) {
            getIntent().putExtra(KEY_EXTRA_PURCHASE_COMPLETE, false);
            showInfoDialog(R.string.c_thank_you_for_purchase);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mActivityEventSrc.acceptAll(3);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mActivityEventSrc.acceptAll(4);
    }

    @Override
    protected void onDestroy() {
        // Sent before super so listeners run before super.onDestroy.
        mActivityEventSrc.acceptAll(5);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mActivityEventSrc.acceptAll(100, newConfig);
    }

    @Override
    public void addPermResultListener(PermHelper.RawPermResultListener listener) {
        mRawPermResultListeners.add(listener);
    }

    @Override
    public void addIntentResultListener(IntentHelper.IntentResultListener listener) {
        mIntentResultListeners.add(listener);
    }

    @Override
    public void restart() {
        // Relaunches with the same intent, so its extras carry over, including a purchase flag
        // already reset in onResume.
        finish();
        startActivity(getIntent());
    }

    @Override
    public void showInfoDialog(int messageRes) {
        showInfoDialog(getString(messageRes));
    }

    @Override
    public void showInfoDialog(String message) {
        // Builds a DInfo dialog with only a message and shows it with a null tag.
        show(new DInfo.Builder(this).
                setMessage(message).
                build());
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only the back key's key-up goes to back consumers; other keys go straight to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            boolean eventConsumed = mBackEventSrc.reduce(new BiFunction<BackEvent.Consumer, Boolean, Boolean>() {
                @Override
                public Boolean apply(BackEvent.Consumer consumer, Boolean result) {
                    // The || short-circuits, so once a consumer returns true, later consumers are
                    // not asked and the key counts as handled without calling super.
                    return result || consumer.onBackPressed();
                }
            }, false);
            return eventConsumed || super.onKeyUp(keyCode, event);
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public void add(Statable statable) {
        mStatables.add(statable);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // Statables write into outState before super saves its own state.
        mStatables.foreach(new Consumer<Statable>() {
            @Override
            public void accept(Statable statable) {
                statable.saveState(outState);
            }
        });

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        // Statables read their values only after super has restored the view hierarchy.
        super.onRestoreInstanceState(savedInstanceState);

        mStatables.foreach(new Consumer<Statable>() {
            @Override
            public void accept(Statable statable) {
                statable.restoreState(savedInstanceState);
            }
        });
    }

    @Override
    public Activity activity() {
        return this;
    }

    /**
     * The back consumer stream also serves as the BackEvent.Source that backEventSrc returns, so
     * registration and dispatch use the same stream.
     */
    private class BackEventSrc extends Stream<BackEvent.Consumer> implements BackEvent.Source {
        // nothing
    }

    private abstract class ActivityEventSrc extends BaseIntEventSource implements ActivityEvent.Source {
        // nothing
    }

    /**
     * Snapshot of one onRequestPermissionsResult call; the arrays are kept as passed.
     */
    private static class PermResultInfo {
        final int requestCode;
        final String[] permissions;
        final int[] grantResults;

        public PermResultInfo(int requestCode, String[] permissions, int[] grantResults) {
            this.requestCode = requestCode;
            this.permissions = permissions;
            this.grantResults = grantResults;
        }
    }
}
