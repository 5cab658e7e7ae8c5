package sg.eldaza.mobile.domain;

/**
 * One agent management entry of a new project. Nothing reads its content.
 */
public class NewProjectAgentManagementPO {
}
