/*
 * Checks the first screen: the five tabs in order, the banner and the on/off toggle. It also
 * checks that the share menu sends the app's Play Store link through a chooser.
 */
package wlock.mobile.android.elephant;

import android.content.Intent;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import org.junit.Test;

import wlock.mobile.android.elephant.appnodes.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTestCase {

    @Test
    public void startShowsFiveTabsAndTheBanner() {
        MainActivity activity = startApp();
        ActionBar actionBar = activity.getSupportActionBar();
        assertEquals(5, actionBar.getTabCount());
        // This order is the tab index that selectTab uses in the other tests.
        String[] labels = { "Reminder", "Silent mode behaviour", "Night mode", "VIP", "Ignore list" };
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], actionBar.getTabAt(i).getText());
        }
        // The banner is a TextView here, so the test reads its text.
        assertEquals("Ad banner", ((TextView) activity.findViewById(R.id.bottomBanner)).getText().toString());
        assertTrue(activity.findViewById(R.id.onOfftoggleButton).isShown());
    }

    @Test
    public void shareMenuSendsThePlayStoreLink() {
        MainActivity activity = startApp();
        clickMenu(activity, R.id.menu_main_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent in EXTRA_INTENT; the link is read from that
        // inner intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=wlock.mobile.android.elephant",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
