/*
 * Callback pair notified when a WheelView's scrolling starts and finishes.
 */
package sg.eldaza.mobile.component;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);
    void onScrollingFinished(WheelView wheel);
}
