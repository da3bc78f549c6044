package wlock.mobile.android.elephant.appnodes.ui.listsupport;

import android.os.AsyncTask;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * This class implements the default behavior to asynchronously load a list of
 * items that will then be sorted and assigned to a SortedListAdapter tied (or
 * not) to a ListView. Intended to be used as a superclass for specific adapter
 * load tasks.
 * 
 * @param <T>
 *            the type of inner data managed by listAdapter
 */
public abstract class AdapterLoadTask<Params, Progress, T extends Comparable<? super T>> extends AsyncTask {

	/**
	 * Neither argument may be null, because setItems dereferences both.
	 */
	public AdapterLoadTask(ListView listView, SortedListAdapter<T> adapter) {
		this.listView = listView;
		this.adapter = adapter;
	}

	private ListView listView;
	private SortedListAdapter<T> adapter;

	@Override
	protected void onPostExecute(Object result) {
		// The task is a raw AsyncTask, so the result arrives as an Object. This unchecked cast
		// assumes doInBackground returns a List of T or null.
		setItems((List<T>) result);
	}

	protected void setItems(List<T> newItems) {
		super.onPostExecute(newItems);
		// A null result, as from a failed load, shows an empty list.
		if (newItems == null) {
			newItems = new ArrayList<T>();
		}
		// set the items, then sort them
		adapter.setItems(newItems);
		// The adapter keeps this same list, so sorting also reorders the caller's list.
		adapter.sortItems();
		// if no adapter is set, set it now.
		if (listView.getAdapter() == null || !(listView.getAdapter() instanceof SortedListAdapter)) {
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

}
