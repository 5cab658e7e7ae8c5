/*
 * Wraps listing data: a list of listings plus a map of named summary values, from which
 * getBasicInfoPO builds a summary object once and then reuses it. Both collections start empty
 * rather than null.
 */
package sg.eldaza.mobile.domain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sg.eldaza.mobile.common.StringUtil;

/**
 * for the backend json data
 */
public class ListingHolder {

    private Map<String,String> listingInfo=new HashMap<String,String>();
    private List<HomeListingPO> listings=new ArrayList<HomeListingPO>();
    private BasicInfoPO basicInfoPO;

    public Map<String,String> getListingInfo() {
        return listingInfo;
    }

    public void setListingInfo(Map<String,String> listingInfo) {
        this.listingInfo = listingInfo;
    }

    public List<HomeListingPO> getListings() {
        return listings;
    }

    public void setListings(List<HomeListingPO> listings) {
        this.listings = listings;
    }

    public BasicInfoPO getBasicInfoPO() {
        // Built on the first call and cached, so later changes to the map or a new map from
        // setListingInfo are not reflected. A null map makes that first call throw
        // NullPointerException, and a missing key leaves that summary field null.
        if(basicInfoPO==null) {
            basicInfoPO=new BasicInfoPO();
            basicInfoPO.setMedianPSF(listingInfo.get("Median PSF"));
            // Falls back to the "Median Psf" key only when "Median PSF" gives null or empty; the
            // PSF range lookup below works the same way.
            if(StringUtil.isNullOrEmpty(basicInfoPO.getMedianPSF()))
                basicInfoPO.setMedianPSF(listingInfo.get("Median Psf"));
            basicInfoPO.setAvgPrice(listingInfo.get("Avg Price"));
            basicInfoPO.setPriceRange(listingInfo.get("Price Range"));
            basicInfoPO.setPsfRange(listingInfo.get("PSF Range"));
            if(StringUtil.isNullOrEmpty(basicInfoPO.getPsfRange()))
                basicInfoPO.setPsfRange(listingInfo.get("Psf Range"));
            basicInfoPO.setMedianPrice(listingInfo.get("Median Price"));
            basicInfoPO.setListingSize(listingInfo.get("Listings"));
        }
        return basicInfoPO;
    }

}
