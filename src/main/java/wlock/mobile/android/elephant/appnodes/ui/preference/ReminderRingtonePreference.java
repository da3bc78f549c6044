/*
 * A RingtonePreference whose current selection comes from the notification URI in the app settings
 * rather than from its own stored value. Each constructor fetches the settings object from the
 * service locator, so the ringtone picker opens preselected with whatever URI those settings hold.
 */
package wlock.mobile.android.elephant.appnodes.ui.preference;

import android.content.Context;
import android.net.Uri;
import android.preference.RingtonePreference;
import android.util.AttributeSet;

import wlock.mobile.android.elephant.core.ServiceLocator;
import wlock.mobile.android.elephant.core.SettingsPreferences;
import wlock.mobile.android.elephant.util.StringUtils;

public class ReminderRingtonePreference extends RingtonePreference {

    private SettingsPreferences settings;

    public ReminderRingtonePreference(Context context) {
        super(context);
        this.settings = ServiceLocator.getInstance().getSettings(context);
    }

    public ReminderRingtonePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.settings = ServiceLocator.getInstance().getSettings(context);
    }

    public ReminderRingtonePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.settings = ServiceLocator.getInstance().getSettings(context);
    }

    @Override
    protected Uri onRestoreRingtone() {
        // Stays null when the setting is empty, so the picker opens with no ringtone selected.
        Uri ringtoneUri = null;
        String soundUrl = settings.getNotificationUri();
        if (!StringUtils.isEmpty(soundUrl)) {
            ringtoneUri = Uri.parse(soundUrl);
        }
        return ringtoneUri;
    }

}
