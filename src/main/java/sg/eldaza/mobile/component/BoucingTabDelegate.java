/*
 * Callbacks that BouncingTabView makes on its hosting context: blocking touches when a slide
 * starts, a notice as the animation begins, and image switches when it ends.
 */
package sg.eldaza.mobile.component;

import android.os.Bundle;
import android.view.View;

public interface BoucingTabDelegate {
	public void enableTouches(View exception);

	public void disableTouches(View exception);

	public void stateWillChange(View exception);

	public void onCreate(Bundle savedInstanceState);

	public void turnOn(View view, int imageRes);

	public void turnOff(View view, int imageRes);
}
