/*
 * Orders clients by name, ignoring case by upper-casing both names; sortDesc swaps the operands to
 * reverse the order. Null names sort after the rest in both directions, and two null names compare
 * as equal.
 */
package sg.eldaza.mobile.comparator;

import java.util.Comparator;

import sg.eldaza.mobile.domain.NewProjectClientPO;

public class NPMClientPOSortByNameComparator implements Comparator<NewProjectClientPO> {
	private boolean sortDesc = false;
	
	public NPMClientPOSortByNameComparator(boolean sortDesc) {
		this.sortDesc = sortDesc;
	}

	@Override
	public int compare(NewProjectClientPO po1, NewProjectClientPO po2) {
		String name1 = po1.getName();
		String name2 = po2.getName();

		if (name1 == null) {
			return name2 == null ? 0 : 1;
		}
		if (name2 == null) {
			return -1;
		}

		if (sortDesc) {
			return name2.toUpperCase().compareTo(name1.toUpperCase());
		}

		return name1.toUpperCase().compareTo(name2.toUpperCase());
	}
}
