/*
 * Orders appointments by start time, parsed from text with the pattern "dd MMM yyyy HH:mm" on
 * every comparison, earliest first unless sortDesc is set. An item whose value converts to null
 * sorts after the dated ones in both directions.
 */
package sg.eldaza.mobile.comparator;

import java.util.Comparator;
import java.util.Date;

import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.domain.NewProjectAppointmentPO;

public class NPMAppointmentPOSortByStartDateComparator implements Comparator<NewProjectAppointmentPO> {
	private boolean sortDesc = false;
	public NPMAppointmentPOSortByStartDateComparator(boolean sortDesc) {
		this.sortDesc = sortDesc;
	}

	@Override
	public int compare(NewProjectAppointmentPO po1, NewProjectAppointmentPO po2) {
		Date date1 = DateUtil.convert(po1.getDateStart(), "dd MMM yyyy HH:mm");
		Date date2 = DateUtil.convert(po2.getDateStart(), "dd MMM yyyy HH:mm");
		
		if (date1 == null) {
			return date2 == null ? 0 : 1;
		}
		
		if (date2 == null) {
			return -1;
		}
		
		if(sortDesc){
			return date2.compareTo(date1);
		} else {
			return date1.compareTo(date2);
		}
	}
}
