package sg.eldaza.mobile.domain;

import java.io.Serializable;

/**
 * One transaction notification of an alert. Nothing reads its content.
 */
public class AgentConnectAlertTransactionHolder implements Serializable {
}
