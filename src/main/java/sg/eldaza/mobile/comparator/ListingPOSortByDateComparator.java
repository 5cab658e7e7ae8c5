/*
 * Orders HomeListingPO items by a posting date parsed as dd-MMM-yyyy. Exclusive and circle
 * listings get far-future dates instead, so they group at the top when sortDesc is true and at the
 * bottom otherwise.
 */
package sg.eldaza.mobile.comparator;

import java.util.Comparator;
import java.util.Date;

import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.domain.HomeListingPO;

public class ListingPOSortByDateComparator implements Comparator<HomeListingPO> {
    private boolean sortDesc;

    public ListingPOSortByDateComparator(boolean sortDesc) {
        this.sortDesc = sortDesc;
    }

    public int compare(HomeListingPO po1, HomeListingPO po2) {
        String dateString1 = po1.listingIsExclusiveOrCircleListing() ? getFutureDate(po1) : po1.getDatePosted();
        String dateString2 = po2.listingIsExclusiveOrCircleListing() ? getFutureDate(po2) : po2.getDatePosted();
        Date date1 = CommonUtil.convertStringToDate(dateString1, "dd-MMM-yyyy");
        Date date2 = CommonUtil.convertStringToDate(dateString2, "dd-MMM-yyyy");
        // Dates that fail to parse go last in both directions, and two such dates compare equal.
        if(date1 == null) {
            return date2 == null ? 0 : 1;
        } else if(date2 == null) {
            return -1;
        } else return sortDesc ? date2.compareTo(date1) : date1.compareTo(date2);
    }

    // Far-future dates keep exclusive and circle listings ahead of dated ones
    private String getFutureDate(HomeListingPO po) {
        // Exclusive listings get the latest date, unique circle listings the next, and the
        // remaining ones the earliest of the three, so descending order puts exclusive listings
        // first.
        return po.listingIsExclusive() ? "31-DEC-2999" :
                po.listingIsUniqueCircleListing() ? "31-DEC-2899" : "31-DEC-2099";
    }
}
