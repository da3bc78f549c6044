/*
 * Lowers the notifier's volume when the system reports audio becoming noisy, for example when
 * headphones are unplugged; any other action is only logged. The database is held open just for
 * that call and is released in finally.
 */
package wlock.mobile.android.elephant.appnodes.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import wlock.mobile.android.elephant.core.ServiceLocator;
import wlock.mobile.android.elephant.database.ElephantDatabase;
import wlock.mobile.android.elephant.util.DebugLog;

public class NoisyAudioStreamReceiver  extends BroadcastReceiver {
    private static final String TAG = NoisyAudioStreamReceiver.class.getName();

    @Override public void onReceive(final Context ctx, final Intent intent) {
        DebugLog.debug(TAG, "Caught " + intent.getAction());
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            ElephantDatabase.acquireInstance(ctx);
            try {
                ServiceLocator.getInstance().getNotifier(ctx).reduceVolume();
            } finally {
                ElephantDatabase.release();
            }
        }
    }
}
