/*
 * Inflates the backbutton layout into itself and attaches a ReturnListener, built from the hosting
 * context, as the click handler of its back image. This lets a layout place a working back control
 * with a single tag.
 */
package sg.eldaza.mobile.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.listener.ReturnListener;

public class BackButton extends LinearLayout {
	public BackButton(final Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.backbutton, this);
		final ReturnListener returnListener = new ReturnListener(context);
		view.findViewById(R.id.imageView_back).setOnClickListener(returnListener);
	}
}
