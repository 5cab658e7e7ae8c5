/*
 * Orders HomeListingPO items by price per square foot. Each psf string is reduced to an integer
 * string by CommonUtil and then parsed as a double.
 */
package sg.eldaza.mobile.comparator;

import java.util.Comparator;

import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.domain.HomeListingPO;

public class ListingPOSortByPSFComparator implements Comparator<HomeListingPO> {
    private boolean sortDesc;

    public ListingPOSortByPSFComparator(boolean sortDesc) {
        this.sortDesc = sortDesc;
    }

    public int compare(HomeListingPO po1, HomeListingPO po2) {
        int i = 0;
        String psf1 = CommonUtil.convertPSFPriceStringToIntegerString(po1.getPsf());
        String psf2 = CommonUtil.convertPSFPriceStringToIntegerString(po2.getPsf());
        // Non-numeric values go last regardless of sortDesc. Two
        // non-numeric values give 0.
        if(!CommonUtil.isDouble(psf1)){
            i = CommonUtil.isDouble(psf2) ? 1 : 0;
        }else if(!CommonUtil.isDouble(psf2)){
            i = -1;
        }else{
            double psf1Dbl = Double.parseDouble(psf1);
            double psf2Dbl = Double.parseDouble(psf2);

            // Equal values match no branch and keep 0. For psf 1200 against 950 the result is 1
            // ascending and -1 descending, so the smaller value leads only when sortDesc is false.
            if(psf1Dbl < psf2Dbl && sortDesc){
                i = 1;
            }else if(psf1Dbl > psf2Dbl && sortDesc){
                i = -1;
            }else if(psf1Dbl < psf2Dbl && !sortDesc){
                i = -1;
            }else if(psf1Dbl > psf2Dbl && !sortDesc){
                i = 1;
            }
        }
        return i;
    }
}
