/*
 * Turns one CeaFormRowPO into a list row showing a help icon, the row title and a toggle button.
 * getView follows the list-adapter recycling pattern. A new view is inflated and its children are
 * cached in a ViewHolder stored as the view's tag. A recycled view reuses its holder, and both
 * paths then rebind the content from the same row object.
 */
package sg.eldaza.mobile.domain;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import sg.eldaza.mobile.activity.R;

public class CeaFormToggleButtonRow implements CEAFormRowInterface {

	private final CeaFormRowPO ceaFormRowPO;
	private final LayoutInflater inflater;
	
	public CeaFormToggleButtonRow(Context context, CeaFormRowPO ceaFormRowPO) {
		this.ceaFormRowPO = ceaFormRowPO;
		this.inflater = LayoutInflater.from(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		View view;
		if (convertView == null) {
			ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.my_exclusives_cea_form_row_layout, null);
			viewHolder = new ViewHolder(
					(ImageView)viewGroup.findViewById(R.id.ImageViewHelpInfo),
					(TextView)viewGroup.findViewById(R.id.TextViewCEAFormRowTitle),
					(ToggleButton)viewGroup.findViewById(R.id.ToggleButtonCEAFormToggleButton)
					);
			// The toggle's tag is set to the position on both paths, because a recycled view may
			// last have shown a different position.
			viewHolder.toggleButton.setTag(position);
			viewGroup.setTag(viewHolder);
			view = viewGroup;
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			viewHolder.toggleButton.setTag(position);
			view = convertView;
		}
		viewHolder.imageView.setImageResource(R.drawable.help_icon);
		viewHolder.titleView.setText(ceaFormRowPO.getRowTitle());
		// Boolean.parseBoolean is true only for "true", ignoring case, so an empty or null row
		// value leaves the toggle unchecked.
		viewHolder.toggleButton.setChecked(Boolean.parseBoolean(ceaFormRowPO.getRowValue()));
		viewHolder.toggleButton.setVisibility(View.VISIBLE);
		return view;
		
	}

	@Override
	public int getRowType() {
		return CeaFormRowPO.ROW_TYPE_TOGGLE;
	}
	
	private static class ViewHolder {
		final ImageView imageView;
		final TextView titleView;
		final ToggleButton toggleButton;
		private ViewHolder(ImageView imageView, TextView titleView, ToggleButton toggleButton) {
			super();
			this.imageView = imageView;
			this.titleView = titleView;
			this.toggleButton = toggleButton;
		}
	}

}
