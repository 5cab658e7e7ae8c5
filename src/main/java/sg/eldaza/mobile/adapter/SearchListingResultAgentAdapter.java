/*
 * Shows one agent per row in search results and tracks which agents the user has ticked. getView
 * either inflates an empty row_null layout for agents that the SSM-only or unblacklisted-only
 * filters reject, or binds the agent into a recycled row through ViewHolder. Checkbox clicks
 * update the per-position checkBoxState array and the selection held by AgentListingsInterface,
 * then report the new count to OnDataChangeListener and the all-checked state to the section
 * header. Row taps open the agent's listings with the shared searchCriteria, so setSearchCriteria
 * must be called before any tap. The static jsonToAgentPO builds the AgentPO objects from server
 * JSON, and the blacklist methods change entries by contact number.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.activity.AgentListingsInterface;
import sg.eldaza.mobile.activity.BaseActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.activity.SearchListingsAgentListingsActivity;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.AgentPO;
import sg.eldaza.mobile.domain.HomeSearchCriteriaPO;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.listener.SSMOnClickListener;
import sg.eldaza.mobile.tasks.LeadGenerationTask;

public class SearchListingResultAgentAdapter extends BaseAdapter {
	/**
	 * Stars per training row; stars past this count go to the second row, linearLayoutTraining1.
	 */
	private static final int MAX_TRAINING_PER_ROW = 4;
	
	/**
	 * When true, getView shows row_null for agents with no agency name, the "NIL(Not registered
	 * under any estate agent)" agency, no CEA number, or a blacklisted value of exactly "Yes".
	 */
	public boolean unBlackListedUserOnly = false;
	
	private Context context;
	private AgentListingsInterface interfaceClass;
	private HomeSearchCriteriaPO searchCriteria;
	private List<AgentPO> agents;
	/**
	 * One checked flag per list position, sized from the agent list given to the constructor, so
	 * checks survive row recycling; getCheckBoxState and setCheckBoxState let callers share the
	 * array.
	 */
	private boolean[] checkBoxState;
	private boolean showCheckBox = false;
	public boolean isSSMUserOnly;
	private ImageLoader imageLoader;
	float starImgwidth;
	float starImgheight;
	/**
	 * Optional; when null, checkbox clicks still update state but report no count.
	 */
	public OnDataChangeListener mOnDataChangeListener;
	
	public interface OnDataChangeListener {
		public void onDataChanged(int selectedItemCount);
	}
	
	public SearchListingResultAgentAdapter(Context context, AgentListingsInterface interfaceClass, List<AgentPO> agents, boolean showCheckBox) {
		this.context = context;
		this.interfaceClass = interfaceClass;
		this.agents = agents;
		
		this.imageLoader = new ImageLoader(context, "agent");
		starImgwidth= context.getResources().getDimension(R.dimen.star_image_width);
		starImgheight= context.getResources().getDimension(R.dimen.star_image_height);
		
		this.checkBoxState = new boolean[agents.size()];
		this.showCheckBox = showCheckBox;
	}
	
	@Override
	public int getCount() {
		return agents.size();
	}

	@Override
	public Object getItem(int position) {
		return agents.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final AgentPO agentPO = agents.get(position);
		
		// Agents without a true hasToken are hidden when only SSM agents are wanted. This adapter
		// never sets a tag on row_null views, so the tag test at 103 will not reuse one as an
		// agent row.
		if (isSSMUserOnly && !StringUtil.parseBoolean(agentPO.getHasToken())){
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.row_null, parent, false);
			
		}
		else if (unBlackListedUserOnly && ( (StringUtil.isNullOrEmpty(agentPO.getAgencyName()) || agentPO.getAgencyName().length() < 0
				|| agentPO.getAgencyName().equals("NIL(Not registered under any estate agent)")
				|| StringUtil.isNullOrEmpty(agentPO.getCeaRegNo()) || agentPO.getCeaRegNo().length() < 0 
				|| agentPO.getBlacklisted().equals("Yes")))) {
			
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.row_null, parent, false);
		}
		else {
			ViewHolder viewholder;
			// Only a recycled view carrying a ViewHolder tag can be rebound. Any other view,
			// including a recycled row_null, is replaced by a freshly inflated agent row.
			if (convertView != null && convertView.getTag() != null) {
				viewholder = (ViewHolder) convertView.getTag();
				
			} else {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.search_result_by_agent_row, parent, false);
				
				viewholder = new ViewHolder();
				viewholder.textViewAgentName = (TextView) convertView.findViewById(R.id.textview_agentName);
				viewholder.textViewAgentTel = (TextView) convertView.findViewById(R.id.textview_agentTel);
				viewholder.textViewAgencyName = (TextView) convertView.findViewById(R.id.textview_agencyName);
				viewholder.textViewAgentCea = (TextView) convertView.findViewById(R.id.textview_agentCea);
				viewholder.imageViewAgentPhoto = (ImageView) convertView.findViewById(R.id.imageView_agentPhoto);
				viewholder.imageViewSubscriber = (ImageView) convertView.findViewById(R.id.imageView_subscriber);
				viewholder.linearLayoutTraining = (LinearLayout) convertView.findViewById(R.id.linearlayout_trainings);
				viewholder.linearLayoutTraining1 = (LinearLayout) convertView.findViewById(R.id.linearlayout_trainings1);
				viewholder.textViewMatchedListings = (TextView) convertView.findViewById(R.id.textview_matchedListing);
				viewholder.imageViewSSM=(ImageView) convertView.findViewById(R.id.imageView_ssm);
				viewholder.textViewNext=(TextView) convertView.findViewById(R.id.dummy_textview_next);
				viewholder.checkbox = (CheckBox) convertView.findViewById(R.id.checkBox_check);
				viewholder.linearlayoutAgentListing = (LinearLayout) convertView.findViewById(R.id.linearLayout_agentListing);

				convertView.setTag(viewholder);
			}
			
			
			// The photo is fetched per user id. With a user id of 42, the URL ends in
			// "/mobile/iphone/photo.mobile3?type=A&userid=42".
			String photoURL = PackageUtil.getBaseUrl(context) + "/mobile/iphone/photo.mobile3?type=A&userid=" +  agentPO.getUserId();
			imageLoader.DisplayImage(photoURL,viewholder.imageViewAgentPhoto);

			viewholder.textViewAgentName.setText(agentPO.getName());
			viewholder.textViewAgentTel.setText(agentPO.getContactNumber());
			viewholder.textViewAgencyName.setText(agentPO.getAgency());
			viewholder.textViewMatchedListings.setText("Matched Listings: " + agentPO.getListingSize());
			
			// Joins the CEA number and licence number. "R123" and "L9" give "R123 . L9", licence
			// alone gives " . L9", and when both are empty the view is hidden.
			String agentCea = "";
			if(!StringUtil.isNullOrEmpty(agentPO.getCeaRegNo())){
				agentCea = agentPO.getCeaRegNo();
			}
			if(!StringUtil.isNullOrEmpty(agentPO.getLicenseNumber())){
				agentCea += " . " + agentPO.getLicenseNumber();
			}
			if(StringUtil.isNullOrEmpty(agentCea)){
				viewholder.textViewAgentCea.setVisibility(View.GONE);
			}
			else{
				viewholder.textViewAgentCea.setVisibility(View.VISIBLE);
				viewholder.textViewAgentCea.setText(agentCea);
			}

				String subscriber=agentPO.getSubscriber();
				// Matches "YES" in any case; an empty or missing value hides the badge, which also
				// resets a recycled row.
				if(!StringUtil.isNullOrEmpty(subscriber)&&("YES".equalsIgnoreCase(subscriber))){
					viewholder.imageViewSubscriber.setVisibility(View.VISIBLE);
				}else{
					viewholder.imageViewSubscriber.setVisibility(View.GONE);
				}
			
			// Boolean.valueOf is true only for "true" in any case. The click listener is set only
			// then, so an invisible icon keeps whatever listener a recycled row had.
			if(! StringUtil.isNullOrEmpty(agentPO.getHasToken())&&Boolean.valueOf(agentPO.getHasToken())){
				viewholder.imageViewSSM.setVisibility(View.VISIBLE);
				viewholder.imageViewSSM.setOnClickListener(new SSMOnClickListener((BaseActivity) context,agentPO,null,position));
			}else{
				viewholder.imageViewSSM.setVisibility(View.INVISIBLE);
			}
			
			// A value that StringUtil.isInteger rejects counts as zero stars.
			int trainingAttended = 0;
			if(StringUtil.isInteger(agentPO.getTrainingAttended())) {
				trainingAttended =  Integer.parseInt(agentPO.getTrainingAttended());
			}
			// Show at most 8 training stars
			int maxTraining   = 8;

			// Recycled rows still hold the previous agent's stars, so both rows are emptied before
			// redrawing.
			viewholder.linearLayoutTraining.removeAllViews();
			viewholder.linearLayoutTraining1.removeAllViews();
			if(trainingAttended > MAX_TRAINING_PER_ROW){
				viewholder.linearLayoutTraining1.setVisibility(View.VISIBLE);
			}else{
				viewholder.linearLayoutTraining1.setVisibility(View.GONE);
			}
			
			// Draws at most eight stars, the first four in the top row. For 6 trainings there are
			// 4 on top and 2 below, and the second row is visible. For 10 there are 4 and 4. For 3
			// there are 3 on top and the second row is gone.
			for (int k = 0 ; k < trainingAttended && k < maxTraining   ; k++) {
				ImageView imageViewStar = new ImageView(context);
				imageViewStar.setBackgroundResource(R.drawable.star);
				imageViewStar.setLayoutParams(new LinearLayout.LayoutParams((int) starImgwidth,(int) starImgheight));
				
				if(k + 1<= MAX_TRAINING_PER_ROW){
					viewholder.linearLayoutTraining.addView(imageViewStar);
				}else{
					viewholder.linearLayoutTraining1.addView(imageViewStar);
				}
			}
			
			final CheckBox checkbox = viewholder.checkbox;
			
			if (showCheckBox) {
				checkbox.setVisibility(View.VISIBLE);
				viewholder.textViewNext.setVisibility(View.GONE);
			} else {
				checkbox.setVisibility(View.GONE);
				viewholder.textViewNext.setVisibility(View.VISIBLE);
			}
			
			// The listener is attached before setChecked at 228. setChecked does not fire an
			// OnClickListener, so restoring a recycled row's state does not add or remove agents.
			checkbox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (checkbox.isChecked()) {
						// Records the tick under this position so the row shows it again when
						// redrawn, and passes the agent to the host's selection.
						checkBoxState[position] = true;
						interfaceClass.addSelectedAgent( agentPO);
						
						if(mOnDataChangeListener != null) {
							int numOfSelectedItem = selectedCheckBoxCount();
							mOnDataChangeListener.onDataChanged(numOfSelectedItem);
						}
						
					} else {
						checkBoxState[position] = false;
						interfaceClass.removeSelectedAgent( agentPO);
						
						if(mOnDataChangeListener != null) {
							int numOfSelectedItem = selectedCheckBoxCount();
							mOnDataChangeListener.onDataChanged(numOfSelectedItem);
						}
					}
					
					// Runs after every click so the section header checkbox shows whether all rows
					// are now ticked.
					interfaceClass.checkAgentSectionHeaderCheckBox(isAllChecked());
				}
			});
			checkbox.setChecked(checkBoxState[position]);
			
			// A case-insensitive "YES" gets the blacklisted background; otherwise the background
			// is cleared so a recycled row loses an earlier one.
			if(!StringUtil.isNullOrEmpty(agentPO.getBlacklisted()) && "YES".equalsIgnoreCase(agentPO.getBlacklisted())){
				viewholder.linearlayoutAgentListing.setBackgroundResource(R.drawable.blacklisted_bg);
				}
			else{
				viewholder.linearlayoutAgentListing.setBackgroundDrawable(null);
			}
			viewholder.linearlayoutAgentListing.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping a row opens the agent's listings only while checkboxes are hidden;
					// in selection mode taps do nothing here.
					if(showCheckBox == false){
						Intent intent = new Intent(context, SearchListingsAgentListingsActivity.class);
						intent.putExtra("AgentPO", agentPO);
						// Sets the filter user id on the shared criteria object before sending it
						// in the intent, so each tap changes it to the tapped agent.
						searchCriteria.setFilterUserId(agentPO.getUserId());
						intent.putExtra("SearchCriteria", searchCriteria);
						context.startActivity(intent);
						// Runs after the activity is started, with this user as sender and the
						// tapped agent as recipient.
						new LeadGenerationTask(context).setFeature("4").setFromUserId(UserDao.getUserId(context)).setMedium("5").setToUserId(agentPO.getUserId()).run();
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * Returns true as soon as no flag is false, so an empty array counts as all checked. [true,
	 * false, true] returns false at index 1.
	 */
	public boolean isAllChecked() {
		boolean isAllChecked = true;

		for (int i = 0; i <  checkBoxState.length; i++) {
			if (! checkBoxState[i]) {
				isAllChecked = false;
				break;
			}
		}

		return isAllChecked;
	}
	
	private static class ViewHolder {
		private TextView textViewAgentName;
		private TextView textViewAgentTel;
		private TextView textViewAgencyName;
		private TextView textViewAgentCea;
		private ImageView imageViewAgentPhoto;
		private LinearLayout linearLayoutTraining;
		private TextView textViewMatchedListings;
		private ImageView imageViewSSM;
		private TextView textViewNext;
		private CheckBox checkbox;
		private LinearLayout linearlayoutAgentListing;
		private ImageView imageViewSubscriber;
		private LinearLayout linearLayoutTraining1;
	}
	
	public void setUnBlacklistedOnly(boolean smsAgent){
		this.unBlackListedUserOnly = smsAgent;
	}
	
	public void setSSMAgentsOnly(boolean isSSMAgent){
		this.isSSMUserOnly = isSSMAgent;
	}
	
	public boolean[] getCheckBoxState() {
		return checkBoxState;
	}
	
	/**
	 * Counts true flags across the whole array, including positions not on screen. [true, false,
	 * true] gives 2.
	 */
	public int selectedCheckBoxCount() {
		int selectedCheckboxCount = 0;

		for (int i = 0; i <  checkBoxState.length; i++) {
			if (checkBoxState[i]) {
				selectedCheckboxCount ++;
			}
		}
		
		return selectedCheckboxCount;
	}
	
	public void setOnDataChangeListener(OnDataChangeListener m) {
		this.mOnDataChangeListener = m;
	}  


	public void setCheckBoxState(boolean[] checkBoxState) {
		this.checkBoxState = checkBoxState;
	}

	public boolean isShowCheckBox() {
		return showCheckBox;
	}

	public void setShowCheckBox(boolean showCheckBox) {
		this.showCheckBox = showCheckBox;
	}

	public List<AgentPO> getAgents() {
		return agents;
	}
	
	public void clearAgents() {
		this.agents.clear();
	}

	public void setAgents(List<AgentPO> agents) {
		this.agents = agents;
	}    
	
	/**
	 * Each key read with getString must be present, or a JSONException stops the filling. The
	 * error is logged and the AgentPO is still returned, holding only the fields set before the
	 * missing key. agencyName may be absent, and a missing subscriber becomes "".
	 */
	public static AgentPO jsonToAgentPO(JSONObject j) {
		AgentPO po = new AgentPO();
		 
		try {
			po.setEmail( j.getString("emailAddress"));
			po.setName( j.getString("name"));
			po.setContactNumber( j.getString("contactNumber"));
			po.setAgency( j.getString("agency"));
			po.setUserId( j.getString("userId"));
			po.setCeaRegNo( j.getString("ceaRegNo"));
			if(j.has("agencyName")){
				po.setAgencyName(j.getString("agencyName"));
			}
			po.setTrainingAttended( j.getString("trainingAttended"));
			po.setTotalTraining( j.getString("totalTraining"));
			po.setListingSize( j.getString("listingPropertiesCount"));
			po.setBlacklisted( j.getString("blacklisted"));
			po.setLicenseNumber( j.getString("licenseNumber"));
			po.setHasToken( j.getString("hasToken"));
			if(j.has("subscriber"))
				po.setSubscriber(j.getString("subscriber"));
			else
				po.setSubscriber("");
		} catch (JSONException e) {
			Log.e("JSON KEY VALUE ERROR FOR HOME LISTING PO", e.getMessage());
		}
		
		return po;
	}

	public HomeSearchCriteriaPO getSearchCriteria() {
		return searchCriteria;
	}

	public void setSearchCriteria(HomeSearchCriteriaPO searchCriteria) {
		this.searchCriteria = searchCriteria;
	}
	
	/**
	 * Replaces agents with a new ArrayList holding every current agent in the same order. After
	 * this, clearAgents empties the copy and not the list the caller passed in.
	 */
	public void excludeBlackListListings(){
		List<AgentPO> newList = new ArrayList<AgentPO>();
		for(AgentPO po : agents){
			newList.add(po);
		}
		this.agents = newList;
	}
	
	/**
	 * Returns a new list with every agent in order; changing that list leaves the adapter's list
	 * as it was.
	 */
	public List<AgentPO> getexcludeBlackListings(){
		List<AgentPO> newList = new ArrayList<AgentPO>();
		for(AgentPO po : agents){
			newList.add(po);
		}
		return newList ;
	}
	
	/**
	 * Marks every agent whose contact number equals the given agent's. The exact "Yes" matches
	 * both the filter at 96 and the case-insensitive background check at 230. The view refreshes
	 * only after the caller notifies the adapter.
	 */
	public void blackListedAgent(AgentPO po){
		for(AgentPO agent : agents){
			if(agent.getContactNumber().equals(po.getContactNumber())){
				agent.setBlacklisted("Yes");
			}
		}
	}
	
	/**
	 * Sets "No" on every agent with the same contact number, which clears both the filter and the
	 * blacklisted background on the next draw.
	 */
	public void unblackListedAgent(AgentPO po){
		for(AgentPO agent : agents){
			if(agent.getContactNumber().equals(po.getContactNumber())){
				agent.setBlacklisted("No");
			}
		}
	}
}
