package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import org.json.JSONObject;

import sg.eldaza.mobile.activity.ProjectListingsInterface;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.activity.SearchListingsResultProjectListingsActivity;
import sg.eldaza.mobile.domain.HomeSearchCriteriaPO;
import sg.eldaza.mobile.domain.ProjectPO;

/**
 * One property type's nearby projects: name, tenure, district and listings count per row. In
 * selection mode each row has a checkbox that adds the project to, or removes it from, the
 * listener's selection and keeps the section header's checkbox in step. A tap opens the listings
 * of that project under the search criteria.
 */
public class SearchListingsResultProjectAdapter extends BaseAdapter {

	private Context context;
	private ProjectListingsInterface listener;
	private int sequenceNo;
	private List<ProjectPO> projects;
	private boolean showCheckBox;
	private boolean[] checkBoxState;
	private HomeSearchCriteriaPO searchCriteria;

	public SearchListingsResultProjectAdapter(Context context, ProjectListingsInterface listener, int sequenceNo, List<ProjectPO> projects, boolean showCheckBox) {
		this.context = context;
		this.listener = listener;
		this.sequenceNo = sequenceNo;
		this.projects = projects;
		this.showCheckBox = showCheckBox;
		this.checkBoxState = new boolean[projects.size()];
	}

	/**
	 * Reads the project fields the rows and the selection use from one result of the project
	 * search; missing keys leave their fields null.
	 */
	public static ProjectPO jsonToProjectPO(JSONObject j) {
		ProjectPO po = new ProjectPO();
		po.setId(j.optString("id", null));
		po.setEncryptedId(j.optString("encryptedId", null));
		po.setCrunchResearchStreetId(j.optString("crunchResearchStreetId", null));
		po.setName(j.optString("name", null));
		po.setProjectType(j.optString("projectType", null));
		po.setCdResearchSubtype(j.optString("cdResearchSubtype", null));
		po.setTenure(j.optString("tenure", null));
		po.setDistrict(j.optString("district", null));
		po.setTotalListings(j.optString("totalListings", null));
		po.setPhotoUrl(j.optString("photoUrl", null));
		po.setLatitude(j.optString("latitude", null));
		po.setLongitude(j.optString("longitude", null));
		po.setPostalCode(j.optString("postalCode", null));
		return po;
	}

	public void setSearchCriteria(HomeSearchCriteriaPO searchCriteria) {
		this.searchCriteria = searchCriteria;
	}

	public List<ProjectPO> getProjects() {
		return projects;
	}

	/** Ticks or clears rows as given; the listener's selection follows, as it does for a row tap. */
	public void setCheckBoxState(boolean[] checkBoxState) {
		this.checkBoxState = checkBoxState;
		for (int i = 0; i < checkBoxState.length && i < projects.size(); i++) {
			if (checkBoxState[i]) {
				listener.addSelectedProject(projects.get(i));
			} else {
				listener.removeSelectedProject(projects.get(i));
			}
		}
	}

	public void setShowCheckBox(boolean showCheckBox) {
		this.showCheckBox = showCheckBox;
	}

	@Override
	public int getCount() {
		return projects.size();
	}

	@Override
	public Object getItem(int position) {
		return projects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.search_listings_result_project_row, parent, false);
		}
		final ProjectPO projectPO = projects.get(position);
		((TextView) convertView.findViewById(R.id.textView_resultProjectName)).setText(projectPO.getName());
		((TextView) convertView.findViewById(R.id.textView_resultProjectTenure)).setText(projectPO.getTenure());
		((TextView) convertView.findViewById(R.id.textView_resultProjectDistrict)).setText(projectPO.getDistrictDescription());
		((TextView) convertView.findViewById(R.id.textView_resultProjectListings)).setText(projectPO.getTotalListingsDescription());

		final CheckBox checkbox = (CheckBox) convertView.findViewById(R.id.checkBox_resultProject);
		checkbox.setVisibility(showCheckBox ? View.VISIBLE : View.GONE);
		// Rows added after the state was sized start unchecked.
		checkbox.setChecked(position < checkBoxState.length && checkBoxState[position]);
		checkbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (position < checkBoxState.length) {
					checkBoxState[position] = checkbox.isChecked();
				}
				if (checkbox.isChecked()) {
					listener.addSelectedProject(projectPO);
				} else {
					listener.removeSelectedProject(projectPO);
				}
				listener.checkSectionHeaderCheckBox(isAllChecked(), sequenceNo);
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HomeSearchCriteriaPO criteria = copyOf(searchCriteria);
				criteria.setCrunchResearchStreetIds(projectPO.getCrunchResearchStreetId());
				Intent intent = new Intent(context, SearchListingsResultProjectListingsActivity.class);
				intent.putExtra("SearchCriteria", criteria);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	private boolean isAllChecked() {
		for (boolean checked : checkBoxState) {
			if (!checked) {
				return false;
			}
		}
		return checkBoxState.length == projects.size();
	}

	/**
	 * A copy, so narrowing it to one project leaves the search's own criteria as they are.
	 */
	private static HomeSearchCriteriaPO copyOf(HomeSearchCriteriaPO criteria) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(criteria);
			out.close();
			return (HomeSearchCriteriaPO) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
