/*
 * Reacts to writes in the preference screen's shared preferences while SettingsManager has it
 * registered. A change to the status-icon key publishes a BooleanEvent on the EventBus. A change
 * to the analytics key switches analytics in the volume helper and records an event. Values are
 * read from the manager's state store rather than from the prefs argument, and other keys are
 * ignored.
 */
package wlock.mobile.android.elephant.appnodes.settings;

import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;

import wlock.mobile.android.elephant.R;
import wlock.mobile.android.elephant.core.ServiceLocator;
import wlock.mobile.android.elephant.event.BooleanEvent;
import wlock.mobile.android.elephant.event.bus.EventBus;

@SuppressWarnings("deprecation")
class SharedPrefsListener implements OnSharedPreferenceChangeListener {
    final SettingsManager settingsManager;

    SharedPrefsListener(SettingsManager manager) {
        this.settingsManager = manager;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if (settingsManager.context.getString(R.string.spkey_show_status_icon).equals(key)) {
            // The event carries the stored value after the change.
            EventBus.getInstance().publish(new BooleanEvent(settingsManager.state.isShowStatusIcon()));
        } else if (settingsManager.context.getString(R.string.spkey_google_analytics).equals(key)) {
            boolean isGoogleAnalytics = settingsManager.state.isGoogleAnalytics();

            // If enabling google analytics - set the flag before the event is tracked so that tracking
            // works.
            if (isGoogleAnalytics) {
                ServiceLocator.getInstance().getVolumeHelper(settingsManager.context)
                        .setEnabled(isGoogleAnalytics);

                ServiceLocator.getInstance().getVolumeHelper(settingsManager.context).trackEvent("Google Analytics",
                        "Enable",
                        String.valueOf(isGoogleAnalytics),
                        null);
            }
            // The reverse procedure applies to disabling analytics
            else {
                // Tracking before setEnabled(false) means the disable event is recorded while
                // analytics is still on.
                ServiceLocator.getInstance().getVolumeHelper(settingsManager.context).trackEvent("Google Analytics",
                        "Enable",
                        String.valueOf(isGoogleAnalytics),
                        null);

                ServiceLocator.getInstance().getVolumeHelper(settingsManager.context)
                        .setEnabled(isGoogleAnalytics);
            }
        }
    }
}
