/*
 * Orders projects by name using case-sensitive String.compareTo, so "Zeta" comes before "alpha";
 * sortDesc reverses the order. Null names sort after the rest in both directions.
 */
package sg.eldaza.mobile.comparator;

import java.util.Comparator;

import sg.eldaza.mobile.domain.ProjectPO;

public class ProjectPOSortByNameComparator implements Comparator<ProjectPO> {
	private boolean sortDesc = false;
	public ProjectPOSortByNameComparator(boolean sortDesc) {
		this.sortDesc = sortDesc;
	}

	@Override
	public int compare(ProjectPO po1, ProjectPO po2) {
		String name1 = po1.getName();
		String name2 = po2.getName();

		if (name1 == null) {
			return name2 == null ? 0 : 1;
		}

		if (name2 == null) {
			return -1;
		}

		if (sortDesc) {
			return name2.compareTo(name1);
		} else {
			return name1.compareTo(name2);
		}
	}
}
