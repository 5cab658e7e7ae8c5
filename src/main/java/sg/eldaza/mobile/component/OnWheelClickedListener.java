/*
 * Callback receiving a WheelView and the index of the clicked item.
 */
package sg.eldaza.mobile.component;

public interface OnWheelClickedListener {
    void onItemClicked(WheelView wheel, int itemIndex);
}
