/*
 * Starts HelpActivity on one help topic. Each launch method builds an explicit intent to
 * HelpActivity whose HELP_ACTION extra holds one topic constant, and HelpActivity.onCreate
 * compares that extra against the same constants. Adding a topic needs a new constant, a launch
 * method and a matching branch in HelpActivity; without the branch the activity finishes itself at
 * once.
 */
package wlock.mobile.android.elephant.appnodes.help;

import android.content.Context;
import android.content.Intent;

public class HelpLauncher {

    /**
     * Extra key that HelpActivity reads. The topic constants below are the only values sent under
     * it, and they are package-private so only this package uses them.
     */
    static final String HELP_ACTION = "runHelp";

    static final String SILENT_MODE = "silentMode";
    static final String REMINDER = "reminder";
    static final String NIGHT_MODE = "nightMode";
    static final String VIP = "vip";
    static final String IGNORE_LIST = "ignoreList";
    static final String SMF_AUDIO_STREAM = "smfAudioStream";

    /**
     * Every launch method follows this pattern: callers such as IgnoreListFragment pass their host
     * activity, and the intent carries no flags.
     */
    public static void launchSilentMode(Context context) {
        final Intent helpActivityIntent = new Intent(context, HelpActivity.class);
        helpActivityIntent.putExtra(HELP_ACTION, SILENT_MODE);
        context.startActivity(helpActivityIntent);
    }

    public static void launchReminder(Context context) {
        final Intent helpActivityIntent = new Intent(context, HelpActivity.class);
        helpActivityIntent.putExtra(HELP_ACTION, REMINDER);
        context.startActivity(helpActivityIntent);
    }

    public static void launchNightMode(Context context) {
        final Intent helpActivityIntent = new Intent(context, HelpActivity.class);
        helpActivityIntent.putExtra(HELP_ACTION, NIGHT_MODE);
        context.startActivity(helpActivityIntent);
    }

    public static void launchVip(Context context) {
        final Intent helpActivityIntent = new Intent(context, HelpActivity.class);
        helpActivityIntent.putExtra(HELP_ACTION, VIP);
        context.startActivity(helpActivityIntent);
    }

    public static void launchIgnoreList(Context context) {
        final Intent helpActivityIntent = new Intent(context, HelpActivity.class);
        helpActivityIntent.putExtra(HELP_ACTION, IGNORE_LIST);
        context.startActivity(helpActivityIntent);
    }

    public static void launchSmfAudioStream(Context context) {
        final Intent helpActivityIntent = new Intent(context, HelpActivity.class);
        helpActivityIntent.putExtra(HELP_ACTION, SMF_AUDIO_STREAM);
        context.startActivity(helpActivityIntent);
    }
}
