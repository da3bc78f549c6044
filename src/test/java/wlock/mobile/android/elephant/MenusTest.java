/*
 * Checks every tab's options menu and the help page's menu item by item: each item must be
 * present, and tapping it must start the expected activity or intent. Store and mail apps are
 * installed through installAppFor, since without them rate and feedback start nothing, which one
 * test checks on its own.
 */
package wlock.mobile.android.elephant;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.Window;
import android.webkit.WebView;
import android.widget.PopupMenu;

import com.google.android.gms.ads.AdActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import wlock.mobile.android.elephant.appnodes.MainActivity;
import wlock.mobile.android.elephant.appnodes.help.HelpActivity;
import wlock.mobile.android.elephant.appnodes.settings.SettingsFragmentContainerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MenusTest extends AppTestCase {

    private static final String PACKAGE = "wlock.mobile.android.elephant";

    /**
     * Rate must start exactly this action and data, so the test compares the action plus the URI.
     */
    private static final Intent MARKET = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE));

    private static final Intent MAIL = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "feedback@elephant.invalid", null));

    /** Help, share, rate, feedback, ads, settings and exit of each tab, in that order. */
    private static final int[][] TAB_MENUS = {
            { R.id.menu_main_help, R.id.menu_main_share, R.id.menu_main_rate, R.id.menu_main_feedback,
                    R.id.menu_main_ads, R.id.menu_main_settings, R.id.menu_main_exit },
            { R.id.menu_main_help, R.id.menu_main_share, R.id.menu_main_rate, R.id.menu_main_feedback,
                    R.id.menu_main_ads, R.id.menu_main_settings, R.id.menu_main_exit },
            { R.id.menu_night_mode_help, R.id.menu_night_mode_share, R.id.menu_night_mode_rate,
                    R.id.menu_night_mode_feedback, R.id.menu_night_mode_ads, R.id.menu_night_mode_settings,
                    R.id.menu_night_mode_exit },
            { R.id.menu_vip_help, R.id.menu_vip_share, R.id.menu_vip_rate, R.id.menu_vip_feedback,
                    R.id.menu_vip_ads, R.id.menu_vip_settings, R.id.menu_vip_exit },
            { R.id.menu_ignore_list_help, R.id.menu_ignore_list_share, R.id.menu_ignore_list_rate,
                    R.id.menu_ignore_list_feedback, R.id.menu_ignore_list_ads, R.id.menu_ignore_list_settings,
                    R.id.menu_ignore_list_exit } };

    /**
     * Indexed by tab like TAB_MENUS; each page is loaded from the app's assets.
     */
    private static final String[] HELP_PAGES = { "HelpReminder-v21.html", "HelpSilentMode-v21.html",
            "HelpNightMode.html", "HelpVIP.html", "HelpIgnoreList.html" };

    /** Asks the activity for its options menu, as the action bar does, and finds the items in it. */
    private static void assertMenuHolds(Activity activity, int... items) {
        // The PopupMenu only supplies an empty Menu to fill. onCreatePanelMenu must return true,
        // meaning there is a menu to show.
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        assertTrue(activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu));
        for (int item : items) {
            // findItem returns null for an id that is not in the menu, so a missing item fails
            // here.
            assertNotNull(menu.findItem(item).getTitle());
        }
    }

    private static String started(MainActivity activity, int item) {
        clickMenu(activity, item);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // An explicit component gives its class name; otherwise the result is the action, a space
        // and the data. For example, share gives the chooser action followed by " null".
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction() + " " + intent.getData();
    }

    @Test
    public void everyTabsMenuItemsDoTheirJobs() throws Exception {
        installAppFor(MARKET, "com.android.vending");
        installAppFor(MAIL, "com.android.email");
        for (int tab = 0; tab < TAB_MENUS.length; tab++) {
            // A new activity for each tab, because the exit item at the end of each round finishes
            // it.
            MainActivity activity = startApp();
            selectTab(activity, tab);
            int[] menu = TAB_MENUS[tab];
            assertMenuHolds(activity, menu);

            clickMenu(activity, menu[0]);
            Intent help = shadowOf(activity).getNextStartedActivity();
            HelpActivity page = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
            assertEquals("file:///android_asset/" + HELP_PAGES[tab],
                    shadowOf((WebView) page.findViewById(R.id.helpWebView)).getLastLoadedUrl());
            // Opening the asset proves the file exists, not just that the URL was loaded.
            app.getAssets().open(HELP_PAGES[tab]).close();

            assertEquals(Intent.ACTION_CHOOSER + " null", started(activity, menu[1]));
            assertEquals(MARKET.getAction() + " " + MARKET.getData(), started(activity, menu[2]));
            assertEquals(MAIL.getAction() + " " + MAIL.getData(), started(activity, menu[3]));
            assertEquals(AdActivity.class.getName(), started(activity, menu[4]));
            assertEquals(SettingsFragmentContainerActivity.class.getName(), started(activity, menu[5]));
            // Exit is checked last, because it finishes the activity.
            clickMenu(activity, menu[6]);
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void rateAndFeedbackStartNothingWithoutAStoreOrMailApp() {
        MainActivity activity = startApp();
        clickMenu(activity, R.id.menu_main_rate);
        clickMenu(activity, R.id.menu_main_feedback);
        // Neither tap starts anything, so nothing is queued.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void helpPageMenuItemsDoTheirJobs() {
        installAppFor(MARKET, "com.android.vending");
        MainActivity activity = startApp();
        clickMenu(activity, R.id.menu_main_help);
        HelpActivity page = Robolectric.buildActivity(HelpActivity.class, shadowOf(activity).getNextStartedActivity())
                .setup().get();
        // The help page has no feedback item. Rate here resolves to ACTION_VIEW because only the
        // store app is installed.
        int[] items = { R.id.menu_help_share, R.id.menu_help_rate, R.id.menu_help_ads, R.id.menu_help_settings };
        assertMenuHolds(page, items);
        String[] expected = { Intent.ACTION_CHOOSER, Intent.ACTION_VIEW, AdActivity.class.getName(),
                SettingsFragmentContainerActivity.class.getName() };
        for (int i = 0; i < items.length; i++) {
            clickMenu(page, items[i]);
            Intent intent = shadowOf(page).getNextStartedActivity();
            assertNotNull(intent);
            // An explicit component is compared by class name and an implicit intent by its action
            // alone.
            assertEquals(expected[i], intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction());
        }
    }
}
