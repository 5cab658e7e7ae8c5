/*
 * Groups the units of one block under that block's id and name, with projectId linking the block
 * to its project; the class only stores and returns these values.
 */
package sg.eldaza.mobile.domain;

import java.util.List;

/**
 * One block of a new project with its units.
 */
public class NewProjectElevationPlanBlockPO {
	private String id;
	private String name;
	private String projectId;
	/**
	 * Stored and returned as the same reference, so edits made through getUnits() change this
	 * block's units.
	 */
	private List<NewProjectElevationPlanUnitPO> units;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public List<NewProjectElevationPlanUnitPO> getUnits() {
		return units;
	}

	public void setUnits(List<NewProjectElevationPlanUnitPO> units) {
		this.units = units;
	}
}
