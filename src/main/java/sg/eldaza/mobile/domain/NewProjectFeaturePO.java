package sg.eldaza.mobile.domain;

/**
 * One feature of a new project; the same entry as FeaturePO.
 */
public class NewProjectFeaturePO extends FeaturePO {

	public String getFeature() {
		return feature;
	}
}
