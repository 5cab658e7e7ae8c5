/*
 * Orders appointments by their client's name, ignoring case by upper-casing both names, with
 * sortDesc reversing the order. Null names sort after non-null ones in either direction, and two
 * nulls compare as equal.
 */
package sg.eldaza.mobile.comparator;

import java.util.Comparator;

import sg.eldaza.mobile.domain.NewProjectAppointmentPO;

public class NPMAppointmentClientPOSortByNameComparator implements Comparator<NewProjectAppointmentPO> {
	private boolean sortDesc = false;
	
	public NPMAppointmentClientPOSortByNameComparator(boolean sortDesc) {
		this.sortDesc = sortDesc;
	}	

	@Override
	public int compare(NewProjectAppointmentPO po1, NewProjectAppointmentPO po2) {
		// getClient() must be non-null for both items, or this throws NullPointerException.
		String name1 = po1.getClient().getName();
		String name2 = po2.getClient().getName();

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
