/*
 * Draws the single header row for project search results. The row holds the section title, an
 * optional checkbox and a sort spinner. The fields come from SectionTitleWithCheckboxAdapter, and
 * the checkbox state array and click listener are supplied by the caller. The spinner's chosen
 * position goes straight to the hosting context, so that context must implement
 * ProjectListingsInterface.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import sg.eldaza.mobile.activity.ProjectListingsInterface;
import sg.eldaza.mobile.activity.R;

public class SearchListingsByProjectSectionTitleAdapter extends SectionTitleWithCheckboxAdapter {
	public SearchListingsByProjectSectionTitleAdapter(Context context, int listingType, String title, boolean showCheckBox, boolean allSectionsHeader, View.OnClickListener checkBoxOnClickListener, boolean[] checkBoxState) {
		super(context, listingType, title, showCheckBox, allSectionsHeader, checkBoxOnClickListener, checkBoxState);
	}

	@Override
	public int getCount() {
		// There is only one header row, so getView always receives position 0.
		return 1;
	}
	
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused as is, and the code below rebinds the title, checkbox and
		// spinner listener on every call.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.search_listings_result_by_project_section_title, parent, false);
		}
			
		TextView textViewTitle = (TextView) convertView.findViewById(R.id.textView_row);
		textViewTitle.setText(this.title);
		
		CheckBox checkbox = (CheckBox) convertView.findViewById(R.id.checkBox_check);

		if(this.showCheckBox) {
			checkbox.setVisibility(View.VISIBLE);
		} else {
			checkbox.setVisibility(View.GONE);
		}

		checkbox.setOnClickListener(this.checkBoxOnClickListener);
		// With a single row this reads checkBoxState[0], so the array must have at least one
		// element. Clicks are handled only by the listener passed to the constructor.
		checkbox.setChecked(this.checkBoxState[position]);
		
		Spinner sortBySpinner = (Spinner) convertView.findViewById(R.id.spinner_sortBy);
		sortBySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				// A context that is not a ProjectListingsInterface throws ClassCastException here
				// when an item is selected.
				ProjectListingsInterface listingActivity = (ProjectListingsInterface) context;
				// Passes the spinner's item index, such as 0 for the first entry, as the sort
				// choice.
				listingActivity.sort(position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		return convertView;
	}

	@Override
	public boolean[] getCheckBoxState() {
		return checkBoxState;
	}

	@Override
	public void setCheckBoxState(boolean[] checkBoxState) {
		this.checkBoxState = checkBoxState;
	}

	@Override
	public boolean isShowCheckBox() {
		return showCheckBox;
	}

	@Override
	public void setShowCheckBox(boolean showCheckBox) {
		this.showCheckBox = showCheckBox;
	}

	@Override
	public boolean isAllSectionsHeader() {
		return allSectionsHeader;
	}

	@Override
	public void setAllSectionsHeader(boolean allSectionsHeader) {
		this.allSectionsHeader = allSectionsHeader;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}
}
