/*
 * Binds rows of project information from maps with the keys "description", "data" and
 * "showGeneralInfo". A row whose description is "show help" becomes a help panel. That panel is
 * visible only if the device time was past a fixed cutoff when the adapter was built; otherwise
 * the row's sections are all hidden. Other rows show the description and data text. When
 * showGeneralInfo is "YES", projectPO is non-null and data is not "Others", such a row also gets
 * an arrow indicator and a click handler. That handler opens SearchListingsGeneralInfoActivity
 * with the project's crunchResearchStreetId and runs a LeadGenerationTask.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.activity.SearchListingsGeneralInfoActivity;
import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.tasks.LeadGenerationTask;

public class SearchResultListingsProjectInfoAdapter extends SimpleAdapter {
	private Context context;
	private int layoutResource;
	private ProjectPO projectPO;
	/**
	 * Computed once in the constructor; it changes only when a new adapter is built.
	 */
	boolean isShowST = false;

	public SearchResultListingsProjectInfoAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, ProjectPO projectPO) {
		super(context, data, resource, from, to);
		this.context = context;
		this.layoutResource = resource;
		this.projectPO = projectPO;
		Date stDate = DateUtil.convert("17/10/2014", "dd/MM/yyyy");
		// The comparison uses the device clock at construction time, so changing the system date
		// changes whether help rows appear.
		isShowST= new Date().after(stDate);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Passing parent with attachToRoot false gives the row its layout params without
			// adding it; the list adds it itself.
			convertView = inflater.inflate(layoutResource, parent, false);
		}

		// The cast assumes every item in the data list is a HashMap; any other Map type throws
		// ClassCastException here.
		HashMap<String, Object> data = (HashMap<String, Object>) this.getItem(position);

		// Calling equals on the literal means a row with no description simply falls through to
		// the info branch.
		if("show help".equals((String)data.get("description"))){
			if(isShowST){
				convertView.findViewById(R.id.linearlayout_help).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.white_divider).setVisibility(View.VISIBLE);
				// All three sections are set on every bind because convertView may be a recycled
				// row of the other kind.
				convertView.findViewById(R.id.linearlayout_info).setVisibility(View.GONE);
			}
			else {
				convertView.findViewById(R.id.linearlayout_help).setVisibility(View.GONE);
				convertView.findViewById(R.id.white_divider).setVisibility(View.GONE);
				convertView.findViewById(R.id.linearlayout_info).setVisibility(View.GONE);
			}

		}
		else {
			convertView.findViewById(R.id.linearlayout_help).setVisibility(View.GONE);
			convertView.findViewById(R.id.white_divider).setVisibility(View.GONE);
			convertView.findViewById(R.id.linearlayout_info).setVisibility(View.VISIBLE);

			String description = (String) data.get("description");
			String result = (String) data.get("data");
			TextView textViewDescription = (TextView) convertView.findViewById(R.id.textview_description);
			textViewDescription.setText(description);
			TextView textViewData = (TextView) convertView.findViewById(R.id.textview_data);
			textViewData.setText(result);

			String showGeneralInfo = (String) data.get("showGeneralInfo");
			ImageView nextImage = (ImageView) convertView.findViewById(R.id.imageView_detailIndicator);
			// All four conditions must hold. A null data value still passes the last one, since
			// "Others".equals(null) is false.
			if (!StringUtil.isNullOrEmpty(showGeneralInfo) && "YES".equals(showGeneralInfo) && projectPO != null && !"Others".equals(result)) {
				nextImage.setVisibility(View.VISIBLE);
				// A new listener is set on each bind and replaces any listener from earlier use of
				// this view.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(context, SearchListingsGeneralInfoActivity.class);
						intent.putExtra("crunchResearchStreetId", projectPO.getCrunchResearchStreetId());
						context.startActivity(intent);
						// The lead task starts after the activity has been launched, using the
						// user id from UserDao.
						new LeadGenerationTask(context).setFeature("5").setFromUserId(UserDao.getUserId(context)).setMedium("5")
								.setCrunchResearchStreetId(projectPO == null? null: projectPO.getCrunchResearchStreetId()).run();
					}
				});
			} else {
				// INVISIBLE keeps the indicator's space, so the text columns line up with rows
				// that do show the arrow.
				nextImage.setVisibility(View.INVISIBLE);
				convertView.setClickable(false);
			}
		}


		return convertView;
	}
}
