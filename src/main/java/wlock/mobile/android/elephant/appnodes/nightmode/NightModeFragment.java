/*
 * Shows the stored night modes in a list and is the entry point for adding, editing and deleting
 * them. LoadNightModesTask fills the adapter in the background, and the context menu edits or
 * deletes a row. Adding or editing launches AddNightModeActivity with request code 1;
 * onActivityResult fetches the saved entity and merges it into the adapter. The silent-mode
 * indicator is refreshed on each resume and on every SecondaryEvent.
 */
package wlock.mobile.android.elephant.appnodes.nightmode;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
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
import wlock.mobile.android.elephant.database.dao.NightModeDao;
import wlock.mobile.android.elephant.db.orm.NightMode;
import wlock.mobile.android.elephant.event.Event;
import wlock.mobile.android.elephant.event.SecondaryEvent;
import wlock.mobile.android.elephant.event.bus.EventBus;
import wlock.mobile.android.elephant.event.bus.Subscriber;
import wlock.mobile.android.elephant.util.AudioUtils;
import wlock.mobile.android.elephant.util.DebugLog;

public class NightModeFragment extends SherlockFragment implements Subscriber {

    static final String TAG = NightModeFragment.class.getName();

    /**
     * These fields are package-private because LoadNightModesTask and SelectNightModeRunnable read
     * them.
     */
    ListView listView;
    SortedListAdapter<NightMode> listAdapter;
    NightModeDao nmDao;

    private View smfIndicator;

    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The DAO is created here because onCreateView, which runs after onCreate, passes it to
        // the adapter in initUI.
        nmDao = DaoFactory.createNightModeDao(getActivity());
        // Paired with the unsubscribe in onDestroy.
        EventBus.getInstance().subscribe(this, SecondaryEvent.class);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Track the screen
        ServiceLocator.getInstance().getVolumeHelper(getActivity()).trackScreen(getClass());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The silent mode setting is read again on each resume.
        updateSmfIndicator();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.nightmode_view, container, false);
        // initUI must create the list view and the adapter before listeners, context menu
        // registration and the load task use them.
        initUI();
        addListeners();
        registerForContextMenu(listView);
        loadData();
        return view;
    }

    @Override
    public void onDestroy() {
        EventBus.getInstance().unsubscribe(this, SecondaryEvent.class);
        super.onDestroy();
    }

    private void loadData() {
        // Each call starts a new task that fills the current adapter.
        new LoadNightModesTask(this, listView, listAdapter).execute(new Void[0]);
    }

    private void initUI() {
        smfIndicator = view.findViewById(R.id.smfIndicatorViewNightMode);
        listView = (ListView) view.findViewById(R.id.nightmodeListView);
        listAdapter = new NightModeAdapter(getActivity(), nmDao);
    }

    private void updateSmfIndicator() {
        if (AudioUtils.isSilentModeActive(getActivity(), ServiceLocator.getInstance().getSettings(
                getActivity()))) {
            // The indicator is shown only while silent mode is not active.
            smfIndicator.setVisibility(View.GONE);
        } else {
            smfIndicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Get selected item index and title
        int selectedIndex = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
        NightMode selectedItem = listAdapter.getItemAt(selectedIndex);
        menu.setHeaderTitle(selectedItem.getName());
        // Inflate the menu on the activity
        FragmentActivity parentActivity = getActivity();
        // The context menu is a platform menu, so the platform MenuInflater of the activity is
        // used rather than the Sherlock one.
        android.view.MenuInflater menuInflater = parentActivity.getMenuInflater();
        menuInflater.inflate(R.menu.nightmode_context_menu, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            case R.id.menu_nm_context_edit:
                this.edit((AdapterView.AdapterContextMenuInfo) item.getMenuInfo());
                handled = true;
                break;
            case R.id.menu_nm_context_delete:
                this.delete((AdapterView.AdapterContextMenuInfo) item.getMenuInfo());
                handled = true;
                break;
            default:
                // Items not from this context menu are passed on to the superclass.
                handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    private void edit(AdapterView.AdapterContextMenuInfo menuInfo) {
        NightMode selectedItem = listAdapter.getItemAt(menuInfo.position);
        // Passing the id opens AddNightModeActivity in edit mode for this entity.
        startAddNightModeActivity(selectedItem.getId());
    }

    private void delete(AdapterView.AdapterContextMenuInfo menuInfo) {
        try {
            NightMode selectedItem = listAdapter.getItemAt(menuInfo.position);
            // The row is deleted in the database first; if that throws, the adapter is left
            // untouched and the error is only logged.
            nmDao.deleteNightMode(selectedItem.getId().intValue());
            listAdapter.removeItemAt(menuInfo.position);
            listAdapter.notifyDataSetChanged();
            ServiceLocator.getInstance().getVolumeHelper(getActivity())
                    .trackEvent("Night mode", "Delete", null, null);
        } catch (SQLException e) {
            DebugLog.errorWithThrowable(TAG, "Error while deleting from Night mode", e);
        }
    }

    private void addListeners() {
        listView.setOnItemClickListener(new NightModeItemClickListener(this));
    }

    private void startAddNightModeActivity(Integer nightModeId) {
        Intent intent = new Intent(getActivity(), AddNightModeActivity.class);
        // A null id sends no extra, so the activity reads -1 and creates a new entity.
        if (nightModeId != null) {
            // Pass id of NightMode to activity
            intent.putExtra("id", nightModeId.intValue());
        }
        // Request code 1 is the only code that onActivityResult handles.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // Only RESULT_OK changes the list; cancel and home-up return RESULT_CANCELED and
                // are ignored.
                if (resultCode == FragmentActivity.RESULT_OK) {
                    // The NightMode activity was closed and it was OK, update the data on the list
                    int id = data.getIntExtra("id", -1);
                    if (id > -1) {
                        // With items already loaded, only the saved entity is fetched and merged;
                        // otherwise the whole list is loaded again.
                        if (listAdapter != null && listAdapter.getItems() != null) {
                            try {
                                // Query database for recently saved item
                                NightMode nightMode = nmDao.getNightMode(Integer.valueOf(id));
                                // Check if the item exists in list (update)
                                int position = listAdapter.indexOf(nightMode);
                                // indexOf uses NightMode's equality to tell an edit from a new
                                // entity. For a new one it returns -1, the entity is added at 0,
                                // and sortItems then moves it to its place.
                                if (position >= 0) {
                                    listAdapter.setItemAt(position, nightMode);
                                } else {
                                    listAdapter.addItemAt(0, nightMode);
                                }
                                // The item is in the list, sort the items
                                listAdapter.sortItems();
                                listAdapter.notifyDataSetChanged();
                                listView.clearFocus();
                                // The selection is posted so it runs after the list has taken in
                                // the changed data, and the runnable looks up the position again
                                // after the sort.
                                listView.post(new SelectNightModeRunnable(this, nightMode));
                                // Show the message for 24 hour interval being saved
                                boolean showDurationMessage = data.getBooleanExtra(
                                        "duration24h", false);
                                // duration24h is set by AddNightModeActivity only when the saved
                                // duration equals one full day.
                                if (showDurationMessage) {
                                    Toast.makeText(
                                            getActivity(),
                                            R.string.duration_of_saved_interval_is_24_hours,
                                            Toast.LENGTH_LONG).show();
                                }
                            } catch (SQLException e) {
                                DebugLog.errorWithThrowable(
                                        TAG,
                                        "Greska prilikom uzimanja Night moda iz baze za id " + id,
                                        e);
                            }
                        } else {
                            // The adapter has no items loaded yet, load the data
                            loadData();
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onEvent(Event event) {
        Class<? extends Event> eventClass = event.getClass();
        // The exact class is compared, so subclasses of SecondaryEvent are ignored.
        if (SecondaryEvent.class == eventClass) {
            updateSmfIndicator();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu,
            MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.nightmode_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            case R.id.menu_night_mode_ads:
                AdsManager.getInstance().showAds(getActivity());
                handled = true;
                break;
            case R.id.menu_night_mode_share:
                ServiceLocator.getInstance().getAppConfig(getActivity()).share(getActivity());
                handled = true;
                break;
            case R.id.menu_night_mode_add:
                // A null id makes AddNightModeActivity create a new night mode.
                startAddNightModeActivity(null);
                handled = true;
                break;
            case R.id.menu_night_mode_help:
                HelpLauncher.launchNightMode(getActivity());
                ServiceLocator.getInstance().getVolumeHelper(getActivity())
                        .trackEvent("Help", "Open", "Night mode", null);
                handled = true;
                break;
            case R.id.menu_night_mode_settings:
                SettingsLauncher.launch(getActivity());
                handled = true;
                break;
            case R.id.menu_night_mode_rate:
                ServiceLocator.getInstance().getAppConfig(getActivity()).rateApp(getActivity());
                handled = true;
                break;
            case R.id.menu_night_mode_feedback:
                ServiceLocator.getInstance().getAppConfig(getActivity())
                        .sendFeedback(getActivity());
                handled = true;
                break;
            case R.id.menu_night_mode_exit:
                // This finishes the host activity, not only this fragment.
                getActivity().finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

}
