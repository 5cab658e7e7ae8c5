/*
 * Inflates the same layout and ReturnListener as the return button, but with no edit-mode check,
 * so layout previews also inflate it.
 */
package sg.eldaza.mobile.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.listener.ReturnListener;

public class ReturnToListingButton extends LinearLayout {

	public ReturnToListingButton(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.returnbutton, this);

		view.findViewById(R.id.imageView_return).setOnClickListener(
				new ReturnListener(context));

	}
}
