/*
 * Shows the same agent rows as the find-agent list inside AgentLoginActivity, but with the SSM
 * icon and checkbox hidden and no stars drawn; a row tap switches the logged-in account to the
 * tapped agent. getView recycles rows through a ViewHolder kept in the row tag and resets each
 * per-row view before returning it. The tap opens a confirmation dialog, and confirming builds a
 * UserPO for the agent. Unless the current login is already an agent user, it copies the current
 * user's account fields into that UserPO, records the current user as super account, writes both
 * users through UserDao and shows the resulting login user.
 */
package sg.eldaza.mobile.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import sg.eldaza.mobile.activity.AgentLoginActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.aspect.AuthenticationAspect;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.AgentPO;
import sg.eldaza.mobile.domain.UserPO;
import sg.eldaza.mobile.image.ImageLoader;

public class FindAgentForAgentLoginAdapter extends BaseAdapter implements AuthenticationAspect.RequireAuthenticationClientInterface {
	
	private AgentLoginActivity context;
	private List<AgentPO> agents;
	private boolean showSSM;
	private boolean showNextArrow;
	private ImageLoader imageLoader;
	float starImgwidth;
	float starImgheight;
	
	private boolean showCheckBox = false;
	private boolean[] checkBoxState;
	
	private static final int MAX_TRAINING_PER_ROW = 5;
	
	public FindAgentForAgentLoginAdapter(AgentLoginActivity context, List<AgentPO> agents, boolean showSSM, boolean showNextArrow) {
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
		// Inflates and caches child views only when the parent offers no recycled row; otherwise
		// the holder comes back from the tag.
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
		// Uses the same photo endpoint as the find-agent list, keyed by the agent's user id and
		// loaded by ImageLoader into the photo view.
		String photoURL = PackageUtil.getBaseUrl(context) + "/mobile/iphone/photo.mobile3?type=A&userid=" + agentPO.getUserId();
		imageLoader.DisplayImage(photoURL, viewholder.imageViewAgentPhoto);
		
		viewholder.textViewAgentName.setText(agentPO.getName());
		viewholder.textViewAgentTel.setText(agentPO.getContactNumber());
		viewholder.textViewAgencyName.setText(agentPO.getAgencyName());
		viewholder.textViewMatchedListings.setVisibility(View.GONE);
		
		// Joins the CEA and license numbers with " . ". For example "R1" and "L2" give "R1 . L2",
		// only "L2" gives " . L2", and with neither the text view is GONE.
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
		// The subscriber badge shows only for "YES" in any case; INVISIBLE keeps its space in the
		// row.
		if (!StringUtil.isNullOrEmpty(subscriber) && "YES".equalsIgnoreCase(subscriber)) {
			viewholder.imageViewSubscriber.setVisibility(View.VISIBLE);
		} else {
			viewholder.imageViewSubscriber.setVisibility(View.INVISIBLE);
		}
		
		// Hidden on every row, whatever showSSM was given, and GONE so it takes no space.
		viewholder.imageViewSSM.setVisibility(View.GONE);
		
		int trainingAttended = 0;
		// A value that StringUtil.isInteger rejects is read as zero.
		if(StringUtil.isInteger(agentPO.getTrainingAttended())){
			trainingAttended = Integer.parseInt(agentPO.getTrainingAttended());
		}

		// The checkbox is hidden on every row regardless of showCheckBox.
		checkbox.setVisibility(View.GONE);
		
		if(!StringUtil.isNullOrEmpty(agentPO.getBlacklisted()) && "YES".equalsIgnoreCase(agentPO.getBlacklisted())){
			viewholder.linearlayoutAgentListing.setBackgroundResource(R.drawable.blacklisted_bg);
		}
		else{
			// Clears a blacklisted background left on a recycled row.
			viewholder.linearlayoutAgentListing.setBackgroundDrawable(null);
		}
		
		// Tapping a row switches the login to the chosen agent, keeping the current user as super account
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Set again on each bind so it captures this row's agentPO. The dialog puts "NO"
				// on the positive button with no listener, so it only dismisses, and puts "YES" on
				// the negative button, which runs the switch.
				final AlertDialog.Builder builder = UIUtil.getAlertDialogBuilder(context).setMessage("Are you sure ?")
						.setPositiveButton("NO", null)
						.setNegativeButton("YES", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The target account carries only the agent's user id, the email
								// and the agent-user flag. The "HRD" type is replaced by the
								// current user's subscription type in the switch branch.
								UserPO userPO = new UserPO();
								userPO.setUserId(agentPO.getUserId());
								userPO.setEmail(agentPO.getEmailAddress());
								userPO.setSubscriptionType("HRD");
								userPO.setIsAgentUser(true);
								UserPO myUserPO = UserDao.getLoginUser(context);
								// When the logged-in user is already an agent user, only a toast
								// is shown and nothing is written.
								if(myUserPO.getIsAgentUser()){
									Toast.makeText(context, "You already login as Agent", Toast.LENGTH_LONG).show();
								}else{
									// Copies the current user's login date, subscription, agency
									// and other account fields into the agent account, so the
									// switched session keeps them.
									userPO.setLastLoginDate(myUserPO.getLastLoginDate());
									userPO.setSubscriptionExpiry(myUserPO.getSubscriptionExpiry());
									userPO.setCanSubmitExclusive(myUserPO.getCanSubmitExclusive());
									userPO.setSubscriptionType(myUserPO.getSubscriptionType());
									userPO.setAgency(myUserPO.getAgency());
									userPO.setSubscriptionExpiryMessage(myUserPO.getSubscriptionExpiryMessage());
									userPO.setIsSrxMember(myUserPO.getIsSrxMember());
									userPO.setEncryptedUserId(myUserPO.getEncryptedUserId());
									userPO.setAlsCircleId(myUserPO.getAlsCircleId());

									// First stores the current user's id and email as super
									// account, then passes the current user to updateDefaultUser,
									// and only then writes the agent account with updateUser.
									PackageUtil.setSuperAccount(context, myUserPO.getUserId(), myUserPO.getEmail());
									UserDao.updateDefaultUser(myUserPO, context);
									UserDao userdao = new UserDao(context);
									userdao.updateUser(userPO);
									
									// Reads the login user back after the writes and shows its
									// user id right after "Done", then two spaces and its email.
									// For example, user id 42 gives "Done42  " followed by the
									// email.
									UserPO newUser  = UserDao.getLoginUser(context);
									UIUtil.getAlertDialogAndClose(context,"Agent Connect", "Done"+newUser.getUserId()+"  "+newUser.getEmail()).show();
								}
							}
						});
				builder.create().show();
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		private TextView textViewAgentName;
		private TextView textViewAgentTel;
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
	 * Returns the field itself; its length is fixed at the constructor's agents.size() unless
	 * setCheckBoxState replaces it.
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
	
	/**
	 * Exposes the hosting activity through AuthenticationAspect's client interface.
	 */
	@Override
	public Activity getAuthenticationClientActivity() {
		return context;
	}
	
	/**
	 * True only when every entry is true, which includes an empty array.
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
	 * Replaces the list only; checkBoxState keeps its old length.
	 */
	public void setAgents(List<AgentPO> agents) {
		this.agents = agents;
	}

}
