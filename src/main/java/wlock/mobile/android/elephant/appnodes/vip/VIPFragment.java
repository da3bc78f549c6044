/*
 * Shows the VIP contact list. On resume it loads all VIP contacts in a background VIPLoadTask,
 * which fills, sorts and attaches the VIPAdapter. Contacts are added through the system contact
 * picker, whose result is stored and added straight to the adapter. They are removed through a
 * long-press context menu, which deletes the row from the repository and then from the adapter.
 * The reload flag, shared by onActivityResult and onResume, skips one reload after returning from
 * the picker. SecondaryEvent notifications from the event bus refresh the silent mode indicator.
 */
package wlock.mobile.android.elephant.appnodes.vip;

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
import wlock.mobile.android.elephant.database.dao.ContactRepository;
import wlock.mobile.android.elephant.database.dao.DaoFactory;
import wlock.mobile.android.elephant.db.orm.VipContact;
import wlock.mobile.android.elephant.event.Event;
import wlock.mobile.android.elephant.event.SecondaryEvent;
import wlock.mobile.android.elephant.event.bus.EventBus;
import wlock.mobile.android.elephant.event.bus.Subscriber;
import wlock.mobile.android.elephant.util.AudioUtils;
import wlock.mobile.android.elephant.util.DebugLog;

/**
 * View layer for the vip list.
 */
public class VIPFragment extends SherlockFragment implements Subscriber {

    /**
     * Also used as the log tag by VIPLoadTask.
     */
    final static String TAG = VIPFragment.class.getName();

    /**
     * Package-visible, together with listView and listAdapter, so VIPLoadTask and
     * ScrollToItemRunnable can read them.
     */
    ContactRepository vipDao;
    ListView listView;
    private View view;
    SortedListAdapter<VipContact> listAdapter;
    private View smfIndicator;
    /**
     * When false, the next onResume skips loading, and onResume then sets it back to true.
     */
    private volatile boolean reload;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Paired with the unsubscribe in onDestroy, so events stop reaching the fragment once it
        // is destroyed.
        EventBus.getInstance().subscribe(this, SecondaryEvent.class);
        vipDao = DaoFactory.createVipDao(getActivity());
        // Ensures the first onResume loads the list.
        reload = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.vip_list_view, container, false);
        // Must run before addListeners and registerForContextMenu, because it assigns the listView
        // they use.
        initUI();
        addListeners();
        registerForContextMenu(listView);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        ServiceLocator.getInstance().getVolumeHelper(getActivity()).trackScreen(getClass());
    }

    @Override
    public void onResume() {
        super.onResume();
        updateSmfIndicator();
        // Example: after a contact is picked, onActivityResult sets the flag to false and adds the
        // item itself. This resume then skips the load, and the flag is reset so the following
        // resume reloads.
        if (reload) {
            loadData();
        }
        reload = true;
    }

    @Override
    public void onDestroy() {
        EventBus.getInstance().unsubscribe(this, SecondaryEvent.class);
        super.onDestroy();
    }

    private void loadData() {
        // A new task is created on each call because an AsyncTask instance can run only once.
        new VIPLoadTask(this, listView, listAdapter).execute(new Void[0]);
    }

    // implementation of the context menu
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // The position indexes the adapter row that was long-pressed.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position;
        menu.setHeaderTitle(listAdapter.getItemAt(position).getDisplayName());
        getActivity().getMenuInflater().inflate(R.menu.vip_context_menu, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.vip_context_delete:
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            delete(info);
            return true;
        }
        // Any other context item goes to the default handling.
        return super.onContextItemSelected(item);
    }

    private void delete(AdapterView.AdapterContextMenuInfo info) {
        try {
            // The database delete comes first. If it throws SQLException, the adapter keeps the
            // row and the error is only logged.
            vipDao.deleteById(listAdapter.getItemAt(info.position).getId());
            listAdapter.removeItemAt(info.position);
            listAdapter.notifyDataSetChanged();
            ServiceLocator.getInstance().getVolumeHelper(getActivity()).trackEvent("VIP", "Delete", null, null);
        } catch (SQLException e) {
            DebugLog.errorWithThrowable(TAG, "Could not delete VIP list item", e);
        }
    }

    private void initUI() {
        smfIndicator = view.findViewById(R.id.smfIndicatorViewVip);
        listView = (ListView) view.findViewById(R.id.vipListView);
        // The adapter is not attached here. The first finished VIPLoadTask attaches it, because
        // the list view has no adapter yet.
        listAdapter = new VIPAdapter(this);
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
        // list view item click listener
        listView.setOnItemClickListener(new VIPItemClickListener(this));
    }

    // intent for an activity showing all device-wide contacts
    private void startContactsActivity() {
        Intent contactsIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        // Request code 2 must match the check in onActivityResult.
        startActivityForResult(contactsIntent, 2);
    }

    /**
     * Called as a result of the contact picker started for result. Use result
     * code and request code of it to confirm that it was ok. Store the picked
     * contact to the database and add to the list adapter.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other outcome, such as a cancelled picker or a different request code, goes to the
        // else branch. There, reload is cleared and the list is not reloaded on return.
        if (resultCode == Activity.RESULT_OK && requestCode == 2) {
            try {
                VipContact contact = vipDao.insertContact(data.getData());
                // A null result is treated as a contact already in the list and is reported with a
                // toast.
                if (contact != null) {
                    // If the first load has not filled the adapter yet, the contact is only stored
                    // and reload stays true. The load in onResume then picks it up.
                    if (listAdapter != null && listAdapter.getItems() != null) {
                        // the item is added directly, so skip the reload in onResume()
                        reload = false;
                        listAdapter.addItem(contact);
                        listAdapter.sortItems();
                        listAdapter.notifyDataSetChanged();
                        // small hack that causes the list to scroll to the
                        // newly added contact
                        listView.clearFocus();
                        // Posted so the selection runs after the list has processed the data
                        // change.
                        listView.post(new ScrollToItemRunnable(this, contact));
                    }
                    ServiceLocator.getInstance().getVolumeHelper(getActivity()).trackEvent("VIP", "Insert", null, null);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.contact_is_already_in_vip_list), Toast.LENGTH_SHORT).show();
                }
            } catch (SQLException e) {
                // On failure only a log entry is written, and reload keeps its value, so onResume
                // normally reloads.
                DebugLog.errorWithThrowable(TAG, "Cannot insert VIP for contact URI: " + data.getData(), e);
            }
        } else {
            reload = false;
        }
    }

    @Override
    public void onEvent(Event event) {
        Class<? extends Event> eventType = event.getClass();
        // The class is compared exactly, so subclasses of SecondaryEvent do not trigger the
        // refresh.
        if (SecondaryEvent.class == eventType) {
            updateSmfIndicator();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.vip_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        // Every listed item counts as handled; only unknown items defer to the superclass result.
        boolean handled = true;
        switch (item.getItemId()) {
        case R.id.menu_vip_add:
            startContactsActivity();
            break;

        case R.id.menu_vip_help:
            HelpLauncher.launchVip(getActivity());
            ServiceLocator.getInstance().getVolumeHelper(getActivity()).trackEvent("Help", "Open", "VIP", null);
            break;
        case R.id.menu_vip_settings:
            SettingsLauncher.launch(getActivity());
            break;
        case R.id.menu_vip_share:
            ServiceLocator.getInstance().getAppConfig(getActivity()).share(getActivity());
            break;
        case R.id.menu_vip_rate:
            ServiceLocator.getInstance().getAppConfig(getActivity()).rateApp(getActivity());
            break;
        case R.id.menu_vip_feedback:
            ServiceLocator.getInstance().getAppConfig(getActivity()).sendFeedback(getActivity());
            break;
        case R.id.menu_vip_ads:
            AdsManager.getInstance().showAds(getActivity());
            break;
        case R.id.menu_vip_exit:
            getActivity().finish();
            break;
        default:
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

}
