/*
 * One menu row made of an icon, a label, a value text and an indicator image. The constructor
 * inflates its layout and caches the four views, and the getters hand them out so callers set the
 * content directly.
 */
package sg.eldaza.mobile.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import sg.eldaza.mobile.activity.R;

public class SimpleQuickMenuRow extends LinearLayout {
	private ImageView imageViewIcon;
	private TextView textViewLabel;
	private TextView textViewValue;
	private ImageView imageViewIndicator;
	
	public SimpleQuickMenuRow(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		
		// Inflation must come before the lookups below, which would otherwise find nothing.
		View.inflate(context, R.layout.simple_quick_menu_row, this);
		
		imageViewIcon = (ImageView)findViewById(R.id.imageView_icon);
		textViewLabel = (TextView)findViewById(R.id.textView_label);
		textViewValue = (TextView)findViewById(R.id.textView_value);
		imageViewIndicator = (ImageView)findViewById(R.id.imageView_indicator);
	}

	public ImageView getImageViewIcon() {
		return imageViewIcon;
	}

	public TextView getTextViewLabel() {
		return textViewLabel;
	}

	public TextView getTextViewValue() {
		return textViewValue;
	}

	public ImageView getImageViewIndicator() {
		return imageViewIndicator;
	}
}
