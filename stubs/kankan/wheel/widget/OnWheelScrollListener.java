/*
 * Stand-in for the android-wheel library (kankan.wheel), which no registry serves: the scrolling
 * listener of WheelView.
 */
package kankan.wheel.widget;

public interface OnWheelScrollListener {

    /** Scrolling started. */
    void onScrollingStarted(WheelView wheel);

    /** Scrolling finished. */
    void onScrollingFinished(WheelView wheel);
}
