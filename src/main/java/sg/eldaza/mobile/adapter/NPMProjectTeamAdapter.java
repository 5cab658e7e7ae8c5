/*
 * Feeds a list of project team members into the rows of a list view, one member per row. Each row
 * shows an on-duty tag, a 1-based serial number, the name, a role or group-leader line from
 * getGroupLeader, and the mobile number. When a mobile number is present, tapping the SMS icon
 * opens a dialog of SMS choices and tapping the phone icon starts a call. Either tap then runs a
 * LeadGenerationTask that records the contact against the encrypted project id, with medium "1"
 * for SMS and "3" for a call.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.dialog.SimpleRowsDialog;
import sg.eldaza.mobile.domain.NewProjectMemberPO;
import sg.eldaza.mobile.tasks.LeadGenerationTask;

public class NPMProjectTeamAdapter extends BaseAdapter {

	private Context context;
	private List<NewProjectMemberPO> memberInfoList;
	private String spValue = null;
	private String encryptedProjectId;
	/**
	 * The list is kept by reference, not copied, so the caller's later changes show up on the next
	 * redraw.
	 */
	public NPMProjectTeamAdapter(Context ctx, List<NewProjectMemberPO> memberInfoList, String encrypedProjectId ) {
		this.context = ctx;
		this.memberInfoList = memberInfoList;
		this.encryptedProjectId=encrypedProjectId;			
	}

	public int getCount() {
		return memberInfoList.size();
	}

	public Object getItem(int position) {
		return memberInfoList.get(position);
	}

	/**
	 * Every row reports id 0, so ids cannot tell rows apart.
	 */
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Rows are recycled, so every visibility, text and listener is set on each call; otherwise a
	 * reused row would keep the previous member's state.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {

		if(convertView == null){
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.npm_project_team_row, parent, false);
		}
		final NewProjectMemberPO u = memberInfoList.get(position);

		//		Red tag showing "on duty today"
		TextView ondutytag = (TextView)convertView.findViewById(R.id.ondutytag);
		System.out.println("On duty or not "+u.getOnDutyToday());
		// Both branches are needed because a recycled row may still show the tag from its last
		// member.
		if(u.getOnDutyToday()){
			//Set the tag to be visible
			ondutytag.setVisibility(View.VISIBLE);
		}
		else{
			//Make sure it is hidden
			ondutytag.setVisibility(View.GONE);
		}

		Log.e("serial", String.valueOf(position));
		//		1,2,3, serial number
		final TextView textviewNum = (TextView) convertView.findViewById(R.id.npm_projT_Num);
		// The serial is position + 1, so the first row shows 1.
		textviewNum.setText(String.valueOf(position+1));

		//		Name
		TextView textviewType = (TextView) convertView.findViewById(R.id.textView_teamName);
		textviewType.setText(u.getName());		

		//		Position
		TextView textviewSize = (TextView) convertView.findViewById(R.id.textView_teamPosition);
		
		// An empty string from getGroupLeader hides the line with GONE, so it takes no space. Any
		// other value shows the line with that text.
		if(getGroupLeader(u).equals("")){
			textviewSize.setVisibility(View.GONE);
		} else {
			textviewSize.setVisibility(View.VISIBLE);
			textviewSize.setText(getGroupLeader(u));
		}

		//		Phone number
		TextView textviewPhone = (TextView) convertView.findViewById(R.id.npm_projT_phone);
		textviewPhone.setText(u.getMobile());

		//		Message sending
		final String number = u.getMobile();
		ImageView imgPhone = (ImageView)convertView.findViewById(R.id.projTeam_phone);
		ImageView imgSMS = (ImageView)convertView.findViewById(R.id.projTeam_sms);

		// getMobile() must not return null here, because isEmpty is called on it.
		if(!number.isEmpty()){
			// A recycled row may have had its icons hidden
			imgPhone.setVisibility(View.VISIBLE);
			imgSMS.setVisibility(View.VISIBLE);
				
			// The listeners are replaced on every bind, so a recycled row acts for the member it
			// now shows.
			imgSMS.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
						new SimpleRowsDialog(context, null,
								new SmsChoiceAdapter(context,u.getMobile()))
								.show();	
						// The lead is recorded with medium "1" for SMS. The position is the
						// 0-based row index, not the shown serial.
						new LeadGenerationTask(context)
						.setFromUserId(UserDao.getUserId(context))
						.setFeature("3")
						.setMarketingCircleNewProjectId(encryptedProjectId)
						.setMedium("1")
						.setPosition(String.valueOf(position))
						.setToUserId(u.getEncryptedUserId())
						.run();
				}
			});

			imgPhone.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					// ACTION_CALL places the call directly instead of opening the dialer, which on
					// Android needs the CALL_PHONE permission.
					Intent intent = new Intent(Intent.ACTION_CALL);
					intent.setData(Uri.parse("tel:"+number));
					context.startActivity(intent);
					
					new LeadGenerationTask(context)
					.setFromUserId(UserDao.getUserId(context))
					.setFeature("3")
					.setMarketingCircleNewProjectId(encryptedProjectId)
					.setMedium("3")
					.setPosition(String.valueOf(position))
					.setToUserId(u.getEncryptedUserId())
					.run();
				}
			}
					);
		}
		else{
			//If no data available, invisible it
			imgPhone.setVisibility(View.INVISIBLE);
			imgSMS.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}
	/**
	 * For role "c" (any case), the text is "desc : name" when a group-leader name exists and empty
	 * otherwise; every other role shows its role description. For example, role "C" with
	 * description "D" and leader name "N" gives "D : N".
	 */
	private String getGroupLeader(NewProjectMemberPO po) {

		String groupLeader = "";
		if (po.getRole().equalsIgnoreCase("c")) {
			if (po.getGroupLeaderName().isEmpty()
					|| po.getGroupLeaderName().equals("")) {
				groupLeader = "";
			} else {
				groupLeader = po.getGroupLeaderDesc()
						+ " : "
						+ po.getGroupLeaderName();
			}
		} else {
			groupLeader = po.getRoleDesc();
		}

		return groupLeader;
	}

	
}
