/*
 * For a select-all agents checkbox, this stores the new checked state in index 0 of the caller's
 * shared array. It then tells the host to check or uncheck every agent and to add all agents to,
 * or remove them from, its selected list.
 */
package sg.eldaza.mobile.listener;

import android.view.View;
import android.widget.CheckBox;

import sg.eldaza.mobile.activity.AgentListingsInterface;

public class SearchListingSortByAgentCheckBoxOnClickListener implements View.OnClickListener{

	private AgentListingsInterface context;
	private boolean[] checkBoxState;

	public SearchListingSortByAgentCheckBoxOnClickListener(AgentListingsInterface context, boolean[] checkBoxState) {
		this.context = context;
		this.checkBoxState = checkBoxState;
	}

	@Override
	public void onClick(View v) {
		CheckBox checkbox = (CheckBox)v;
		boolean isChecked = checkbox.isChecked();
		this.checkBoxState[0] = isChecked;
		context.handleCheckAllAgents(isChecked);
		if (isChecked){
			context.addAllAgentsToSelectedList();
		} else {
			context.removeAllAgentsFromSelectedList();
		}
	}
}
