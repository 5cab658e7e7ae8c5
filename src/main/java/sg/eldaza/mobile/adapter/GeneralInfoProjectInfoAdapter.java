/*
 * Builds project information rows from KeyValueMap pairs, where the key chooses the row's label
 * and its tap behavior. A "disclaimer" key shows only the disclaimer text. A String value is shown
 * as data, and a "Postal Code" row opens a map screen. Any other value is serialized to JSON and,
 * when tapped, opens a floor plan, site map or generic extra info screen. The text of an "Address"
 * row is stored in a field that later floor plan taps send along, so it reaches them only after
 * getView has bound that row.
 */
package sg.eldaza.mobile.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import sg.eldaza.mobile.activity.BaseActivity;
import sg.eldaza.mobile.activity.FloorPlanActivity;
import sg.eldaza.mobile.activity.GoogleMapActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.activity.SearchTransactionsGeneralExtraInfoActivity;
import sg.eldaza.mobile.activity.SearchTransactionsGeneralInfoSiteMapActivity;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.KeyValueMap;
import sg.eldaza.mobile.domain.ProjectPO;

public class GeneralInfoProjectInfoAdapter extends BaseAdapter {
	private BaseActivity context;
	private List<KeyValueMap> basicInfo;
	private ProjectPO projectPO;
	/**
	 * This is set by getView when the "Address" row is bound. It stays null until then and keeps
	 * the last address bound.
	 */
	private String address;
	
	public GeneralInfoProjectInfoAdapter(BaseActivity context,
			List<KeyValueMap> basicInfo) {
		this.context = context;
		this.basicInfo = basicInfo;
	}

	public GeneralInfoProjectInfoAdapter(BaseActivity context,
			List<KeyValueMap> basicInfo, ProjectPO projectPO) {
		this.context = context;
		this.basicInfo = basicInfo;
		this.projectPO = projectPO;
	}
	
	@Override
	public int getCount() {
		return basicInfo.size();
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
		if (convertView == null) {
			convertView = (ViewGroup) LayoutInflater.from(context)
					.inflate(R.layout.search_transactions_general_info_project_info_row, null);
		}
		
		KeyValueMap itemMap = basicInfo.get(position);
		TextView descriptionTV = (TextView) convertView
				.findViewById(R.id.TextView_Description);
		TextView dataTV = (TextView) convertView.findViewById(R.id.TextView_Data);
		ImageView previewImage = (ImageView) convertView.findViewById(R.id.ImageView_Preview);
		LinearLayout generalInfoLinearLayout = (LinearLayout)convertView.findViewById(R.id.LinearLayout_generalInfo);
		TextView disclaimerTV = (TextView) convertView.findViewById(R.id.TextView_Disclaimer);
		
		final String description = itemMap.getKey();
		final Object valueObj = itemMap.getValue();
		// It stays empty for non-String values, so those rows show only the label and an empty
		// data text.
		String data = "";
		
		
		//Disclaimer
		if ("disclaimer".equals(description)) {
			generalInfoLinearLayout.setVisibility(View.GONE);
			disclaimerTV.setVisibility(View.VISIBLE);
			data = (String) valueObj;
			disclaimerTV.setText(data);
		} else {
			
		// Both sections have their visibility reset, because a recycled row may have shown a
		// disclaimer.
		generalInfoLinearLayout.setVisibility(View.VISIBLE);
		disclaimerTV.setVisibility(View.GONE);
			if (valueObj instanceof String) { // String
				data = (String) valueObj;
	
				if ("Postal Code".equals(description)) {
					previewImage.setVisibility(View.VISIBLE);
					final String postalCode = data;
					generalInfoLinearLayout.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, GoogleMapActivity.class);
							intent.putExtra("postalCode", postalCode);
							context.startActivity(intent);
						}
					});
					
				} else {
					previewImage.setVisibility(View.GONE);
					// Clearing the listener stops a recycled Postal Code row from still opening
					// the map.
					generalInfoLinearLayout.setOnClickListener(null);
				}
			} else {
				final String previewText = description;
				
				try {
					// The value is serialized at bind time, so the tap passes a ready JSON string
					// as "extraInfo". If serialization fails, ExceptionHandler runs and the row
					// keeps its earlier listener and preview state.
					final String arrayListData = context.getJacksonObjMapper().writeValueAsString(valueObj);
					
					previewImage.setVisibility(View.VISIBLE);
					generalInfoLinearLayout.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = null;
							System.out.println("directToFloorPlan " + description);
							// "Site Map" matches case-sensitively, while "directToFloorPlan"
							// matches in any case. For these rows, subscription types NPI, LTA,
							// HRC, HRB or HRD go to the floor plan screen with fromType
							// "Transaction", and other subscriptions go to the site map screen.
							if ("Site Map".equals(description) || "directToFloorPlan".equalsIgnoreCase(description)) { // Site Map
								String subscription = UserDao.getSubscriptionType(context);
								System.out.println("subscription " + subscription);
								if("NPI".equalsIgnoreCase(subscription) || "LTA".equalsIgnoreCase(subscription) || "HRC".equalsIgnoreCase(subscription) || "HRB".equalsIgnoreCase(subscription) || "HRD".equalsIgnoreCase(subscription)) {

									intent = new Intent(context, FloorPlanActivity.class);
									
									if(projectPO != null) {
										intent.putExtra("projectPO", projectPO);
									} 
									// The address is read at tap time, so the screen gets the
									// Address row bound most recently, or null if none has been
									// bound.
									intent.putExtra("address", address);
									
									intent.putExtra("fromType","Transaction");
								} else {
									intent = new Intent(context, SearchTransactionsGeneralInfoSiteMapActivity.class);
									
								}
								
							} else {
								intent = new Intent(context, SearchTransactionsGeneralExtraInfoActivity.class);
							}
							
							// Every target screen receives the JSON data and the row's original
							// key as its title.
							intent.putExtra("extraInfo", arrayListData);
							intent.putExtra("title", previewText);
							context.startActivity(intent);
						}
					});
				} catch (Exception e) {
					new ExceptionHandler(context, e).run();
				}
			}
			
			if ("Address".equalsIgnoreCase(description)) {
				address = data;
			}
			
			// Because of the short-circuit, projectPO is read only for "Site Map" rows; it is set
			// only by the three-argument constructor. When CommonUtil.isHDB reports true for the
			// project's subtype, the plain "Site Map" label is kept.
			if ("Site Map".equals(description) && !CommonUtil.isHDB(projectPO.getCdResearchSubtypeInt())) {
				descriptionTV.setText("Floor Plans, Site Map & Elevation Chart");
			} else if ("directToFloorPlan".equalsIgnoreCase(description)) {
				descriptionTV.setText("Floor Plans, Site Map & Elevation Chart");
				// A directToFloorPlan row always shows the preview icon.
				previewImage.setVisibility(View.VISIBLE);
				
			} else if ("Postal Code".equals(description)) {
				descriptionTV.setText("Location Map");
			} else {
				descriptionTV.setText(description);
			}
			dataTV.setText(data);
		}
		return convertView;
	}
}
