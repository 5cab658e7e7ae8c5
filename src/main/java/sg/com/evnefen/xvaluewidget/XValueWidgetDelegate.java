/*
 * Callback that receives an integer seek bar position from its caller.
 */
package sg.com.evnefen.xvaluewidget;

public interface XValueWidgetDelegate {

    void updateSeekBarPosition(int position);
}
