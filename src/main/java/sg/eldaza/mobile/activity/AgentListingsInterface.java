/*
 * Callbacks for keeping a set of selected agents: add or remove one, add or remove all, and sync
 * the section header checkbox.
 */
package sg.eldaza.mobile.activity;

import sg.eldaza.mobile.domain.AgentPO;

public interface AgentListingsInterface {

	void addSelectedAgent(AgentPO agentPO);
	
	void removeSelectedAgent(AgentPO agentPO);
	
	void handleCheckAllAgents(boolean checkAllAgents);
	
	void checkAgentSectionHeaderCheckBox(boolean isAllSelected);
	
	void addAllAgentsToSelectedList();
	
	void removeAllAgentsFromSelectedList();	
	
}
