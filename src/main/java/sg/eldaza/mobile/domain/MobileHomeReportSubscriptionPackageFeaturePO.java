/*
 * Describes one subscription package feature: a description, its sub-feature texts and the
 * packages it applies to, held as string lists. Both lists stay null until set, with no
 * initializers or checks.
 */
package sg.eldaza.mobile.domain;

import java.util.List;

public class MobileHomeReportSubscriptionPackageFeaturePO{
	private String description;
	private List<String> subfeatures; 
	private List<String> packageApplicability;
	
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public List<String> getSubfeatures() {
		return subfeatures;
	}
	public void setSubfeatures(List<String> subfeatures) {
		this.subfeatures = subfeatures;
	}
	public List<String> getPackageApplicability() {
		return packageApplicability;
	}
	public void setPackageApplicability(List<String> packageApplicability) {
		this.packageApplicability = packageApplicability;
	}
}
