/*
 * Binds a list of AgentPO records to rows of the search_result_by_agent_row layout for a
 * FindAgentBaseActivity list. getView reuses recycled rows through a ViewHolder stored in the row
 * tag. It then resets every per-row view (photo, texts, badges, star rows, checkbox, background)
 * so nothing is left over from the agent the row showed before. Tick state lives in checkBoxState,
 * indexed by list position, so ticks survive scrolling. Each tick is also reported to the
 * activity, which is then told whether all rows are ticked.
 */
package sg.eldaza.mobile.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import sg.eldaza.mobile.activity.FindAgentBaseActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.aspect.AuthenticationAspect;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.AgentPO;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.listener.SSMOnClickListener;

public class FindAgentAdapter extends BaseAdapter implements AuthenticationAspect.RequireAuthenticationClientInterface {
	
	private FindAgentBaseActivity context;
	private List<AgentPO> agents;
	private boolean showSSM;
	private boolean showNextArrow;
	private ImageLoader imageLoader;
	/**
	 * Star size in pixels, read once from dimension resources and truncated to int when each
	 * star's layout params are built.
	 */
	float starImgwidth;
	float starImgheight;
	
	private boolean showCheckBox = false;
	/**
	 * One flag per list position, with its length fixed at agents.size() in the constructor.
	 * getView and the click handler index it by position, so it must hold at least getCount()
	 * entries.
	 */
	private boolean[] checkBoxState;
	
	/**
	 * Stars beyond this count go to the second row.
	 */
	private static final int MAX_TRAINING_PER_ROW = 5;
	
	public FindAgentAdapter(FindAgentBaseActivity context, List<AgentPO> agents, boolean showSSM, boolean showNextArrow) {
		this.context = context;
		this.agents = agents;
		this.imageLoader = new ImageLoader(context, "agent");
		Resources r = context.getResources();
	    starImgwidth = r.getDimension(R.dimen.star_image_width);
	    starImgheight = r.getDimension(R.dimen.star_image_height);
	    this.showSSM = showSSM;
	    this.showNextArrow = showNextArrow;
	    checkBoxState = new boolean[agents.size()];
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
		
		final ViewHolder viewholder;
		// With no recycled row, inflate one with attachToRoot false, since the parent attaches it.
		// Its child views are cached in a ViewHolder so later binds skip findViewById.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
			viewholder.imageViewSSM = (ImageView) convertView.findViewById(R.id.imageView_ssm);
			viewholder.checkbox = (CheckBox) convertView.findViewById(R.id.checkBox_check);
			viewholder.linearlayoutAgentListing = (LinearLayout) convertView.findViewById(R.id.linearLayout_agentListing);
			
			convertView.setTag(viewholder);
		}
		else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		
		final CheckBox checkbox = viewholder.checkbox;
		final AgentPO agentPO = agents.get(position);
		// The photo URL is the configured base URL plus the photo endpoint with the agent's user
		// id, and ImageLoader puts the result into the row's photo view.
		String photoURL = PackageUtil.getBaseUrl(context) + "/mobile/iphone/photo.mobile3?type=A&userid=" + agentPO.getUserId();
		imageLoader.DisplayImage(photoURL, viewholder.imageViewAgentPhoto);
		
		viewholder.textViewAgentName.setText(agentPO.getName());
		viewholder.textViewAgentTel.setText(agentPO.getContactNumber());
		viewholder.textViewAgencyName.setText(agentPO.getAgencyName());
		viewholder.textViewMatchedListings.setVisibility(View.GONE);
		
		// Joins the CEA number and the license number with " . ". For example "R1" and "L2" give
		// "R1 . L2", only "L2" gives " . L2", and neither leaves the text view GONE.
		String agentCea = "";
		if(!StringUtil.isNullOrEmpty(agentPO.getCeaRegNo())){
			agentCea = agentPO.getCeaRegNo();
		}
		
		if(!StringUtil.isNullOrEmpty(agentPO.getLicenseNumber())){
			agentCea = agentCea + " . " + agentPO.getLicenseNumber();
		}
		
		if(StringUtil.isNullOrEmpty(agentCea)){
			viewholder.textViewAgentCea.setVisibility(View.GONE);
		}
		else{
			viewholder.textViewAgentCea.setVisibility(View.VISIBLE);
			viewholder.textViewAgentCea.setText(agentCea);
		}
		
		String subscriber = agentPO.getSubscriber();
		// The badge shows only for "YES" in any case; INVISIBLE rather than GONE keeps its space
		// so the row layout does not shift.
		if (!StringUtil.isNullOrEmpty(subscriber) && "YES".equalsIgnoreCase(subscriber)) {
			viewholder.imageViewSubscriber.setVisibility(View.VISIBLE);
		} else {
			viewholder.imageViewSubscriber.setVisibility(View.INVISIBLE);
		}
		
		// Boolean.valueOf is true only for "true" ignoring case, so the icon shows when showSSM is
		// set and the token flag reads "true". The listener is replaced on each bind so it carries
		// this row's agent and position.
		viewholder.imageViewSSM.setVisibility(showSSM && !StringUtil.isNullOrEmpty(agentPO.getHasToken()) && 
				Boolean.valueOf(agentPO.getHasToken()) ? View.VISIBLE : View.INVISIBLE);
		viewholder.imageViewSSM.setOnClickListener(new SSMOnClickListener(context, agentPO, null, position));
		
		// A value that StringUtil.isInteger rejects counts as zero stars.
		int trainingAttended = 0;
		if(StringUtil.isInteger(agentPO.getTrainingAttended())){
			trainingAttended = Integer.parseInt(agentPO.getTrainingAttended());
		}
		
		// Caps the stars drawn. With five per row, a count of 8 gives 5 stars in the first row and
		// 3 in the second, and 15 is cut to 12, giving 5 and 7.
		int maxTraining = 12;
		
		// One star per attended training, split over two rows
		viewholder.linearLayoutTraining.removeAllViews();
		// Both rows are emptied first because a recycled row still holds the stars of its previous
		// agent. The second row is shown only when the count exceeds one row.
		viewholder.linearLayoutTraining1.removeAllViews();
		if(trainingAttended > MAX_TRAINING_PER_ROW){
			viewholder.linearLayoutTraining1.setVisibility(View.VISIBLE);
		}
		else{
			viewholder.linearLayoutTraining1.setVisibility(View.GONE);
		}
		
		for(int k = 0; k < trainingAttended && k < maxTraining; k++){
			ImageView imageViewStar = new ImageView(context);
			imageViewStar.setBackgroundResource(R.drawable.star);
			imageViewStar.setLayoutParams(new LinearLayout.LayoutParams((int)starImgwidth, (int)starImgheight));
			if(k+1 <= MAX_TRAINING_PER_ROW ){
				viewholder.linearLayoutTraining.addView(imageViewStar);
			}
			else{
				viewholder.linearLayoutTraining1.addView(imageViewStar);
			}
		}

		checkbox.setVisibility((showCheckBox) ? View.VISIBLE : View.GONE);
		// Restores the stored tick for this position, since a recycled checkbox keeps whatever
		// state it had for another row.
		checkbox.setChecked(checkBoxState[position]);
		checkbox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Reads the checkbox after the click has toggled it, stores the new state, and
				// adds or removes this agent in the activity's selection. It then updates the
				// header checkbox.
				if (checkbox.isChecked()) {
					checkBoxState[position] = true;
					context.addSelectedAgent(agentPO);
				} else {
					checkBoxState[position] = false;
					context.removeSelectedAgent(agentPO);
				}
				
				context.checkAgentSectionHeaderCheckBox(isAllChecked());
			}
		});
		
		if(!StringUtil.isNullOrEmpty(agentPO.getBlacklisted()) && "YES".equalsIgnoreCase(agentPO.getBlacklisted())){
			viewholder.linearlayoutAgentListing.setBackgroundResource(R.drawable.blacklisted_bg);
		}
		else{
			// Clears any blacklisted background a recycled row may still carry.
			viewholder.linearlayoutAgentListing.setBackgroundDrawable(null);
		}
		
		return convertView;
	}

	private static class ViewHolder {
		private TextView textViewAgentName;
		private TextView textViewAgentTel;
		private TextView textViewTrainingPercentage;
		private TextView textViewAgencyName;
		private TextView textViewAgentCea;
		private TextView textViewMatchedListings;
		private ImageView imageViewAgentPhoto;
		private ImageView imageViewSubscriber;
		private LinearLayout linearLayoutTraining;
		private LinearLayout linearLayoutTraining1;
		private ImageView imageViewSSM;
		
		private CheckBox checkbox;
		private LinearLayout linearlayoutAgentListing;
	}

	public void setShowCheckBox(boolean showCheckBox) {
		this.showCheckBox = showCheckBox;
	}
	
	/**
	 * Returns the field itself, so changes made through it show on the next bind.
	 */
	public boolean[] getCheckBoxState() {
		return checkBoxState;
	}
	
	public void setCheckBoxState(boolean[] checkBoxState) {
		this.checkBoxState = checkBoxState;
	}
	
	public boolean isShowCheckBox() {
		return showCheckBox;
	}
	
	@Override
	public Activity getAuthenticationClientActivity() {
		return context;
	}
	
	/**
	 * Returns true for an empty array, so with no agents the header is told all rows are ticked.
	 */
	private boolean isAllChecked(){
		for(int i = 0; i < checkBoxState.length; i++){
			if(!checkBoxState[i]){
				return false;
			}
		}
		
		return true;
	}
	
	public List<AgentPO> getAgents() {
		return agents;
	}

	/**
	 * Replaces the list only; checkBoxState keeps its length, and getView reads it by position.
	 */
	public void setAgents(List<AgentPO> agents) {
		this.agents = agents;
	}

}
