/*
 * Stand-in for the android-wheel library (kankan.wheel), which no registry serves: a wheel that
 * shows its current item between its neighbours and moves it by a vertical drag, one item per
 * step of the text height.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class WheelView extends View {

    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float itemHeight;
    private ArrayWheelAdapter<?> adapter;
    private int currentItem;
    private float dragStartY;
    private int dragStartItem;
    private boolean scrolling;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24,
                context.getResources().getDisplayMetrics()));
        itemHeight = paint.getTextSize() * 1.5f;
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        invalidate();
    }

    /** Items outside the adapter's range are refused; there is no animation. */
    public void setCurrentItem(int index, boolean animated) {
        if (adapter != null && index >= 0 && index < adapter.getItemsCount()) {
            currentItem = index;
            invalidate();
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null) {
            return;
        }
        float centerY = getHeight() / 2f - (paint.ascent() + paint.descent()) / 2f;
        // Only the current item and one neighbour on each side are drawn; the library's wheel
        // shows five items by default.
        for (int offset = -1; offset <= 1; offset++) {
            int index = currentItem + offset;
            if (index >= 0 && index < adapter.getItemsCount()) {
                paint.setColor(offset == 0 ? Color.BLACK : Color.GRAY);
                canvas.drawText(adapter.getItemText(index).toString(), getWidth() / 2f,
                        centerY + offset * itemHeight, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragStartY = event.getY();
                dragStartItem = currentItem;
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging up brings the following items into the middle.
                int steps = (int) ((dragStartY - event.getY()) / itemHeight);
                if (!scrolling && steps != 0) {
                    scrolling = true;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingStarted(this);
                    }
                }
                if (scrolling && adapter != null) {
                    setCurrentItem(Math.max(0, Math.min(adapter.getItemsCount() - 1, dragStartItem + steps)), false);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrolling) {
                    scrolling = false;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingFinished(this);
                    }
                }
                break;
        }
        return true;
    }
}
