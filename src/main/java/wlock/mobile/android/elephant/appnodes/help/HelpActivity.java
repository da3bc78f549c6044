/*
 * Shows one bundled HTML help page, chosen by the help-action extra that HelpLauncher puts in the
 * launching intent, in a WebView under a matching title. onCreate maps the extra to a title and an
 * asset URL through buildHelpPath and buildAssetUrl; an intent without extras or with an unknown
 * value makes the activity finish itself. The shared database instance is held from onCreate until
 * onDestroy. While subscribed, each SecondaryEvent reapplies the notification volume stream. The
 * lifecycle callbacks report start, stop and resume to the volume helper, and the menu leads to
 * ads, sharing, settings, rating and feedback.
 */
package wlock.mobile.android.elephant.appnodes.help;

import android.os.Bundle;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import wlock.mobile.android.elephant.AdsManager;
import wlock.mobile.android.elephant.R;
import wlock.mobile.android.elephant.appnodes.settings.SettingsLauncher;
import wlock.mobile.android.elephant.appnodes.ui.ActionBarUtils;
import wlock.mobile.android.elephant.core.ServiceLocator;
import wlock.mobile.android.elephant.database.ElephantDatabase;
import wlock.mobile.android.elephant.event.Event;
import wlock.mobile.android.elephant.event.SecondaryEvent;
import wlock.mobile.android.elephant.event.bus.EventBus;
import wlock.mobile.android.elephant.event.bus.Subscriber;
import wlock.mobile.android.elephant.util.AudioUtils;
import wlock.mobile.android.elephant.util.DebugLog;

public class HelpActivity extends SherlockActivity implements Subscriber {

    private static final String TAG = HelpActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Paired with ElephantDatabase.release() in onDestroy; both run unconditionally, so
        // acquire and release stay balanced even when the activity closes itself below.
        ElephantDatabase.acquireInstance(this);

        Bundle intentExtras = getIntent().getExtras();
        if (intentExtras != null) {

            // Applied here from the current settings and again in onEvent on each SecondaryEvent,
            // so the stream choice follows settings changes made while the page is open.
            AudioUtils.useNotificationVolumeStream(this, ServiceLocator.getInstance().getSettings(this));
            ActionBarUtils.enableHomeUp(this);

            // Undone in onDestroy; onEvent reacts only to this exact class.
            EventBus.getInstance().subscribe(this, SecondaryEvent.class);

            String actionType = (String) intentExtras.get(HelpLauncher.HELP_ACTION);
            String url = null;

            if (HelpLauncher.SILENT_MODE.equals(actionType)) {
                setTitle(getString(R.string.help_silent_mode));
                url = buildAssetUrl(buildHelpPath("HelpSilentMode", AudioUtils.isLollipopOrSimulated(this) ? "v21" : null));
            } else if (HelpLauncher.REMINDER.equals(actionType)) {
                setTitle(getString(R.string.help_reminder));
                url = buildAssetUrl(buildHelpPath("HelpReminder", AudioUtils.isLollipopOrSimulated(this) ? "v21" : null));
            } else if (HelpLauncher.NIGHT_MODE.equals(actionType)) {
                setTitle(getString(R.string.help_night_mode));
                url = buildAssetUrl(buildHelpPath("HelpNightMode", null));
            } else if (HelpLauncher.VIP.equals(actionType)) {
                setTitle(getString(R.string.help_vip));
                url = buildAssetUrl(buildHelpPath("HelpVIP", null));
            } else if (HelpLauncher.IGNORE_LIST.equals(actionType)) {
                setTitle(getString(R.string.help_ignore_list));
                url = buildAssetUrl(buildHelpPath("HelpIgnoreList", null));
            } else if (HelpLauncher.SMF_AUDIO_STREAM.equals(actionType)) {
                setTitle(getString(R.string.help_smf_audio_stream));
                url = buildAssetUrl(buildHelpPath("HelpSMFAudioStream", null));
            } else {
                // Reached for any unmatched value, including null when the bundle lacks the
                // HELP_ACTION key.
                DebugLog.error(TAG, "Cannot find layout res ID for: " + actionType);
                closeSelf();
            }

            setContentView(R.layout.help_activity);
            WebView helpWebView = (WebView) findViewById(R.id.helpWebView);
            helpWebView.setBackgroundColor(getResources().getColor(R.color.help_background));
            helpWebView.loadUrl(url);
        } else {
            DebugLog.error(TAG, "Intent did not contain extras");
            closeSelf();
        }
    }

    private String buildAssetUrl(String fileName) {
        StringBuilder result = new StringBuilder("file:///android_asset");
        result.append("/");
        result.append(fileName);
        return result.toString();
    }

    /**
     * Builds the asset name as the base name, then "-version" if a version is given, then "-sr"
     * for that language, then ".html". For example, ("HelpSilentMode", "v21") with language "sr"
     * gives "HelpSilentMode-v21-sr.html", and ("HelpVIP", null) in another language gives
     * "HelpVIP.html". Every combination produced must exist as an asset.
     */
    private String buildHelpPath(String fileName, String version) {
        StringBuilder fileNameBuilder = new StringBuilder(fileName);
        if (version != null) {
            fileNameBuilder.append("-");
            fileNameBuilder.append(version);
        }
        // Serbian builds use their own help pages
        String language = getString(R.string.c_language);
        if("sr".equals(language)) {
            fileNameBuilder.append("-");
            fileNameBuilder.append("sr");
        }
        fileNameBuilder.append(".html");
        return fileNameBuilder.toString();
    }

    /**
     * onStart and onStop report to the shared volume helper in matching pairs, and onResume hands
     * it this activity as its current context each time the activity returns to the foreground.
     */
    @Override
    public void onStart() {
        super.onStart();
        ServiceLocator.getInstance().getVolumeHelper(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ServiceLocator.getInstance().getVolumeHelper(this).activityStop(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ServiceLocator.getInstance().getVolumeHelper(this).setContext(this);
    }


    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy so no SecondaryEvent reaches a destroyed activity; also
        // releases the database acquired in onCreate.
        EventBus.getInstance().unsubscribe(this, SecondaryEvent.class);
        ElephantDatabase.release();
        super.onDestroy();
    }

    /**
     * Used whenever the intent carries no usable help action.
     */
    private void closeSelf() {
        DebugLog.info(TAG, "Self destructing");
        finish();
    }

    @Override
    public void onEvent(Event event) {
        Class eventClass = event.getClass();
        // Classes are compared with ==, so subclasses of SecondaryEvent are ignored.
        if (SecondaryEvent.class == eventClass) {
            AudioUtils.useNotificationVolumeStream(this, ServiceLocator.getInstance().getSettings(this));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.help_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Returns true for each item handled here, and unknown ids fall back to the superclass. The
     * home item, the up arrow enabled by ActionBarUtils.enableHomeUp, just finishes the activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {

            case R.id.menu_help_ads:
                AdsManager.getInstance().showAds(this);
                break;

            case R.id.menu_help_share:
                ServiceLocator.getInstance().getAppConfig(this).share(this);
                break;

            case R.id.menu_help_settings:
                SettingsLauncher.launch(this);
                break;

            case R.id.menu_help_rate:
                ServiceLocator.getInstance().getAppConfig(this).rateApp(this);
                break;

            case R.id.menu_help_feedback:
                ServiceLocator.getInstance().getAppConfig(this).sendFeedback(this);
                break;

            case android.R.id.home:
                finish();
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
