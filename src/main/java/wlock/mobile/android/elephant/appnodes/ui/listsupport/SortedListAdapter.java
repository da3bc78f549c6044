/*
 * Serves a list of Comparable items to a list view. The list is taken by reference in setItems,
 * and every accessor and mutator works on it directly. None of the mutators notifies the view, so
 * callers call notifyDataSetChanged after changing items.
 */
package wlock.mobile.android.elephant.appnodes.ui.listsupport;

import android.widget.BaseAdapter;

import java.util.Collections;
import java.util.List;

/**
 * Base adapter for a sorted list.
 * 
 * @param <T>
 *            the type the inner list objects.
 */
public abstract class SortedListAdapter<T extends Comparable<? super T>> extends BaseAdapter {

    /**
     * Null until setItems is called, so count and item lookups throw before the first load.
     */
    private List<T> items;

    public SortedListAdapter() {
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public T getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift when items are inserted or removed.
        return position;
    }

    public T removeItemAt(int position) {
        return items.remove(position);
    }

    public int indexOf(T item) {
        return items.indexOf(item);
    }

    public T setItemAt(int position, T item) {
        return items.set(position, item);
    }

    public void addItemAt(int position, T item) {
        items.add(position, item);
    }

    public void addItem(T item) {
        items.add(item);
    }

    /**
     * Sorts the underlying items, if they require explicit order.
     */
    public void sortItems() {
        // Uses the natural order from compareTo, and equal items keep their relative order.
        Collections.sort(items);
    }

}
