/*
 * Orders HomeListingPO items by floor size, reading the first number in the size text and
 * comparing it as a double.
 */
package sg.eldaza.mobile.comparator;

import java.util.Comparator;

import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.domain.HomeListingPO;

public class ListingPOSortBySizeComparator implements Comparator<HomeListingPO> {
    private boolean sortDesc;

    public ListingPOSortBySizeComparator(boolean sortDesc) {
        this.sortDesc = sortDesc;
    }

    public int compare(HomeListingPO po1, HomeListingPO po2) {
        int i = 0;
        String size1 = "";
        String size2 = "";
        // Splitting on a space or "sq" turns "1200 sqft" into "1200", "" and "ft", and the first
        // token that parses as a number wins. With no such token the size stays empty and counts
        // as non-numeric.
        for(String temp : po1.getSize().split(" |sq")){
            if(CommonUtil.isDouble(temp)){
                size1 = CommonUtil.convertSizeStringToIntegerString(temp);
                break;
            }
        }
        for(String temp : po2.getSize().split(" |sq")){
            if(CommonUtil.isDouble(temp)){
                size2 = CommonUtil.convertSizeStringToIntegerString(temp);
                break;
            }
        }
        // Non-numeric sizes go last in both directions and equal sizes keep 0, while sortDesc
        // reverses the order of the rest.
        if(!CommonUtil.isDouble(size1)){
            i = CommonUtil.isDouble(size2) ? 1 : 0;
        }else if(!CommonUtil.isDouble(size2)){
            i = -1;
        }else{

            double size1Dbl = Double.parseDouble(size1);
            double size2Dbl = Double.parseDouble(size2);

            if(size1Dbl < size2Dbl && sortDesc){
                i = 1;
            }else if(size1Dbl > size2Dbl && sortDesc){
                i = -1;
            }else if(size1Dbl < size2Dbl && !sortDesc){
                i = -1;
            }else if(size1Dbl > size2Dbl && !sortDesc){
                i = 1;
            }
        }
        return i;
    }
}
