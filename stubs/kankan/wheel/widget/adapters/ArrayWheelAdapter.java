/*
 * Stand-in for the android-wheel library (kankan.wheel), which no registry serves: the items a
 * WheelView shows, taken from an array.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> {

    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items.length;
    }

    public CharSequence getItemText(int index) {
        // An index outside the array throws here, where the library's adapter returns null.
        return String.valueOf(items[index]);
    }
}
