/*
 * Opens settings with the fragment-based container activity on Android 3.0 (Honeycomb) and later,
 * and with the plain preference activity on older versions.
 */
package wlock.mobile.android.elephant.appnodes.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class SettingsLauncher {
    public static void launch(Context context) {
        Intent starter = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            starter = new Intent(context, SettingsFragmentContainerActivity.class);
        } else {
            starter = new Intent(context, SettingsActivity.class);
        }

        context.startActivity(starter);
    }
}
