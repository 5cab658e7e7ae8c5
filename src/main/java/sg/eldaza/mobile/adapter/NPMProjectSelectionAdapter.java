/*
 * Lists the given projects by name and address, reusing inflated rows; a null list gives a count
 * of zero. Each bind attaches a fresh click listener holding that row's project, so a recycled row
 * opens the project it now shows. The project's id is passed under the "encryptedProjectId" extra,
 * and item ids are all zero.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import sg.eldaza.mobile.activity.NPMProjectInformationActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.domain.MarketingCircleNewProjectProfilePO;

/**
 * One agency's new projects: name and address per row. A tap opens the project's information
 * screen for its encrypted id.
 */
public class NPMProjectSelectionAdapter extends BaseAdapter {

	private Context context;
	private List<MarketingCircleNewProjectProfilePO> projects;

	public NPMProjectSelectionAdapter(Context context, List<MarketingCircleNewProjectProfilePO> projects) {
		this.context = context;
		this.projects = projects;
	}

	@Override
	public int getCount() {
		return projects == null ? 0 : projects.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against the parent without attaching, so the row gets the list's layout
			// params.
			convertView = LayoutInflater.from(context).inflate(R.layout.npm_project_selection_row, parent, false);
		}
		// Final so the listener below captures this position's project, not the one the recycled
		// row showed before.
		final MarketingCircleNewProjectProfilePO projectPO = projects.get(position);
		((TextView) convertView.findViewById(R.id.textView_npmProjectName)).setText(projectPO.getProjectName());
		((TextView) convertView.findViewById(R.id.textView_npmProjectAddress)).setText(projectPO.getAddress());

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, NPMProjectInformationActivity.class);
				intent.putExtra("encryptedProjectId", projectPO.getEncryptedId());
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
