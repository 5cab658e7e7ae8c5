/*
 * Callback receiving a WheelView with its old and new values.
 */
package sg.eldaza.mobile.component;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
