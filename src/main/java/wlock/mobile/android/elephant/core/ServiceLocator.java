package wlock.mobile.android.elephant.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import wlock.mobile.android.elephant.AdHelper;
import wlock.mobile.android.elephant.AppConfig;
import wlock.mobile.android.elephant.VolumeHelper;
import wlock.mobile.android.elephant.appnodes.ReminderNotifier;
import wlock.mobile.android.elephant.appnodes.silentmode.SilentModeController;
import wlock.mobile.android.elephant.event.Event;
import wlock.mobile.android.elephant.event.ReleaseEvent;
import wlock.mobile.android.elephant.event.bus.EventBus;
import wlock.mobile.android.elephant.event.bus.Subscriber;
import wlock.mobile.android.elephant.notifier.MissedNotificationChecker;
import wlock.mobile.android.elephant.notifier.Notifier;
import wlock.mobile.android.elephant.notifier.RingtonePlayer;
import wlock.mobile.android.elephant.notifier.VibrationController;
import wlock.mobile.android.elephant.util.DebugLog;

/**
 * Storage and factory for singleton objects.
 */
public final class ServiceLocator implements Subscriber
{
    private static final String TAG = ServiceLocator.class.getName();

    private AlarmScheduler alarmScheduler;

    private ReminderNotifier reminderNotifier;

    private MissedNotificationChecker missedNotificationChecker;

    private Notifier notifier;

    private SilentModeController silentModeManager;

    private VolumeHelper volumeHelper;

    private AppConfig appConfig;

    private AdHelper adHelper;

    private SettingsPreferences settings;

    private ReminderPreferences reminderPreferences;

    private static ServiceLocator instance;

    private ServiceLocator()
    {
        //singleton
    }

    /**
     * Makes and returns singleton instance of {@link ServiceLocator}.
     *
     * @return Singleton instance of {@link ServiceLocator}.
     */
    public static ServiceLocator getInstance()
    {
        // The first call subscribes to ReleaseEvent. A release then drops this instance, and the
        // next call builds a fresh graph with a new subscription.
        if (instance == null)
        {
            instance = new ServiceLocator();
            EventBus.getInstance().subscribe(instance, ReleaseEvent.class);
        }
        return instance;
    }

    /**
     * Returns preferences accessor instance of {@link ReminderPreferences}.
     *
     * @param context Context.
     * @return Preferences accessor instance.
     */
    public ReminderPreferences getReminderPreferences(Context context)
    {
        // Runs on every call and rebinds the shared accessor to the default preferences of the
        // context passed last.
        return initReminderPreferences(context, PreferenceManager.getDefaultSharedPreferences(context));
    }

    private ReminderPreferences initReminderPreferences(Context context, SharedPreferences sharedPreferences)
    {
        if (reminderPreferences == null)
        {
            reminderPreferences = new ReminderPreferences(context);
        }
        // Rebinds an existing accessor as well. Objects already holding it then read through the
        // new SharedPreferences too.
        reminderPreferences.setPreferences(sharedPreferences);
        return reminderPreferences;
    }

    /**
     * Returns notification alarm scheduler instance of {@link AlarmScheduler}.
     *
     * @param context Context.
     * @return Notification alarm scheduler instance.
     */
    public AlarmScheduler getAlarmScheduler(Context context)
    {
        // Each cached object keeps the Context it was first created with. Later calls with other
        // contexts return the same object.
        if (alarmScheduler == null)
        {
            // The scheduler restores its interval and active state only once, here at creation.
            alarmScheduler = new AlarmScheduler(context, getReminderPreferences(context));
        }
        return alarmScheduler;
    }

    /**
     * Returns reminder notifier instance of {@link ReminderNotifier}.
     *
     * @param context Context.
     * @return Reminder notifier instance.
     */
    public ReminderNotifier getReminderNotifier(Context context)
    {
        if (reminderNotifier == null)
        {
            reminderNotifier = new ReminderNotifier(context, getReminderPreferences(context), getSettings(context));
        }
        return reminderNotifier;
    }

    /**
     * Returns preferences accessor instance of {@link SettingsPreferences}.
     *
     * @param context Context.
     * @return Preferences accessor instance.
     */
    public SettingsPreferences getSettings(Context context)
    {
        if (settings == null)
        {
            settings = new SettingsPreferences(context);
        }
        return settings;
    }

    /**
     * Returns notification analyzer instance of {@link MissedNotificationChecker}.
     *
     * @param context Context.
     * @return Notification analyzer instance.
     */
    public MissedNotificationChecker getMissedNotificationChecker(Context context)
    {
        if (missedNotificationChecker == null)
        {
            missedNotificationChecker = new MissedNotificationChecker(context, getSettings(context), getReminderPreferences(context));
        }
        return missedNotificationChecker;
    }

    /**
     * Returns generic notification controller instance of {@link Notifier}.
     *
     * @param context Context.
     * @return Notifier instance.
     */
    public Notifier getNotifier(Context context)
    {
        if (notifier == null)
        {
            // The cached Notifier keeps the player and vibration instances it received at
            // creation. Later calls return it without building new ones.
            notifier =
                new Notifier(context, getSettings(context), getRingtonePlayer(context), getVibrationController(context));
        }
        return notifier;
    }

    /**
     * Returns notification controller instance of {@link VibrationController}.
     *
     * @param context Context.
     * @return {@link VibrationController} instance.
     */
    public VibrationController getVibrationController(Context context)
    {
        // Not cached here. Repeated calls rely on VibrationController's own instance.
        return VibrationController.getInstance(context);
    }

    /**
     * Returns generic notification sound controller instance of {@link RingtonePlayer}, set up with current settings.
     *
     * @param context Context.
     * @return Generic notification sound controller instance.
     */
    public RingtonePlayer getRingtonePlayer(Context context)
    {
        RingtonePlayer ringtonePlayer = RingtonePlayer.getInstance(context);
        // Applied on every call, so the shared player always holds the settings accessor cached
        // here.
        ringtonePlayer.setSettings(getSettings(context));
        return ringtonePlayer;
    }

    /**
     * Returns silent mode manager instance of {@link SilentModeController}.
     *
     * @param context Context.
     * @return Silent mode manager instance.
     */
    public SilentModeController getSilentModeManager(Context context)
    {
        if (silentModeManager == null)
        {
            silentModeManager = new SilentModeController(context, getSettings(context));
        }
        return silentModeManager;
    }

    /**
     * Returns {@link VolumeHelper} instance.
     *
     * @param context Context.
     * @return {@link VolumeHelper} instance.
     */
    public VolumeHelper getVolumeHelper(Context context)
    {
        if (volumeHelper == null)
        {
            volumeHelper = new VolumeHelper(context);
            // The analytics flag is read only once. Later changes are not passed on until the
            // graph is reset.
            volumeHelper.setEnabled(getReminderPreferences(context).isGoogleAnalytics());
        }
        return volumeHelper;
    }

    /**
     * Returns {@link AppConfig} instance.
     *
     * @param context Context.
     * @return {@link AppConfig} instance.
     */
    public AppConfig getAppConfig(Context context)
    {
        if (appConfig == null)
        {
            appConfig = new AppConfig(getReminderPreferences(context));
        }
        return appConfig;
    }

    /**
     * Returns {@link AdHelper} instance.
     *
     * @param context Context.
     * @return {@link AdHelper} instance.
     */
    public AdHelper getAdHelper(Context context)
    {
        if (adHelper == null)
        {
            adHelper = new AdHelper(context, getReminderPreferences(context));
        }
        return adHelper;
    }

    /**
     * Unsubscribes from the event bus and makes {@link ServiceLocator#instance} null, so that it is garbage collected,
     * this way clearing entire graph of instantiated objects.
     */
    private void reset()
    {
        DebugLog.debug(TAG, "Resetting");

        // The instance is the subscription key, so it must be unsubscribed before the reference is
        // cleared. Objects already handed out stay alive with whoever holds them.
        EventBus.getInstance().unsubscribe(instance, ReleaseEvent.class);
        instance = null;
    }

    @Override
    public void onEvent(Event event)
    {
        // Exact class match, so subclasses of ReleaseEvent do not trigger a reset.
        if (event.getClass() == ReleaseEvent.class)
        {
            reset();
        }
    }
}
