package sg.eldaza.mobile.domain;

/**
 * One brochure of a new project. Nothing reads its content.
 */
public class NewProjectBrochurePO {
}
