/*
 * Orders HomeListingPO items by asking price, following the same rules as the psf comparator. Each
 * price string is turned into an integer string by CommonUtil and then parsed as a double.
 */
package sg.eldaza.mobile.comparator;

import java.util.Comparator;

import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.domain.HomeListingPO;

public class ListingPOSortByPriceComparator implements Comparator<HomeListingPO> {
    private boolean sortDesc;

    public ListingPOSortByPriceComparator(boolean sortDesc) {
        this.sortDesc = sortDesc;
    }

    public int compare(HomeListingPO po1, HomeListingPO po2) {
        int i = 0;
        String price1 = CommonUtil.convertPriceStringToIntegerString(po1.getAskingPrice());
        String price2 = CommonUtil.convertPriceStringToIntegerString(po2.getAskingPrice());
        // Non-numeric prices go last regardless of sortDesc. Two
        // non-numeric prices give 0.
        if(!CommonUtil.isDouble(price1)){
            i = CommonUtil.isDouble(price2) ? 1 : 0;
        }else if(!CommonUtil.isDouble(price2)){
            i = -1;
        }else{
            double price1Dbl = Double.parseDouble(price1);
            double price2Dbl = Double.parseDouble(price2);

            // Equal prices keep 0. For 500000 against 750000 the result is -1 ascending and 1
            // descending, so the cheaper listing leads only when sortDesc is false.
            if(price1Dbl < price2Dbl && sortDesc){
                i = 1;
            }else if(price1Dbl > price2Dbl && sortDesc){
                i = -1;
            }else if(price1Dbl < price2Dbl && !sortDesc){
                i = -1;
            }else if(price1Dbl > price2Dbl && !sortDesc){
                i = 1;
            }
        }
        return i;
    }
}
