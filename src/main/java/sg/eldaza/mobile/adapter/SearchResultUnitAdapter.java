/*
 * Lists the units of one project and lets them be narrowed by a text query. Each row shows a unit
 * description that depends on the project's research subtype, parsed as an integer. Tapping a row
 * opens the transaction-info activity with the unit and project as extras. Filtering always
 * searches the snapshot copied at construction, and publishing results clears and refills the list
 * passed in, so the caller's list changes too.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.activity.SearchResultProjectTransactionInfoActivity;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.domain.UnitPO;

public class SearchResultUnitAdapter extends BaseAdapter implements Filterable {

	private Context context;
	private List<UnitPO> units;
	/**
	 * A separate copy of the starting units. Because it is never changed after construction, each
	 * new query searches the full set, and clearing the query brings back every unit.
	 */
	private List<UnitPO> originalUnits;
	private ProjectPO projectPO;
	private String projectType;

	public SearchResultUnitAdapter(Context context, List<UnitPO> units, ProjectPO projectPO,
			String projectType) {
		this.context = context;
		this.units = units;
		this.projectPO = projectPO;
		this.projectType = projectType;
		this.originalUnits = new ArrayList<UnitPO>();
		originalUnits.addAll(units);
	}

	@Override
	public int getCount() {
		return units.size();
	}

	@Override
	public Object getItem(int position) {
		return units.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		View view = v;
		if (view == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.search_result_by_unit_row, parent, false);
		}

		final UnitPO unitPO = units.get(position);

		TextView textViewUnitName = (TextView) view.findViewById(R.id.textView_unitInfo);
		// The subtype is parsed on every bind, so a non-numeric value from getCdResearchSubtype
		// throws NumberFormatException here. The same parse also runs during filtering.
		textViewUnitName.setText(unitPO.getDescription(Integer.parseInt(projectPO.getCdResearchSubtype())));

		View linearLayoutDropDown = view.findViewById(R.id.linearLayout_dropdown);
		// The dropdown is always hidden and the indicator always reset, since the row layout may
		// come from a recycled view.
		linearLayoutDropDown.setVisibility(View.GONE);

		ImageView imageViewIndicator = (ImageView) view.findViewById(R.id.imageView_detailIndicator);
		imageViewIndicator.setImageResource(R.drawable.arrow_indicator_next);

		// The listener is replaced on each bind so that it captures this position's final unitPO,
		// not the one that first used the recycled view.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, SearchResultProjectTransactionInfoActivity.class);
				goToActivity(intent, unitPO);
			}
		});

		return view;
	}

	public Context getContext() {
		return context;
	}

	private void goToActivity(Intent intent, UnitPO unitPO) {
		intent.putExtra("UnitPO", unitPO);
		intent.putExtra("ProjectPO", projectPO);
		context.startActivity(intent);
	}

	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {

			@Override
			@SuppressWarnings("unchecked")
			protected void publishResults(CharSequence query, FilterResults results) {
				// Runs on the UI thread after performFiltering finishes on a worker thread. The
				// in-place clear and addAll are what make getCount and getView see the new
				// matches.
				units.clear();
				units.addAll((List<UnitPO>) results.values);
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence query) {
				FilterResults results = new FilterResults();
				List<UnitPO> resultUnits = new ArrayList<UnitPO>();
				// Matching is a case-insensitive substring test against the description without
				// size, so a size typed into the query won't match. For example, "ab" matches
				// "xAbc". An empty keyword gives indexOf 0, which is greater than -1, so every
				// unit matches.
				String keyword = query.toString();

				for (UnitPO unit : originalUnits) {
					String description = unit.getDescriptionWithoutSize(Integer.parseInt(projectPO.getCdResearchSubtype()));
					if (description.toLowerCase().indexOf(keyword.toLowerCase()) > -1) {
						resultUnits.add(unit);
					}
				}
				// The matches are returned here. publishResults replaces the displayed list
				// and triggers a refresh.
				results.values = resultUnits;
				results.count = resultUnits.size();
				return results;
			}
		};

		return filter;
	}

}
