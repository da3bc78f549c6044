/*
 * Gives SettingsManager the same preference lookup, context and screen access whether the host is
 * a preference activity or a preference fragment.
 */
package wlock.mobile.android.elephant.appnodes.settings;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceScreen;

public interface SettingsHost {
    Preference findPreference(CharSequence key);

    Context getContext();

    PreferenceScreen getPreferenceScreen();
}
