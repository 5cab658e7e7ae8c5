/*
 * Binds each agent to the shared agent row layout, fetching the photo by user id through an
 * ImageLoader and hiding the row parts this list does not use. Rows are reused, and every shown
 * field is set on each bind so nothing from a previous agent is left. For the checkbox only
 * visibility is set, by the flag fixed at construction. The list must be non-null, since getCount
 * reads its size.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.AgentPO;
import sg.eldaza.mobile.image.ImageLoader;

/**
 * Agents found for a new chat, in FindAgentAdapter's agent row: photo, name, number, agency and
 * CEA number. getItem gives the AgentPO that the list's item click adds to the chat.
 */
public class SSMFindAgentAdapter extends BaseAdapter {

	private Context context;
	private List<AgentPO> agents;
	private boolean showCheckBox;
	private ImageLoader imageLoader;

	public SSMFindAgentAdapter(Context context, List<AgentPO> agents, boolean showCheckBox) {
		this.context = context;
		this.agents = agents;
		this.showCheckBox = showCheckBox;
		this.imageLoader = new ImageLoader(context, "agent");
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.search_result_by_agent_row, parent, false);
		}
		AgentPO agentPO = agents.get(position);
		// The photo URL is the base URL plus a fixed path with the user id as a query value. For
		// example, user id 123 gives the base followed by
		// "/mobile/iphone/photo.mobile3?type=A&userid=123".
		imageLoader.DisplayImage(PackageUtil.getBaseUrl(context) + "/mobile/iphone/photo.mobile3?type=A&userid=" + agentPO.getUserId(),
				(ImageView) convertView.findViewById(R.id.imageView_agentPhoto));
		((TextView) convertView.findViewById(R.id.textview_agentName)).setText(agentPO.getName());
		((TextView) convertView.findViewById(R.id.textview_agentTel)).setText(agentPO.getContactNumber());
		((TextView) convertView.findViewById(R.id.textview_agencyName)).setText(agentPO.getAgencyName());
		TextView textViewAgentCea = (TextView) convertView.findViewById(R.id.textview_agentCea);
		textViewAgentCea.setText(agentPO.getCeaRegNo());
		// Hidden when the agent has no CEA number, so the empty line takes no space.
		textViewAgentCea.setVisibility(StringUtil.isNullOrEmpty(agentPO.getCeaRegNo()) ? View.GONE : View.VISIBLE);
		convertView.findViewById(R.id.textview_matchedListing).setVisibility(View.GONE);
		convertView.findViewById(R.id.imageView_ssm).setVisibility(View.GONE);
		((CheckBox) convertView.findViewById(R.id.checkBox_check)).setVisibility(showCheckBox ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
