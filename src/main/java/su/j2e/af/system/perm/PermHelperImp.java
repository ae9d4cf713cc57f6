/*
 * Implements PermHelper on top of an activity. The constructor registers the helper with the host
 * for raw permission results and for state saving. A request stores its data in mCurrentData, then
 * either reports a grant at once or asks the system. The raw result is folded into one flag and
 * passed, with the stored data, to every listener, and the data is then cleared.
 */
package su.j2e.af.system.perm;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import su.j2e.af.base.Statable;

public class PermHelperImp implements PermHelper, PermHelper.RawPermResultListener, Statable {

    private final static String KEY_DATA = PermHelperImp.class.getName() + ".KEY_DATA";

    private final Activity mActivity;
    private final List<PermHelper.PermListener> mListeners = new ArrayList<>();
    /**
     * Holds the data of the latest request only, so a second request made before the first result
     * overwrites it. saveState keeps it across activity recreation.
     */
    private Serializable mCurrentData;

    public PermHelperImp(PermHelper.PermHost permHost) {
        mActivity = permHost.activity();
        permHost.addPermResultListener(this);
        permHost.add(this);
    }

    @Override
    public void requestPerm(String perm, int requestCode, Serializable srlData) {
        requestPermissionsInternal(new String[] {perm}, requestCode, srlData);
    }

    @Override
    public void requestPerm(String perm, int requestCode) {
        requestPerm(perm, requestCode, null);
    }

    @Override
    public void requestPerms(String[] perms, int requestCode, Serializable srlData) {
        requestPermissionsInternal(perms, requestCode, srlData);
    }

    @Override
    public void requestPerms(String[] perms, int requestCode) {
        requestPerms(perms, requestCode, null);
    }

    private void requestPermissionsInternal(String[] perms, int requestCode, Serializable srlData) {
        mCurrentData = srlData;
        // Below API 23 permissions are granted at install, so listeners are told of a grant
        // synchronously and perms is never checked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            notifyListeners(true, requestCode);
        else
            ActivityCompat.requestPermissions(mActivity, perms, requestCode);
    }

    @Override
    public void onRawPermResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults array counts as denied. Otherwise every entry must be
        // PERMISSION_GRANTED, so {GRANTED, DENIED} gives false.
        boolean isGranted = grantResults.length > 0;
        for (int res : grantResults)
            if (res != PackageManager.PERMISSION_GRANTED)
                isGranted = false;

        // requestCode is passed through unchecked, so every listener hears about every result the
        // host forwards.
        notifyListeners(isGranted, requestCode);
    }

    @Override
    public boolean hasPerm(String perm) {
        return ContextCompat.checkSelfPermission(mActivity, perm) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public boolean hasPerms(String[] perms) {
        // An empty array yields false rather than a vacuous true.
        boolean hasPerms = perms.length > 0;
        for (String permission : perms)
            if (!hasPerm(permission))
                hasPerms = false;

        return hasPerms;
    }

    @Override
    public void addPermListener(PermListener permListener) {
        mListeners.add(permListener);
    }

    @Override
    public void removePermListener(PermListener permListener) {
        mListeners.remove(permListener);
    }

    private void notifyListeners(boolean isGranted, int requestCode) {
        for (PermHelper.PermListener listener : mListeners)
            listener.onPermResult(requestCode, isGranted, mCurrentData);

        // Cleared after dispatch so the data is handed out with one result only.
        mCurrentData = null;
    }

    @Override
    public void saveState(Bundle bundle) {
        bundle.putSerializable(KEY_DATA, mCurrentData);
    }

    @Override
    public void restoreState(Bundle bundle) {
        mCurrentData = bundle.getSerializable(KEY_DATA);
    }

}
