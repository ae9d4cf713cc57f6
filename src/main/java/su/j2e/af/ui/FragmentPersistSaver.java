/*
 * Persists the state of registered views to preferences across a fragment's view lifecycle.
 * Provider creates one saver per source key, and each saver subscribes to the fragment event
 * source. Keys are prefixed with that source key, so savers sharing preferences keep separate
 * entries. On view creation stored values are pushed into the views, and on view destruction the
 * current values are written out.
 */
package su.j2e.af.ui;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import su.j2e.af.base.event.FragmentEvent;
import su.j2e.af.system.pref.PrefsHelper;
import su.j2e.afcommon.IntEventConsumer;

public class FragmentPersistSaver implements PersistSaver {

    private final PrefsHelper mPrefsHelper;
    /**
     * Maps each prefixed key to its view. Adding the same key again replaces the earlier view.
     */
    private final Map<String, View> mViewsMap = new HashMap<>();
    private final String mSourceKey;

    private FragmentPersistSaver(PrefsHelper prefsHelper, FragmentEvent.Source fragEventSrc, String sourceKey) {
        mPrefsHelper = prefsHelper;
        mSourceKey = sourceKey;

        fragEventSrc.add(new IntEventConsumer() {
            @Override
            public void accept(int event, Object... extData) {
                // VIEW_CREATED restores the saved values into the views and DESTROY_VIEW writes
                // them back to preferences.
                if (event == FragmentEvent.VIEW_CREATED)
                    restoreAll();
                else if (event == FragmentEvent.DESTROY_VIEW)
                    saveAll();
            }
        });
    }

    @Override
    public PersistSaver add(String key, View view) {
        // The prefix has no separator, so source key "login" with key "name" is stored under
        // "loginname".
        mViewsMap.put(mSourceKey + key, view);
        return this;
    }

    private void saveAll() {
        for (String key : mViewsMap.keySet()) {
            View view = mViewsMap.get(key);
            // RadioGroup is tested first, and CompoundButton before TextView, because
            // CompoundButton is a TextView subclass. This way a checkbox stores its checked state,
            // not its label.
            if (view instanceof RadioGroup)
                mPrefsHelper.putInt(key, ((RadioGroup) view).getCheckedRadioButtonId());
            else if (view instanceof CompoundButton)
                mPrefsHelper.putBoolean(key, ((CompoundButton) view).isChecked());
            else if (view instanceof TextView)
                mPrefsHelper.putString(key, ((TextView) view).getText().toString());
            else
                throw new UnsupportedOperationException(view.getClass().getName() + " not supported");
        }
    }

    private void restoreAll() {
        for (String key : mViewsMap.keySet()) {
            View view = mViewsMap.get(key);
            if (view instanceof RadioGroup) {
                // The value is -1 when nothing is stored or nothing was checked at save time. A
                // negative id finds no view, so the group is left unchanged.
                int checkedId = mPrefsHelper.get().getInt(key, -1);
                if (view.findViewById(checkedId) != null)
                    ((RadioGroup) view).check(checkedId);
            }
            else if (view instanceof CompoundButton) {
                // Checking contains first keeps the layout's default state when no value has been
                // saved yet.
                if (mPrefsHelper.get().contains(key))
                    ((CompoundButton) view).setChecked(mPrefsHelper.get().getBoolean(key, false));
            }
            else if (view instanceof TextView) {
                if (mPrefsHelper.get().contains(key))
                    ((TextView) view).setText(mPrefsHelper.get().getString(key, ""));
            }
            else
                throw new IllegalArgumentException(view.getClass().getName() + " not supported");
        }
    }

    /**
     * Binds the preferences and event source once, so each screen obtains its saver by source key
     * alone.
     */
    public static class Provider implements PersistSaver.Provider {

        private final PrefsHelper mPrefsHelper;
        private final FragmentEvent.Source mEventSrc;

        public Provider(PrefsHelper prefsHelper, FragmentEvent.Source eventSrc) {
            mPrefsHelper = prefsHelper;
            mEventSrc = eventSrc;
        }

        @Override
        public PersistSaver get(String sourceKey) {
            return new FragmentPersistSaver(mPrefsHelper, mEventSrc, sourceKey);
        }

    }

}
