/*
 * Lets activity results reach code other than the activity: a host registers listeners, and each
 * listener gets the request code, the result code and the returned Intent.
 */
package su.j2e.af.system.intent;

import android.content.Intent;

public interface IntentHelper {

    interface IntentResultListener {
        void onIntentResult(int requestCode, int resultCode, Intent intent);
    }

    interface IntentHost {
        void addIntentResultListener(IntentResultListener listener);
    }
}
