/*
 * Lifecycle callbacks send codes to two sources: fragment events, which carry the view and bundle
 * where the callback has them, and MVP events at the points tied to the view. Dialog and
 * back-event calls are not handled here but go to the host activity through casts, so they work
 * only while the fragment is attached. Registered statables save into and restore from the
 * fragment's bundle. A one-shot layout listener reports the first measured view to subclasses.
 */
package su.j2e.af.base;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.Collection;
import java.util.HashSet;

import su.j2e.af.base.event.BackEvent;
import su.j2e.af.base.event.FragmentEvent;
import su.j2e.af.base.event.MvpEvent;
import su.j2e.af.dialog.DialogEvent;
import su.j2e.af.function.BaseIntSource;
import su.j2e.afcommon.BaseIntEventSource;

/**
 * Base fragment that sends lifecycle codes to fragment and MVP listeners and sends dialog and back
 * calls on to the host activity. The host activity must implement DialogEvent.Source and
 * BaseActivity, or the casts below throw.
 */
public abstract class AbsBaseFragment extends Fragment implements BaseFragment {
    private final FragmentEventSrc mFragEventSrc = new FragmentEventSrc() {
        @Override
        public Fragment fragment() {
            return AbsBaseFragment.this;
        }
    };
    /**
     * MVP codes go out with no payload: CREATED with the view, ON_RESUME, ON_PAUSE, PRE_DESTROY
     * when the view is torn down and LOADED after view state is restored.
     */
    private final MvpEventSrc mMvpEventSrc = new MvpEventSrc() {
    };
    /**
     * A HashSet, so adding the same statable twice keeps one entry, and the save and restore order
     * is not defined.
     */
    private final Collection<Statable> mStatables = new HashSet<>();

    @Override
    public FragmentEvent.Source fragmentEventSrc() {
        return mFragEventSrc;
    }

    @Override
    public MvpEvent.Source mvpEventSrc() {
        return mMvpEventSrc;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        // One-shot listener: on the first global layout, when the view has real sizes, it removes
        // itself and then calls onViewMeasured.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // The removal method was renamed in API 16; the deprecated name is used only on
                // older versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                onViewMeasured(view);
            }
        });
        super.onViewCreated(view, savedInstanceState);
        // Events go out after super: VIEW_CREATED carries the view and bundle, then MVP CREATED
        // follows.
        mFragEventSrc.acceptAll(FragmentEvent.VIEW_CREATED, view, savedInstanceState);
        mMvpEventSrc.acceptAll(MvpEvent.CREATED);
    }

    /**
     * Called once for each created view, after its first layout pass; does nothing by default.
     */
    protected void onViewMeasured(View root) {

    }

    @Override
    public AbsBaseActivity getAfActivity() {
        // Throws ClassCastException if the host is not an AbsBaseActivity, and returns null while
        // the fragment is detached.
        return (AbsBaseActivity) getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
        mFragEventSrc.acceptAll(FragmentEvent.START);
    }

    @Override
    public void onResume() {
        super.onResume();
        mFragEventSrc.acceptAll(FragmentEvent.RESUME);
        mMvpEventSrc.acceptAll(MvpEvent.ON_RESUME);
    }

    @Override
    public void onPause() {
        super.onPause();
        mFragEventSrc.acceptAll(FragmentEvent.PAUSE);
        mMvpEventSrc.acceptAll(MvpEvent.ON_PAUSE);
    }

    @Override
    public void onStop() {
        super.onStop();
        mFragEventSrc.acceptAll(FragmentEvent.STOP);
    }

    @Override
    public void onDestroyView() {
        // Sent before super so listeners run before the view is destroyed.
        mFragEventSrc.acceptAll(FragmentEvent.DESTROY_VIEW);
        mMvpEventSrc.acceptAll(MvpEvent.PRE_DESTROY);
        super.onDestroyView();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Restoration is skipped on a fresh creation, but VIEW_STATE_RESTORED is still sent with a
        // null bundle.
        if (savedInstanceState != null) {
            for (Statable statable : mStatables) {
                statable.restoreState(savedInstanceState);
            }
        }
        mFragEventSrc.acceptAll(FragmentEvent.VIEW_STATE_RESTORED, savedInstanceState);
        // LOADED follows VIEW_STATE_RESTORED on fresh creations too, when no restore took place.
        mMvpEventSrc.acceptAll(MvpEvent.LOADED);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Statables write before super saves the fragment's own state.
        for (Statable statable : mStatables) {
            statable.saveState(outState);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void add(Statable statable) {
        mStatables.add(statable);
    }

    @Override
    public void addDialogEventConsumer(Class<? extends DialogFragment> dialogClass, DialogEvent.Consumer consumer) {
        ((DialogEvent.Source)getActivity()).addDialogEventConsumer(dialogClass, consumer);
    }

    @Override
    public void show(final DialogFragment dialog, final String tag) {
        ((DialogEvent.Source)getActivity()).show(dialog, tag);
    }

    @Override
    public boolean isDialogExist(String tag) {
        return ((DialogEvent.Source)getActivity()).isDialogExist(tag);
    }

    @Override
    public boolean isDialogVisible(String tag) {
        return ((DialogEvent.Source)getActivity()).isDialogVisible(tag);
    }

    @Override
    public void show(DialogFragment dialog) {
        ((DialogEvent.Source)getActivity()).show(dialog);
    }

    @Override
    public <T extends DialogFragment> T findDialog(String tag) {
        return ((DialogEvent.Source)getActivity()).findDialog(tag);
    }

    @Override
    public BackEvent.Source backEventSrc() {
        // Back consumers registered here join the activity's shared stream, not one owned by this
        // fragment.
        return ((BaseActivity) getActivity()).backEventSrc();
    }

    @Override
    public Context context() {
        // getActivity is null while the fragment is detached, so this returns null then.
        return getActivity();
    }

    @Override
    public Fragment fragment() {
        return this;
    }

    /**
     * The anonymous subclass above supplies fragment() to listeners.
     */
    private abstract class FragmentEventSrc extends BaseIntEventSource implements FragmentEvent.Source {
        // nothing
    }

    private abstract class MvpEventSrc extends BaseIntSource implements MvpEvent.Source {
        // nothing
    }
}
