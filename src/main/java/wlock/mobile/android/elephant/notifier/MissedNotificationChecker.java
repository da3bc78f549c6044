/*
 * Decides, from call state, screen state, ringer mode and the silent-mode value read through
 * AudioUtils, whether a new miss should trigger a notification and whether stored misses should
 * trigger a reminder. The mode string selects the filter: "2" admits only VIP numbers, "1" applies
 * night mode and the ignore list with VIP numbers bypassing both, and "0" turns notification off.
 * Every path first drops items whose type is not an SMS, MMS or call with its setting enabled. The
 * night mode, VIP and ignore-list DAOs are created on first use and then reused. Failed VIP and
 * ignore-list lookups resolve to false, and a failed query of stored misses resolves to an empty
 * list.
 */
package wlock.mobile.android.elephant.notifier;

import android.content.Context;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import wlock.mobile.android.elephant.core.ReminderPreferences;
import wlock.mobile.android.elephant.core.SettingsPreferences;
import wlock.mobile.android.elephant.database.dao.ContactRepository;
import wlock.mobile.android.elephant.database.dao.DaoFactory;
import wlock.mobile.android.elephant.database.dao.IgnoreListDao;
import wlock.mobile.android.elephant.database.dao.NightModeDao;
import wlock.mobile.android.elephant.db.missed.MissedDetailsSource;
import wlock.mobile.android.elephant.db.orm.MissedDetails;
import wlock.mobile.android.elephant.util.AudioUtils;
import wlock.mobile.android.elephant.util.DebugLog;

/**
 * Decides whether the user should be notified about a missed call/message or reminded about
 * missed calls/messages.
 */
public class MissedNotificationChecker {
    private static final String TAG = MissedNotificationChecker.class.getName();

    //
    // component
    //
    private Context             context;
    private SettingsPreferences     settings;
    private ReminderPreferences reminderPreferences;

    //
    // DAO
    //
    private NightModeDao nightMode;
    private ContactRepository vipList;
    private IgnoreListDao    ignoreList;

    /**
     * Only stores its collaborators; no DAO is created here, so construction does no database
     * work.
     */
    public MissedNotificationChecker(Context context, SettingsPreferences settings,
            ReminderPreferences reminderPreferences) {
        this.context = context;
        this.settings = settings;
        this.reminderPreferences = reminderPreferences;
    }

    /**
     * Returns true on Lollipop (or simulated) when the ringer mode is normal or vibrate.<br/>
     */
    public boolean isRingerActive() {
        boolean result = false;
        // Before Lollipop, and without simulation, this stays false whatever the ringer mode; in
        // silent mode it is also false.
        if (AudioUtils.isLollipopOrSimulated(context)) {
            int mode = getRingerMode();
            if (AudioManager.RINGER_MODE_NORMAL == mode || AudioManager.RINGER_MODE_VIBRATE == mode) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Evaluate whether user should be notified about a miss, regardless of the phone ringing.
     *
     * @param details        - details of the missed call/message
     * @return		  - boolean true, if user should be notified about the miss
     */
    public boolean shouldNotifyMissed(MissedDetails details) {
        DebugLog.info(TAG, "Checking if user should be notified about " + details);
        boolean result = false;

        String smfMode = AudioUtils.getSilentModeValue(context, settings);
        // A null mode counts as off. The screen check passes when the screen is off or when
        // reminders are allowed with the screen on. Unlike shouldNotifyUser, a ringing phone does
        // not block this check.
        if (smfMode != null && !isSmfModeOff(smfMode) && !isInCall() && isScreenOff()) {
            if (isSmfModeVip(smfMode)) {
                // notify only for VIP contacts
                result = isVipNotifiable(details);
            } else if (isSmfModeReminder(smfMode)) {
                result = isReminderNotifiable(details);
            } else {
                // Any mode other than "0", "1" or "2" ends here and leaves the result false.
                DebugLog.warning(TAG, "Unknown SMF mode!");
            }
        }
        return result;
    }

    /**
     * Evaluate whether user should be notified about a newly received miss.<br/>
     *
     * @param details        - details of the missed call/message
     * @return		  - boolean true, if user should be notified about the miss
     */
    public boolean shouldNotifyUser(MissedDetails details) {
        DebugLog.info(TAG, "Checking if user should be notified about " + details);
        boolean result = false;

        String smfMode = AudioUtils.getSilentModeValue(context, settings);
        if (smfMode == null || isSmfModeOff(smfMode)) {
            // SMF mode unknown or off, nothing to notify
        } else if (isPhoneRinging()) {
            // A ringing phone blocks notification even for a VIP number.
            DebugLog.debug(TAG, "Phone is ringing, will not notify");
        } else if (!isInCall() && isScreenOff()) {
            if (isSmfModeVip(smfMode)) {
                // notify only for VIP contacts
                result = isVipNotifiable(details);
            } else if (isSmfModeReminder(smfMode)) {
                result = isReminderNotifiable(details);
            } else {
                DebugLog.warning(TAG, "Unknown SMF mode!");
            }
        }

        return result;
    }

    /**
     * Evaluate whether user should be reminded about missed calls/messages in the inbox.
     *
     * @return true, if user should be reminded
     */
    public boolean shouldRemindMissed() {
        DebugLog.info(TAG, "Checking if user should be reminded about missed calls/messages");
        boolean result = false;
        if (isPhoneRinging()) {
            DebugLog.debug(TAG, "Phone is ringing, will not notify");
        } else if (!isInCall() && isScreenOff()) {
            // The mode is read only after the phone and screen checks pass. Here a null mode is
            // not treated as off: it matches none of the three values and reaches the final
            // branch.
            String smfMode = AudioUtils.getSilentModeValue(context, settings);
            if (isSmfModeOff(smfMode)) {
                // SMF mode off, nothing to remind
            } else if (isSmfModeVip(smfMode)) {
                // notify only for VIP contacts
                result = hasAnyVipMissed();
            } else if (isSmfModeReminder(smfMode)) {
                result = hasAnyReminderMissed();
            } else {
                // With a null or unrecognised mode, a reminder still happens when the ringer is
                // normal or vibrate and any stored miss has an enabled type; no VIP, night-mode or
                // ignore-list filtering is applied.
                if (getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
                    result = hasAnyMissedEligible();
                }
            }
        }
        return result;
    }

    /**
     * Method for getting missed details wrapped in try-catch block.
     */
    private List<MissedDetails> queryMissed(MissedDetailsSource source) {
        List<MissedDetails> list;
        // Catches Throwable, not only SQLException, so any source failure reads as having no
        // misses; the caller moves on to the next source and may return false for the whole check.
        try {
            list = source.getMissedDetails(reminderPreferences.isUnseenMessagesFlag());
        } catch (Throwable e) {
            DebugLog.errorWithThrowable(TAG, "Could not get missed calls/messages details - " +
                    source.getClass().getName(), e);
            list = new ArrayList<MissedDetails>();
        }
        return list;
    }

    /**
     * The VIP lookup is skipped for a disabled type, so no database work happens in that case.
     */
    private boolean isVipNotifiable(MissedDetails details) {
        // notify only if the type is enabled and the number is a VIP
        boolean result = false;
        if (isTypeEnabled(details)) {
            result = isVipNumber(details.getPhoneNumber());
        }
        return result;
    }

    /**
     * For a disabled type, none of the VIP, night-mode or ignore-list lookups in shouldRemind run.
     */
    private boolean isReminderNotifiable(MissedDetails details) {
        // perform night mode and ignore test
        boolean result = false;
        if (isTypeEnabled(details)) {
            result = shouldRemind(details);
        }
        return result;
    }

    /**
     * Sources are queried in the order 1, 2, 3, and the method returns at the first item with an
     * enabled type, so later sources are not queried once a match is found; all three empty or
     * failed gives false.
     */
    private boolean hasAnyMissedEligible() {
        for (MissedDetails details : queryMissed(DaoFactory.createByType(1, context.getContentResolver()))) {
            if(isTypeEnabled(details)) {
                return true;
            }
        }
        for (MissedDetails details : queryMissed(DaoFactory.createByType(2, context.getContentResolver()))) {
            if(isTypeEnabled(details)) {
                return true;
            }
        }
        for (MissedDetails details : queryMissed(DaoFactory.createByType(3, context.getContentResolver()))) {
            if(isTypeEnabled(details)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan order and early exit as hasAnyMissedEligible, but each item must also be a VIP
     * number.
     */
    private boolean hasAnyVipMissed() {
        for (MissedDetails details : queryMissed(DaoFactory.createByType(1, context.getContentResolver()))) {
            if (isVipNotifiable(details)) {
                return true;
            }
        }
        for (MissedDetails details : queryMissed(DaoFactory.createByType(2, context.getContentResolver()))) {
            if (isVipNotifiable(details)) {
                return true;
            }
        }
        for (MissedDetails details : queryMissed(DaoFactory.createByType(3, context.getContentResolver()))) {
            if (isVipNotifiable(details)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan with the reminder filter: an item qualifies when its number is a VIP, or when
     * night mode is off and the number is not ignored.
     */
    private boolean hasAnyReminderMissed() {
        for (MissedDetails details : queryMissed(DaoFactory.createByType(1, context.getContentResolver()))) {
            if (isReminderNotifiable(details)) {
                return true;
            }
        }
        for (MissedDetails details : queryMissed(DaoFactory.createByType(2, context.getContentResolver()))) {
            if (isReminderNotifiable(details)) {
                return true;
            }
        }
        for (MissedDetails details : queryMissed(DaoFactory.createByType(3, context.getContentResolver()))) {
            if (isReminderNotifiable(details)) {
                return true;
            }
        }
        return false;
    }

    // NIGHTMODE DAO ---------------------------------------------------------------------------------------------

    private NightModeDao getNightModeDao() {
        // Created on the first call and cached in the field; later calls reuse the same DAO.
        if (nightMode == null) {
            nightMode = DaoFactory.createNightModeDao(context);
        }
        return nightMode;
    }

    // VIP DAO ---------------------------------------------------------------------------------------------------

    private ContactRepository getVipDao() {
        // Created lazily and cached like the night mode DAO.
        if (vipList == null) {
            vipList = DaoFactory.createVipDao(context);
        }
        return vipList;
    }

    // IGNORE DAO ------------------------------------------------------------------------------------------------

    private IgnoreListDao getIgnoreDao() {
        // Created lazily and cached like the night mode DAO.
        if (ignoreList == null) {
            ignoreList = DaoFactory.createIgnoreListDao(context);
        }
        return ignoreList;
    }

    /**
     * Either an AudioManager mode of MODE_IN_COMMUNICATION or an off-hook telephony state counts
     * as being in a call; a ringing state alone does not.
     */
    private boolean isInCall() {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int modeOfAudioMgr = manager.getMode();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int phoneState = tm.getCallState();
        DebugLog.debug(TAG, "Telephony call state is " + phoneState + ", audio manager mode is " + modeOfAudioMgr);

        boolean result = false;
        // check to make sure user is not in call NOW
        if (modeOfAudioMgr == AudioManager.MODE_IN_COMMUNICATION) {
            DebugLog.info(TAG, "Audio/video chat or VoIP call is established, should not remind.");
            result = true;
        } else if (phoneState == TelephonyManager.CALL_STATE_OFFHOOK) {
            DebugLog.info(TAG, "Phone is off hook, should not remind.");
            result = true;
        }
        return result;
    }

    /**
     * Only CALL_STATE_RINGING counts; off-hook returns false here and is handled by isInCall.
     */
    private boolean isPhoneRinging() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int phoneState = tm.getCallState();
        return phoneState == TelephonyManager.CALL_STATE_RINGING;
    }

    /**
     * Returns true whenever reminders are allowed with the screen on; false only when that setting
     * is off and the screen is on. When the setting allows it, the screen state is not queried at
     * all.
     */
    private boolean isScreenOff() {
        boolean result = true;
        // check screen state - if configured to do so, don't remind when screen is on
        if (!settings.isReminderWhenScreenOn() && AudioUtils.isScreenOn(context)) {
            DebugLog.debug(TAG, "Screen is on, should not notify");
            result = false;
        }
        return result;
    }

    private int getRingerMode() {
        AudioManager mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return mgr.getRingerMode();
    }

    /**
     * Mode values are compared as strings: "0" off, "1" reminder, "2" VIP; null matches none of
     * them.
     */
    private boolean isSmfModeOff(String value) {
        return value != null && "0".equals(value);
    }

    private boolean isSmfModeReminder(String value) {
        return value != null && "1".equals(value);
    }

    private boolean isSmfModeVip(String value) {
        return value != null && "2".equals(value);
    }

    /**
     * Each type is gated by its own setting, and any type other than SMS, MMS or call is rejected.
     * Example: an MMS with the MMS setting off returns false even when SMS reminders are on.
     */
    private boolean isTypeEnabled(MissedDetails details) {
        boolean result = true;
        if (MissedDetails.TYPE_SMS.equals(details.getType()) && settings.isSmsReminder() ||
                MissedDetails.TYPE_MMS.equals(details.getType()) && settings.isMmsReminder() ||
                MissedDetails.TYPE_CALL.equals(details.getType()) && settings.isCallReminder()) {
            // reminder picks message, proceed with processing
        } else {
            // message type is not enabled, will not remind
            DebugLog.info(TAG, "Should not notify for message type: " + details.getType());
            result = false;
        }
        return result;
    }

    private boolean isNightMode() {
        return AudioUtils.isNightModeActive(context, settings, getNightModeDao());
    }

    private boolean isVipNumber(String phoneNo) {
        boolean result;
        try {
            // A database error counts as not VIP, so in reminder mode the outcome then depends on
            // night mode and the ignore list.
            result = getVipDao().hasContactMatch(phoneNo, settings.isTreatStarredAsVip());
        } catch (SQLException e) {
            DebugLog.errorWithThrowable(TAG, "Could not check VIP for phone number " + phoneNo, e);
            result = false;
        }
        return result;
    }

    private boolean isIgnoredNumber(String phoneNo) {
        boolean result;
        try {
            // A database error counts as not ignored, which lets the reminder through when night
            // mode is off.
            result = getIgnoreDao().containsPhone(phoneNo, settings.isIgnoreUnknownNumbers());
        } catch (SQLException e) {
            DebugLog.errorWithThrowable(TAG, "Could not check ignore list for phone number " + phoneNo, e);
            result = false;
        }
        return result;
    }

    /**
     * VIP status overrides both night mode and the ignore list. Night mode is checked first, and
     * while it is active the ignore list is not queried.
     */
    private boolean shouldRemind(MissedDetails details) {
        // don't remind when night mode, or number in ignore list without vip
        boolean result = true;
        if (isVipNumber(details.getPhoneNumber())) {
            DebugLog.debug(TAG, "Found VIP, should notify: " + details);
        } else if (isNightMode() || isIgnoredNumber(details.getPhoneNumber())) {
            result = false;
        } else {
            DebugLog.debug(TAG, "Reminder is not in Nightmode, contact is not ignored, should remind: " + details);
        }
        return result;
    }

}
