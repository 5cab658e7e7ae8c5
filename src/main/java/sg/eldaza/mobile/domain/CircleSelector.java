/*
 * Pairs a list of selected CirclePO entries with a separate srx-circle flag. Both start null, and
 * the flag is a nullable Boolean, so "unset" is distinct from false.
 */
package sg.eldaza.mobile.domain;

import java.util.List;

public class CircleSelector {

	private List<CirclePO> selectedCircleNameValues;

	private Boolean srxCircleSelected;

	public List<CirclePO> getSelectedCircleNameValues() {
		return selectedCircleNameValues;
	}

	public void setSelectedCircleNameValues(List<CirclePO> selectedCircleNameValues) {
		this.selectedCircleNameValues = selectedCircleNameValues;
	}

	public Boolean getSrxCircleSelected() {
		return srxCircleSelected;
	}

	public void setSrxCircleSelected(Boolean srxCircleSelected) {
		this.srxCircleSelected = srxCircleSelected;
	}

}
