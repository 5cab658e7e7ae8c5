/*
 * Shows amenities as rows of a name and a check box, and keeps the ids of checked amenities in a
 * set of strings that callers can read or replace. getView binds each row from the list and the
 * set, and each check box listener writes changes back to that same set. Because of this, the set,
 * not the row views, holds the selection when rows are recycled.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.domain.AmenityPO;

public class AmenityAdapter extends BaseAdapter {
	private List<AmenityPO> amenityList;
	Context context;
	/**
	 * Holds ids of checked amenities. getView reads it and the check box listeners add or remove
	 * ids, so whichever set setSelectedAmenityIds installs is the one that gets changed.
	 */
	private Set<String> selectedAmenityIds = new HashSet<String>();
	
	public AmenityAdapter(Context context, List<AmenityPO> data) {
		super();
		this.context = context;
		setAmenityList(data);
	}

	@Override
	public int getCount() {
		return amenityList.size();
	}

	@Override
	public Object getItem(int position) {
		return amenityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AmenityViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.amenity_row_layout, null);
			holder = new AmenityViewHolder(convertView);
			convertView.setTag(holder);
		}
		else {
			holder = (AmenityViewHolder)convertView.getTag();
		}
		
		holder.textViewName.setText(amenityList.get(position).getName());
		// Every bind draws the box from selectedAmenityIds, with the old listener detached first.
		holder.amenityCheckBox.setOnCheckedChangeListener(null);
		// Without the detach above, setChecked would fire the listener left over from the row's
		// previous position and add or remove that position's id instead.
		holder.amenityCheckBox.setChecked(getSelectedAmenityIds().contains(amenityList.get(position).getId()));
		
		holder.amenityCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					String id = amenityList.get(position).getId();
					// The found checks mean the set is touched only on a real change; checking an
					// id that is already selected leaves the set as it is.
					boolean found = getSelectedAmenityIds().contains(id);
					if (isChecked) {
						if (!found) {
							getSelectedAmenityIds().add(id);
						}
					}
					else {
						if (found) {
							getSelectedAmenityIds().remove(id);
						}
					}
				}
			}
		);
		
		return convertView;
		
	}
	
	public List<AmenityPO> getAmenityList() {
		return amenityList;
	}

	public void setAmenityList(List<AmenityPO> amenityList) {
		this.amenityList = amenityList;
	}

	public Set<String> getSelectedAmenityIds() {
		return selectedAmenityIds;
	}

	public void setSelectedAmenityIds(Set<String> selectedAmenityIds) {
		this.selectedAmenityIds = selectedAmenityIds;
	}

	private class AmenityViewHolder {
		TextView textViewName;
		CheckBox amenityCheckBox;
		
		public AmenityViewHolder(View v) {
			textViewName = (TextView)v.findViewById(R.id.textview_amenity_name);
			amenityCheckBox = (CheckBox)v.findViewById(R.id.amenity_checkbox);
		}
	}

}
