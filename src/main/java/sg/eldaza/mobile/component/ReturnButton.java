/*
 * A compound view that inflates the return-button layout into itself and attaches a ReturnListener
 * to its image, so a click triggers the return action.
 */
package sg.eldaza.mobile.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.listener.ReturnListener;

public class ReturnButton extends LinearLayout {

	public ReturnButton(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflation and the listener are skipped in a layout editor preview, which leaves the view
		// empty there.
		if (!this.isInEditMode()) {
			View view = inflater.inflate(R.layout.returnbutton, this);

			view.findViewById(R.id.imageView_return).setOnClickListener(
					new ReturnListener(context));
		}
	}
}
