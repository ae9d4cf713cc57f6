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
    private final MvpEventSrc mMvpEventSrc = new MvpEventSrc() {
    };
    /**
     * A HashSet, so adding the same Statable twice has no effect, and save and restore run in no
     * fixed order.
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
        // Runs once after the first layout pass, when the view has real sizes. The listener
        // removes itself so that later layouts do not call onViewMeasured again.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists only from Jelly Bean; older releases use the
                // deprecated name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                onViewMeasured(view);
            }
        });
        super.onViewCreated(view, savedInstanceState);
        // Fragment codes: 200 view created, 201 start, 203 resume, 202 pause, 204 stop, 205 view
        // destroyed, 206 view state restored. MVP codes: -1 view created, 0 state restored, 2
        // resume, 3 pause, 1 view destroyed.
        mFragEventSrc.acceptAll(200, new Object[]{view, savedInstanceState});
        mMvpEventSrc.acceptAll(-1);
    }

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
        mFragEventSrc.acceptAll(201);
    }

    @Override
    public void onResume() {
        super.onResume();
        mFragEventSrc.acceptAll(203);
        mMvpEventSrc.acceptAll(2);
    }

    @Override
    public void onPause() {
        super.onPause();
        mFragEventSrc.acceptAll(202);
        mMvpEventSrc.acceptAll(3);
    }

    @Override
    public void onStop() {
        super.onStop();
        mFragEventSrc.acceptAll(204);
    }

    @Override
    public void onDestroyView() {
        // Sent before super.onDestroyView() while the view still exists.
        mFragEventSrc.acceptAll(205);
        mMvpEventSrc.acceptAll(1);
        super.onDestroyView();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Restoration is skipped on a fresh creation, but event 206 is still sent with a null
        // bundle.
        if (savedInstanceState != null) {
            for (Statable statable : mStatables) {
                statable.restoreState(savedInstanceState);
            }
        }
        mFragEventSrc.acceptAll(206, new Object[]{savedInstanceState});
        mMvpEventSrc.acceptAll(0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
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
        return ((BaseActivity) getActivity()).backEventSrc();
    }

    @Override
    public Context context() {
        return getActivity();
    }

    @Override
    public Fragment fragment() {
        return this;
    }

    private abstract class FragmentEventSrc extends BaseIntEventSource implements FragmentEvent.Source {
        // nothing
    }

    private abstract class MvpEventSrc extends BaseIntSource implements MvpEvent.Source {
        // nothing
    }
}
