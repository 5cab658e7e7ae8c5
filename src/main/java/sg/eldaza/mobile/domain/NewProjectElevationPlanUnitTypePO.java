package sg.eldaza.mobile.domain;

import java.util.List;

/**
 * A unit type of a new project with its floor plans.
 */
public class NewProjectElevationPlanUnitTypePO {
	private String name;
	private List<NewProjectPhotoPO> floorPlans;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<NewProjectPhotoPO> getFloorPlans() {
		return floorPlans;
	}

	public void setFloorPlans(List<NewProjectPhotoPO> floorPlans) {
		this.floorPlans = floorPlans;
	}
}
