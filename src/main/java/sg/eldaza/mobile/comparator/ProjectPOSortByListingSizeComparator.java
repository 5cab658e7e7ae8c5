/*
 * Orders projects by total listings count, which is held as text and parsed to a double when
 * CommonUtil.isDouble accepts it; sortDesc puts larger counts first. Text that isDouble rejects
 * sorts after every number in both directions.
 */
package sg.eldaza.mobile.comparator;

import java.util.Comparator;

import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.domain.ProjectPO;

public class ProjectPOSortByListingSizeComparator implements Comparator<ProjectPO> {
	private boolean sortDesc = false;
	public ProjectPOSortByListingSizeComparator(boolean sortDesc) {
		this.sortDesc = sortDesc;
	}

	@Override
	public int compare(ProjectPO po1, ProjectPO po2) {
		// This stays 1 only when the first count is not numeric and the second is. Example: "5"
		// against "12" ascending gives -1, since 5 < 12 numerically even though "12" < "5" as
		// strings.
		int result = 1;

		String size1 = po1.getTotalListings();
		String size2 = po2.getTotalListings();

		if (CommonUtil.isDouble(size1)) {
			if (CommonUtil.isDouble(size2)) {
				double size1Dbl = Double.parseDouble(size1);
				double size2Dbl = Double.parseDouble(size2);
				if (size1Dbl < size2Dbl && sortDesc) {
					result = 1;
				} else if (size1Dbl > size2Dbl && sortDesc) {
					result = -1;
				} else if (size1Dbl < size2Dbl && !sortDesc) {
					result = -1;
				} else if (size1Dbl > size2Dbl && !sortDesc) {
					result = 1;
				} else {
					result = 0;
				}	
			} else {
				result = -1;
			}
		} else if (!CommonUtil.isDouble(size2)) {
			result = 0;
		}

		return result;
	}
}
