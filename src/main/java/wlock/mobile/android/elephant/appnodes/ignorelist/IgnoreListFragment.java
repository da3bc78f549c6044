/*
 * Shows and edits the list of ignored contacts. The list loads asynchronously through
 * IgnoreListLoadTask on resume, contacts are added through the system contact picker and
 * onActivityResult, and a long-press context menu removes them. A reload flag lets
 * onActivityResult skip the next onResume reload when it has already updated the adapter itself.
 * The SMF indicator is refreshed on every resume and on each SecondaryEvent, and the options menu
 * leads to help, settings, sharing, rating, feedback and ads.
 */
package wlock.mobile.android.elephant.appnodes.ignorelist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

import java.sql.SQLException;

import wlock.mobile.android.elephant.AdsManager;
import wlock.mobile.android.elephant.R;
import wlock.mobile.android.elephant.appnodes.help.HelpLauncher;
import wlock.mobile.android.elephant.appnodes.settings.SettingsLauncher;
import wlock.mobile.android.elephant.appnodes.ui.listsupport.SortedListAdapter;
import wlock.mobile.android.elephant.core.ServiceLocator;
import wlock.mobile.android.elephant.database.dao.DaoFactory;
import wlock.mobile.android.elephant.database.dao.IgnoreListDao;
import wlock.mobile.android.elephant.db.orm.IgnoredContact;
import wlock.mobile.android.elephant.event.Event;
import wlock.mobile.android.elephant.event.SecondaryEvent;
import wlock.mobile.android.elephant.event.bus.EventBus;
import wlock.mobile.android.elephant.event.bus.Subscriber;
import wlock.mobile.android.elephant.util.AudioUtils;
import wlock.mobile.android.elephant.util.DebugLog;

public class IgnoreListFragment extends SherlockFragment implements Subscriber {

    /**
     * Also used by IgnoreListLoadTask for its log messages.
     */
    static final String TAG = IgnoreListFragment.class.getName();

    private View view;
    private View smfIndicator;
    /**
     * listView and listAdapter are package-private because SelectItemRunnable reads them when it
     * runs.
     */
    ListView listView;
    SortedListAdapter<IgnoredContact> listAdapter;
    /**
     * Read by IgnoreListLoadTask from its background work.
     */
    IgnoreListDao ignoreListDao;
    /**
     * When true, the next onResume reloads from the database. onResume resets it to true after
     * each check, and onActivityResult, which Android delivers before onResume, sets it false when
     * no reload is needed.
     */
    private volatile boolean reload;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        this.setHasOptionsMenu(true);

        EventBus.getInstance().subscribe(this, SecondaryEvent.class);

        // The DAO is created once for the fragment's lifetime; reload starts true so the first
        // onResume loads the list.
        ignoreListDao = DaoFactory.createIgnoreListDao(getActivity());
        reload = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.ignore_list_view, container, false);
        // initUI must run first, because addListeners and registerForContextMenu use the listView
        // it looks up.
        initUI();
        addListeners();
        registerForContextMenu(listView);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports this fragment's class as the shown screen each time it becomes visible.
        ServiceLocator.getInstance().getVolumeHelper(getActivity()).trackScreen(getClass());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume because the silent-mode state can change while the fragment is
        // hidden.
        updateSmfIndicator();
        if(reload) {
            loadData();
        }
        // Resetting after the check skips one resume per onActivityResult only. For example,
        // cancelling the picker sets reload false, the next onResume skips loadData and sets it
        // true again, so a later return from another screen reloads.
        reload = true;
    }

    @Override
    public void onDestroy() {
        EventBus.getInstance().unsubscribe(this, SecondaryEvent.class);
        super.onDestroy();
    }

    private void loadData() {
        // A new task per load, since an AsyncTask instance can execute only once; the task
        // receives the list view and adapter it fills.
        new IgnoreListLoadTask(this, listView, listAdapter).execute(new Void[0]);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);
        // The cast holds because the context menu is registered only for listView; info.position
        // indexes the adapter.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        String itemTitle = listAdapter.getItemAt(info.position).getDisplayName();
        menu.setHeaderTitle(itemTitle);
        getActivity().getMenuInflater().inflate(R.menu.ignore_list_context_menu, menu);
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {

        boolean result;

        switch (item.getItemId()) {

            case R.id.ignore_context_delete:
                delete((AdapterView.AdapterContextMenuInfo) item.getMenuInfo());
                result = true;
                break;

            default:
                result = super.onContextItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Deletes from the database first and only then from the adapter. If deleteById throws, the
     * row stays visible, matching the stored list, and no tracking event is sent.
     */
    private void delete(AdapterView.AdapterContextMenuInfo info) {
        try {
            ignoreListDao.deleteById(listAdapter.getItemAt(info.position).getId());
            listAdapter.removeItemAt(info.position);
            listAdapter.notifyDataSetChanged();
            ServiceLocator.getInstance().getVolumeHelper(getActivity()).trackEvent("Ignore list", "Delete", null, null);
        } catch (SQLException e) {
            DebugLog.errorWithThrowable(TAG, "Could not delete Ignore list item", e);
        }
    }

    private void initUI() {
        smfIndicator = view.findViewById(R.id.smfIndicatorViewIgnoreList);
        listView = (ListView) view.findViewById(R.id.ignoreListView);
        listAdapter = new IgnoreListAdapter(this);
    }

    private void updateSmfIndicator() {
        // The indicator is hidden while silent mode is active and shown otherwise.
        if (AudioUtils.isSilentModeActive(getActivity(), ServiceLocator.getInstance().getSettings(getActivity()))) {
            smfIndicator.setVisibility(View.GONE);
        } else {
            smfIndicator.setVisibility(View.VISIBLE);
        }
    }

    private void addListeners() {
        // The listener forwards row taps to the row's contact badge.
        listView.setOnItemClickListener(new IgnoreListItemClickListener(this));
    }

    private void startContactsActivity() {

        Intent intent = new Intent(Intent.ACTION_PICK,
                ContactsContract.Contacts.CONTENT_URI);

        // request code 2 identifies the contact picker result
        startActivityForResult(intent, 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                     Intent returnedIntent) {

        // Only a successful result for request code 2 is handled. Any other outcome, such as a
        // cancelled picker, sets reload false, so returning to the fragment does not reload.
        if (resultCode == Activity.RESULT_OK &&
                requestCode == 2) {
            try {
                IgnoredContact item =
                        ignoreListDao.insertContact(returnedIntent.getData());

                // insertContact returns null for a contact already on the list; only a toast is
                // shown and reload stays true.
                if (item == null) {
                    Toast.makeText(getActivity(),
                            getString(R.string.contact_is_already_ignored),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // If the list has not been loaded yet, the item is not added locally and
                    // reload stays true, so the following onResume reads it from the database.
                    if (listAdapter != null && listAdapter.getItems() != null) {
                        // The adapter is updated and re-sorted in place, so the onResume reload is
                        // unnecessary.
                        reload = false;
                        listAdapter.addItem(item);
                        listAdapter.sortItems();
                        listAdapter.notifyDataSetChanged();

                        listView.clearFocus();
                        // Posted so the selection runs after the list view has handled
                        // notifyDataSetChanged.
                        listView.post(new SelectItemRunnable(this, item));
                    }

                    ServiceLocator.getInstance().getVolumeHelper(getActivity()).trackEvent("Ignore list", "Insert", null, null);
                }
            } catch (SQLException e) {
                // Nothing is added and reload stays true, so the next resume reloads the stored
                // list.
                DebugLog.errorWithThrowable(TAG, "Cannot insert into Ignore list, contact URI: " +
                        returnedIntent.getData(), e);
            }
        } else {
            reload = false;
        }

    }

    @Override
    public void onEvent(Event event) {

        Class eventClass = event.getClass();

        // Exact class match; subclasses of SecondaryEvent are ignored.
        if (SecondaryEvent.class == eventClass) {
            updateSmfIndicator();
        }
    }

   @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.ignore_list_menu, menu);
    }

    /**
     * Returns true for each item handled here, and unknown ids go to the superclass. Exit finishes
     * the whole host activity, not only this fragment.
     */
    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {

            case R.id.menu_ignore_list_ads:
                AdsManager.getInstance().showAds(getActivity());
                break;

            case R.id.menu_ignore_list_exit:
                getActivity().finish();
                break;

            case R.id.menu_ignore_list_add:
                startContactsActivity();
                break;

            case R.id.menu_ignore_list_share:
                ServiceLocator.getInstance().getAppConfig(getActivity()).share(getActivity());
                break;

            case R.id.menu_ignore_list_help:
                // Opens the ignore list help page and records a help-open event for it.
                HelpLauncher.launchIgnoreList(getActivity());
                ServiceLocator.getInstance().getVolumeHelper(getActivity()).
                        trackEvent("Help", "Open", "Ignore list", null);
                break;

            case R.id.menu_ignore_list_settings:
                SettingsLauncher.launch(getActivity());
                break;

            case R.id.menu_ignore_list_rate:
                ServiceLocator.getInstance().getAppConfig(getActivity()).rateApp(getActivity());
                break;

            case R.id.menu_ignore_list_feedback:
                ServiceLocator.getInstance().getAppConfig(getActivity()).sendFeedback(getActivity());
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

}
