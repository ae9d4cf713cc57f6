/*
 * Declares a contract for requesting runtime permissions and reporting the outcome. Callers
 * request one or several permissions with a request code and optional serializable data, can check
 * current grants, and register listeners that receive the code, one combined granted flag and that
 * data.
 */
package su.j2e.af.system.perm;

import android.support.annotation.Nullable;

import java.io.Serializable;

import su.j2e.af.base.Statable;
import su.j2e.afcommon.ActivityAware;

public interface PermHelper {

    void requestPerm(String perm, int requestCode, Serializable srlData);

    void requestPerm(String perm, int requestCode);

    void requestPerms(String[] perms, int requestCode, Serializable srlData);

    void requestPerms(String[] perms, int requestCode);

    boolean hasPerm(String perm);

    boolean hasPerms(String[] perms);

    void addPermListener(PermListener permListener);

    void removePermListener(PermListener permListener);

    /**
     * A host supplies the activity and takes Statable objects through add. It also forwards raw
     * permission results to the RawPermResultListener registered with it.
     */
    interface PermHost extends Statable.Host, ActivityAware {
        void addPermResultListener(RawPermResultListener permResultListener);
    }

    interface PermListener {
        void onPermResult(int requestCode, boolean isGranted, @Nullable Serializable srlData);
    }

    interface RawPermResultListener {
        void onRawPermResult(int requestCode, String[] permissions, int[] grantResults);
    }

}
