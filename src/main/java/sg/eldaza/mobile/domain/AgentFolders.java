/*
 * Holds four text fields of a folder. None is checked or given a default, so each stays null until
 * it is set, and sharedStatus is kept as raw text.
 */
package sg.eldaza.mobile.domain;

/**
 * A client folder of the agent.
 */
public class AgentFolders {
	private String id;
	private String clientName;
	private String userCode;
	private String sharedStatus;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getClientName() {
		return clientName;
	}

	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public String getSharedStatus() {
		return sharedStatus;
	}

	public void setSharedStatus(String sharedStatus) {
		this.sharedStatus = sharedStatus;
	}
}
