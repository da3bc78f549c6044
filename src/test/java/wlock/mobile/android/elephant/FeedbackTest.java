/*
 * Tests what happens when the app is left and how AdHelper decides. Leaving MainActivity with Back
 * eventually starts the interstitial ad and later the feedback prompt. FeedbackActivity's four
 * buttons each end the prompt in their own way. AdHelper chooses an action from its stored launch
 * counters, timestamps and the feedback flag. Each visit is a full start and teardown of
 * MainActivity, and the counters stored in preferences carry from one visit to the next within a
 * test.
 */
package wlock.mobile.android.elephant;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import wlock.mobile.android.elephant.appnodes.FeedbackActivity;
import wlock.mobile.android.elephant.appnodes.MainActivity;
import wlock.mobile.android.elephant.core.ReminderPreferences;
import wlock.mobile.android.elephant.core.ServiceLocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FeedbackTest extends AppTestCase {

    /** Opens the app and leaves it with Back; returns what leaving started, if anything. */
    private Intent visit() {
        // A full setup followed by idle, so the visit counts as a launch just as startApp's does.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        controller.get().finish();
        // finish before pause, stop and destroy acts out Back, so whatever the app starts on
        // leaving is recorded.
        controller.pause().stop().destroy();
        // null when leaving started nothing.
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    @Test
    public void leavingTheAppShowsTheInterstitialThenTheFeedbackPrompt() {
        // Visits 1 up to INTERSTITIAL_LAUNCHES - 1 start nothing; the INTERSTITIAL_LAUNCHES-th
        // visit starts the ad.
        for (int i = 1; i < AdHelper.INTERSTITIAL_LAUNCHES; i++) {
            assertNull(visit());
        }
        Intent ad = visit();
        assertEquals(AdActivity.class.getName(), ad.getComponent().getClassName());
        AdActivity shown = Robolectric.buildActivity(AdActivity.class, ad).setup().get();
        ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertTrue(shown.isFinishing());

        // Counting continues from the visit after the ad, so the visit on the line below is number
        // FEEDBACK_LAUNCHES.
        for (int i = AdHelper.INTERSTITIAL_LAUNCHES + 1; i < AdHelper.FEEDBACK_LAUNCHES; i++) {
            assertNull(visit());
        }
        assertEquals(FeedbackActivity.class.getName(), visit().getComponent().getClassName());
    }

    private FeedbackActivity prompt() {
        // A new prompt each time, because every button under test may finish it.
        return Robolectric.buildActivity(FeedbackActivity.class).setup().get();
    }

    @Test
    public void feedbackPromptButtonsEndItAsTheySay() {
        FeedbackActivity later = prompt();
        later.onClickLater(null);
        assertTrue(later.isFinishing());

        FeedbackActivity needsWork = prompt();
        needsWork.onClickNeedsWork(null);
        // With no app to send mail, Needs work leaves the prompt open.
        assertFalse(needsWork.isFinishing());
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "feedback@elephant.invalid", null));
        installAppFor(mail, "com.android.email");
        needsWork.onClickNeedsWork(null);
        assertTrue(needsWork.isFinishing());
        assertEquals(Intent.ACTION_SENDTO, shadowOf(needsWork).getNextStartedActivity().getAction());

        // Never also turns off the feedback flag, which AdHelper reads.
        FeedbackActivity never = prompt();
        never.onClickNever(null);
        assertTrue(never.isFinishing());
        assertFalse(ServiceLocator.getInstance().getReminderPreferences(app).isFeedbackDialogEnabled());
    }

    @Test
    public void likeItChecksThePlayStoreAndWithoutNetworkSaysSo() throws Exception {
        FeedbackActivity likeIt = prompt();
        likeIt.onClickLikeIt(null);
        AlertDialog alert = null;
        // The Play Store check answers off the main thread, so the loop polls up to 200 times, 50
        // ms apart (about 10 seconds), and idles each round so the dialog can be posted.
        for (int i = 0; i < 200 && alert == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            alert = ShadowAlertDialog.getLatestAlertDialog();
            Thread.sleep(50);
        }
        // The test has no network, so the check fails with this message.
        assertEquals("Failed to connect to Google Play", shadowOf(alert).getMessage().toString());
        assertFalse(likeIt.isFinishing());
    }

    @Test
    public void adHelperDecidesFromCountersTimestampsAndTheFeedbackFlag() {
        ReminderPreferences preferences = ServiceLocator.getInstance().getReminderPreferences(app);
        AdHelper helper = new AdHelper(app, preferences);
        long now = System.currentTimeMillis();

        preferences.setAppLaunchInterstitialAdCounter(AdHelper.INTERSTITIAL_LAUNCHES - 1);
        preferences.setAppLaunchFeedbackDialogCounter(AdHelper.FEEDBACK_LAUNCHES - 1);
        // One short of both thresholds, so nothing is due.
        assertEquals(AdHelper.ACTION_NONE, helper.getPendingAction(app));

        preferences.setAppLaunchInterstitialAdCounter(AdHelper.INTERSTITIAL_LAUNCHES);
        preferences.setAppLaunchFeedbackDialogCounter(AdHelper.FEEDBACK_LAUNCHES);
        // When both thresholds are reached, the feedback prompt wins over the ad.
        assertEquals(AdHelper.ACTION_FEEDBACK, helper.getPendingAction(app));
        preferences.setFeedbackDialogEnabled(false);
        // With feedback turned off, the interstitial is chosen instead.
        assertEquals(AdHelper.ACTION_INTERSTITIAL, helper.getPendingAction(app));

        // Marking the ad done resets its counter to 0.
        helper.markActionDone(AdHelper.ACTION_INTERSTITIAL);
        assertEquals(0, preferences.getAppLaunchInterstitialAdCounter());
        preferences.setAppLaunchInterstitialAdCounter(AdHelper.INTERSTITIAL_LAUNCHES);
        // Too soon after the last one.
        assertEquals(AdHelper.ACTION_NONE, helper.getPendingAction(app));
        // A timestamp exactly INTERSTITIAL_PAUSE in the past is enough to allow the ad again.
        preferences.setInterstitialAdTimestamp(now - AdHelper.INTERSTITIAL_PAUSE);
        assertEquals(AdHelper.ACTION_INTERSTITIAL, helper.getPendingAction(app));

        preferences.setFeedbackDialogEnabled(true);
        // The feedback stamp is one minute (60000 ms) short of FEEDBACK_PAUSE, so feedback is
        // still held back even though it is enabled, and the ad is chosen.
        preferences.setFeedbackDialogTimestamp(now - AdHelper.FEEDBACK_PAUSE + 60000);
        assertEquals(AdHelper.ACTION_INTERSTITIAL, helper.getPendingAction(app));
    }
}
