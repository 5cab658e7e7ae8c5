/*
 * Binds each group member to the shared agent row, with a parallel boolean array holding each
 * position's checkbox state. The array matches the list's size at construction, and any bind that
 * finds the sizes differ restarts it with every box unchecked. A checkbox click writes its
 * position's state and tells the activity to add or remove that member, so the array and the
 * selection change together. setShowCheckBox and clearAllCheckbox change fields only, so the
 * caller notifies to redraw.
 */
package sg.eldaza.mobile.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.activity.SSMMessageChatInfoGroupActivity;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.AgentPO;
import sg.eldaza.mobile.image.ImageLoader;

/**
 * Members of a group chat, in FindAgentAdapter's agent row; the group's admin is marked
 * "(Admin)". In selection mode each member but the admin has a checkbox, and checking or
 * unchecking it adds the member to or removes it from the activity's selection.
 */
public class SSMMessageChatInfoAgentAdapter extends BaseAdapter {

	private SSMMessageChatInfoGroupActivity activity;
	private List<AgentPO> agents;
	private boolean showCheckBox;
	private String adminId;
	private boolean[] checkBoxState;
	private ImageLoader imageLoader;

	public SSMMessageChatInfoAgentAdapter(SSMMessageChatInfoGroupActivity activity, List<AgentPO> agents, boolean showCheckBox, String adminId) {
		this.activity = activity;
		this.agents = agents;
		this.showCheckBox = showCheckBox;
		this.adminId = adminId;
		// Sized from the list here, so agents must be non-null.
		this.checkBoxState = new boolean[agents.size()];
		this.imageLoader = new ImageLoader(activity, "agent");
	}

	public void setShowCheckBox(boolean showCheckBox) {
		this.showCheckBox = showCheckBox;
	}

	/**
	 * Unchecks every row; the list may have shrunk since, so the state is sized anew.
	 */
	public boolean[] getCheckBoxState() {
		// Returns the array itself rather than a copy. The caller therefore sees later clicks, and
		// any writes it makes show on the next rebind.
		return checkBoxState;
	}

	public void clearAllCheckbox() {
		// Makes a new array of the current size with every entry false. The activity's own
		// selection is not changed here.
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
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.search_result_by_agent_row, parent, false);
		}
		// If the list grew or shrank since the array was made, every check is dropped rather than
		// indexing past the array's end. For example, 4 entries and 5 agents gives 5 unchecked
		// boxes.
		if (checkBoxState.length != agents.size()) {
			clearAllCheckbox();
		}
		final AgentPO agentPO = agents.get(position);
		// With no admin id, nobody is marked admin.
		boolean isAdmin = !StringUtil.isNullOrEmpty(adminId) && adminId.equals(agentPO.getUserId());

		imageLoader.DisplayImage(PackageUtil.getBaseUrl(activity) + "/mobile/iphone/photo.mobile3?type=A&userid=" + agentPO.getUserId(),
				(ImageView) convertView.findViewById(R.id.imageView_agentPhoto));
		((TextView) convertView.findViewById(R.id.textview_agentName)).setText(isAdmin ? agentPO.getName() + " (Admin)" : agentPO.getName());
		((TextView) convertView.findViewById(R.id.textview_agentTel)).setText(agentPO.getContactNumber());
		((TextView) convertView.findViewById(R.id.textview_agencyName)).setText(agentPO.getAgencyName());
		TextView textViewAgentCea = (TextView) convertView.findViewById(R.id.textview_agentCea);
		textViewAgentCea.setText(agentPO.getCeaRegNo());
		textViewAgentCea.setVisibility(StringUtil.isNullOrEmpty(agentPO.getCeaRegNo()) ? View.GONE : View.VISIBLE);
		convertView.findViewById(R.id.textview_matchedListing).setVisibility(View.GONE);
		convertView.findViewById(R.id.imageView_ssm).setVisibility(View.GONE);

		final CheckBox checkbox = (CheckBox) convertView.findViewById(R.id.checkBox_check);
		checkbox.setVisibility(showCheckBox && !isAdmin ? View.VISIBLE : View.GONE);
		// The checked state comes from the array, not from the recycled view, so a reused row
		// shows its own position's state.
		checkbox.setChecked(checkBoxState[position]);
		checkbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkBoxState[position] = checkbox.isChecked();
				if (checkbox.isChecked()) {
					activity.addSelectedAgent(agentPO);
				} else {
					activity.removeSelectedAgent(agentPO);
				}
			}
		});
		return convertView;
	}
}
