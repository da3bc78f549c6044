/*
 * Stand-in for the android-wheel library (kankan.wheel), which no registry serves: the scrolling
 * listener of WheelView, with the library's short member names.
 */
package kankan.wheel.widget;

public interface OnWheelScrollListener {

    /** Scrolling started. */
    void a(WheelView wheel);

    /** Scrolling finished. */
    void b(WheelView wheel);
}
